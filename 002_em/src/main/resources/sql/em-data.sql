-- Sample message group (README): ordered, retried every 10 s up to 3 times, carrying event E_EM_DEMO_GROUP.
INSERT INTO EM_GROUP (GROUP_NAME, GROUP_DESC, IS_SEQUENCE, INTERVAL_TIME, MAX_RETRY_TIMES, REC_CREATOR, REC_CREATE_TIME)
  VALUES ('DEMO', '示例分组', '1', 10, 3, 'admin', '20260101000000');
INSERT INTO EM_GROUP_EVENT (GROUP_NAME, EVENT_ID, REC_CREATOR, REC_CREATE_TIME)
  VALUES ('DEMO', 'E_EM_DEMO_GROUP', 'admin', '20260101000000');
-- Telegram types: "text" is the fixed-width telegram the viewers cut by the field layout.
INSERT INTO EM_TELE_TYPE (TELE_TYPE, TELE_TYPE_DESC, REC_CREATOR, REC_CREATE_TIME)
  VALUES ('text', '定长电文', 'admin', '20260101000000'), ('json', 'JSON电文', 'admin', '20260101000000');
