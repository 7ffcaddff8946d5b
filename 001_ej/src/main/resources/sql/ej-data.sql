-- A job queue to start with (no page edits TEJPD01): its jobs run one after another through EJPD00.test.
INSERT INTO TEJPD01 VALUES ('DEMO_Q', '演示队列', 'serviceName=EJPD00,methodName=test', 1, 5, 2);
