-- The administrator: login admin, password admin (stored as its MD5, the configured password encoding),
-- member of the system administrators' group ADMIN.
INSERT INTO XS_USER (USER_ID, LOGIN_NAME, PASSWORD, STATUS, USER_NAME, USER_GROUP_ENAME, GENDER, USER_TYPE,
  ACCOUNT_EXPIRE_DATE, PWD_EXPIRE_DATE, IS_LOCKED, SORT_INDEX, REC_CREATOR, REC_CREATE_TIME, ARCHIVE_FLAG)
VALUES ('admin', 'admin', '21232f297a57a5a743894a0e4a801fc3', '1', '系统管理员', ' ', ' ', 'USER',
  '20991231', '20991231', '1', 0, 'admin', '20260101000000', '0');
INSERT INTO XS_USER_GROUP (ID, GROUP_ENAME, GROUP_CNAME, GROUP_TYPE, SORT_INDEX, MANAGE_GROUP_ENAME, REC_CREATOR,
  REC_CREATE_TIME, ARCHIVE_FLAG)
VALUES ('a4f78cafbe0b451fbc215c5e895e1b4d', 'ADMIN', '系统管理员', ' ', 0, ' ', 'admin', '20260101000000', '0');
INSERT INTO XS_USER_GROUP_MEMBER (MEMBER_ID, PARENT_ID, MEMBER_TYPE, SORT_INDEX, PATH, REC_CREATOR, REC_CREATE_TIME,
  ARCHIVE_FLAG)
VALUES ('admin', 'a4f78cafbe0b451fbc215c5e895e1b4d', 'USER', 0, ' ', 'admin', '20260101000000', '0');
-- The root of the resource group tree (parent "ROOT"), and the data-set resource of the sub-applications (XS99).
INSERT INTO XS_RESOURCE_GROUP (ID, RESOURCE_GROUP_ENAME, RESOURCE_GROUP_CNAME, RESOURCE_GROUP_TYPE, SORT_INDEX,
  REC_CREATOR, REC_CREATE_TIME, ARCHIVE_FLAG)
VALUES ('ROOT', 'ROOT', '资源组', 'GROUP', 0, 'admin', '20260101000000', '0');
INSERT INTO XS_RESOURCE (ID, RESOURCE_ENAME, RESOURCE_CNAME, TYPE, IS_AUTH, SORT_INDEX, REC_CREATOR, REC_CREATE_TIME,
  ARCHIVE_FLAG)
VALUES ('iplat.ed.subapp', 'iplat.ed.subapp', '子应用', 'DATAS', '0', 0, 'admin', '20260101000000', '0');
-- The root of the org tree: top organisations have PARENT_ORG_ID 'root'.
INSERT INTO XS_ORG (ORG_ID, ORG_ENAME, ORG_CNAME, ORG_BRIEF_NAME, ORG_TYPE, SORT_INDEX, IS_DELETED, REC_CREATOR,
  REC_CREATE_TIME, ARCHIVE_FLAG)
VALUES ('root', 'root', '组织机构', '组织机构', 'company', 0, '0', 'admin', '20260101000000', '0');
-- The root of the user group tree: the roster client's groups (XSFA16, XSFA26) become members of "root".
INSERT INTO XS_USER_GROUP (ID, GROUP_ENAME, GROUP_CNAME, GROUP_TYPE, SORT_INDEX, MANAGE_GROUP_ENAME, REC_CREATOR,
  REC_CREATE_TIME, ARCHIVE_FLAG)
VALUES ('root', 'root', '用户组', 'NORMAL', 0, ' ', 'admin', '20260101000000', '0');
