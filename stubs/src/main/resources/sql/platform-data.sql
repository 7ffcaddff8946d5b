-- Stand-in registry rows: this program as one project with its three modules, and every service id the
-- code calls that one of its own services provides.
INSERT INTO ED_XM_PROJECT VALUES ('XSERVICES', 'xServices');
INSERT INTO ED_XM_MODULE VALUES ('XSERVICES', 'EJ', '作业调度'), ('XSERVICES', 'EM', '消息交换'),
  ('XSERVICES', 'XS', '安全管理');

INSERT INTO ED_XM_SERVICE (SERVICE_ID, SERVICE_DESC, SERVICE_ENAME, METHOD_ENAME, PROJECT_ENAME, MODULE_ENAME) VALUES
  ('S_EJ_00', '新增作业', 'EJ01', 'insert', 'XSERVICES', 'EJ'),
  ('S_EJ_01', '删除作业', 'EJ01', 'delete', 'XSERVICES', 'EJ'),
  ('S_EJ_02', '修改作业', 'EJ01', 'update', 'XSERVICES', 'EJ'),
  ('S_EJ_03', '新增触发器', 'EJ02', 'insert', 'XSERVICES', 'EJ'),
  ('S_EJ_04', '删除触发器', 'EJ02', 'delete', 'XSERVICES', 'EJ'),
  ('S_EJ_05', '修改触发器', 'EJ02', 'update', 'XSERVICES', 'EJ'),
  ('S_EM_GROUPHANDLER', '消息组处理', 'EMInvoke', 'messageGroupHandler', 'XSERVICES', 'EM'),
  ('S_XS_03', '查询用户', 'XSUser', 'getUser', 'XSERVICES', 'XS'),
  ('S_XS_10', '查询用户组下的用户', 'XSUser', 'getGroupUsersByGroupEname', 'XSERVICES', 'XS'),
  ('S_XS_12', '按登录名查询用户信息', 'XSUser', 'getUserInfoByLoginName', 'XSERVICES', 'XS'),
  ('S_XS_15', '新增用户', 'XSUserManage', 'insertUser', 'XSERVICES', 'XS'),
  ('S_XS_16', '删除用户', 'XSUserManage', 'deleteUser', 'XSERVICES', 'XS'),
  ('S_XS_17', '修改用户', 'XSUserManage', 'updateUser', 'XSERVICES', 'XS'),
  ('S_XS_18', '新增用户组', 'XSUserManage', 'insertUserGroup', 'XSERVICES', 'XS'),
  ('S_XS_19', '删除用户组', 'XSUserManage', 'deleteUserGroup', 'XSERVICES', 'XS'),
  ('S_XS_20', '修改用户组', 'XSUserManage', 'updateUserGroup', 'XSERVICES', 'XS'),
  ('S_XS_21', '新增用户组成员', 'XSUserManage', 'insertGroupMember', 'XSERVICES', 'XS'),
  ('S_XS_22', '删除用户组成员', 'XSUserManage', 'deleteGroupMember', 'XSERVICES', 'XS'),
  ('S_XS_23', '新增资源', 'XSResourceManage', 'insertResource', 'XSERVICES', 'XS'),
  ('S_XS_24', '删除资源', 'XSResourceManage', 'deleteResource', 'XSERVICES', 'XS'),
  ('S_XS_25', '修改资源', 'XSResourceManage', 'updateResource', 'XSERVICES', 'XS'),
  ('S_XS_26', '删除授权', 'XSAuthorizationManage', 'deleteAuthorization', 'XSERVICES', 'XS'),
  ('S_XS_31', '删除数据集授权', 'XS10', 'delete', 'XSERVICES', 'XS'),
  ('S_XS_45', '新增授权', 'XSAuthorizationManage', 'insertAuthorization', 'XSERVICES', 'XS'),
  ('S_XS_46', '删除授权', 'XSAuthorizationManage', 'deleteAuthorization', 'XSERVICES', 'XS'),
  ('S_XS_50', '查询组织的账套', 'XSOG07', 'getSobByOrgId', 'XSERVICES', 'XS'),
  ('S_XS_57', '查询组织信息', 'XSOrgManage', 'getOrgInfoByOrgIdOrOrgEname', 'XSERVICES', 'XS'),
  ('S_XS_65', '按分类查询用户的组织', 'XSOrgManage', 'getOrgByUserAndClassification', 'XSERVICES', 'XS'),
  ('S_XS_70', '查询用户组的组织', 'XSOrgManage', 'getUserGroupOrgByUser', 'XSERVICES', 'XS'),
  ('S_XS_PO_07', '新增岗位成员', 'XSPOPost', 'insertPostMember', 'XSERVICES', 'XS'),
  ('S_XS_PO_08', '修改岗位成员', 'XSPOPost', 'updatePostMember', 'XSERVICES', 'XS'),
  ('S_XS_PO_09', '删除岗位成员', 'XSPOPost', 'deletePostMember', 'XSERVICES', 'XS');

-- The code-set service and the org classifications (code set xs.og.type) of the org tree (ServiceXSOG0501).
INSERT INTO ED_XM_SERVICE (SERVICE_ID, SERVICE_DESC, SERVICE_ENAME, METHOD_ENAME, PROJECT_ENAME, MODULE_ENAME) VALUES
  ('S_ED_02', '查询代码集', 'EDCodeset', 'query', 'XSERVICES', 'XS');
INSERT INTO ED_XM_CODE_ITEM VALUES ('xs.og.type', 'salesOrg', '销售组织', '1', 1),
  ('xs.og.type', 'financeOrg', '财务组织', '1', 2);

-- The job log purge, called by the ej log-retention rules (EJ0801/EJ08 jobs).
INSERT INTO ED_XM_SERVICE (SERVICE_ID, SERVICE_DESC, SERVICE_ENAME, METHOD_ENAME, PROJECT_ENAME, MODULE_ENAME) VALUES
  ('S_EJ_06', '删除作业日志', 'EJManager', 'deleteJobLog', 'XSERVICES', 'EJ');
-- Sample events for trying the message exchange (README): a synchronous one and an asynchronous one (queued,
-- in group DEMO of em-data.sql), both answered by the user read service S_XS_12.
INSERT INTO ED_XM_EVENT (EVENT_ID, EVENT_DESC, SYNC_TYPE) VALUES
  ('E_EM_DEMO', '消息交换示例(同步)', '0'), ('E_EM_DEMO_GROUP', '消息交换示例(异步,分组)', '1');
INSERT INTO ED_XM_EVENT_SERVICE (EVENT_ID, SERVICE_ID, SORT_INDEX) VALUES
  ('E_EM_DEMO', 'S_XS_12', 1), ('E_EM_DEMO_GROUP', 'S_XS_12', 1);

-- The message exchange's timed work, for ej jobs of type serviceId (as S_EM_GROUPHANDLER above).
INSERT INTO ED_XM_SERVICE (SERVICE_ID, SERVICE_DESC, SERVICE_ENAME, METHOD_ENAME, PROJECT_ENAME, MODULE_ENAME) VALUES
  ('S_EM_MESSAGEHANDLER', '异步消息处理', 'EMInvoke', 'messageHandler', 'XSERVICES', 'EM'),
  ('S_EM_HTTPHANDLER', '网络失败消息重新排队', 'EMInvoke', 'httpMessageHandler', 'XSERVICES', 'EM'),
  ('S_EM_ASYNCSEND', '预发送消息发送', 'EMInvoke', 'asyncSendMsg', 'XSERVICES', 'EM'),
  ('S_EM_CLOBHANDLER', '异步消息处理(文本)', 'EMInvokeClob', 'messageHandler', 'XSERVICES', 'EM'),
  ('S_EM_CLOBHTTPHANDLER', '网络失败消息重发(文本)', 'EMInvokeClob', 'httpMessageHandler', 'XSERVICES', 'EM'),
  ('S_EM_ARCHIVE', '归档成功消息', 'EM04', 'archiveSuccessMessageLog', 'XSERVICES', 'EM'),
  ('S_EM_DELETEHILOG', '清理归档消息', 'EM04', 'deleteHiLog', 'XSERVICES', 'EM'),
  ('S_EM_CLOBARCHIVE', '归档成功消息(文本)', 'EM013', 'archiveSuccessMessageLog', 'XSERVICES', 'EM');
-- Resource groups and their members (XSResourceManage), and the events of the resource and grant APIs.
INSERT INTO ED_XM_SERVICE (SERVICE_ID, SERVICE_DESC, SERVICE_ENAME, METHOD_ENAME, PROJECT_ENAME, MODULE_ENAME) VALUES
  ('S_XS_27', '删除资源组成员', 'XSResourceManage', 'deleteResourceGroupMember', 'XSERVICES', 'XS'),
  ('S_XS_40', '新增资源组', 'XSResourceManage', 'insertResourceGroup', 'XSERVICES', 'XS'),
  ('S_XS_41', '删除资源组', 'XSResourceManage', 'deleteResourceGroup', 'XSERVICES', 'XS'),
  ('S_XS_42', '修改资源组', 'XSResourceManage', 'updateResourceGroup', 'XSERVICES', 'XS'),
  ('S_XS_43', '新增资源组成员', 'XSResourceManage', 'insertResourceGroupMember', 'XSERVICES', 'XS'),
  ('S_XS_44', '删除资源组成员', 'XSResourceManage', 'deleteResourceGroupMember', 'XSERVICES', 'XS');
INSERT INTO ED_XM_EVENT (EVENT_ID, EVENT_DESC, SYNC_TYPE) VALUES
  ('E_XS_23', '资源已新增', '0'), ('E_XS_24', '资源已删除', '0'), ('E_XS_25', '资源已修改', '0'),
  ('E_XS_45', '权限已授予', '0'), ('E_XS_46', '权限已解除', '0');

-- The menu of this program's security pages, the pages and their buttons (IS_AUTH 1: only for those granted).
INSERT INTO ED_MENU (NODE_ENAME, PARENT_NODE, NODE_CNAME, NODE_TYPE, SORT_INDEX) VALUES
  ('XS', 'root', '安全管理', 2, 1), ('XS01', 'XS', '用户管理', 1, 1), ('XS04', 'XS', '资源管理', 1, 2),
  ('XS05', 'XS', '资源组管理', 1, 3), ('XS07', 'XS', '授权管理', 1, 4), ('XS0104', 'XS', '修改密码', 1, 5);
INSERT INTO TEDFA00 (FORM_ENAME, FORM_CNAME, IS_AUTH) VALUES
  ('XS01', '用户管理', '1'), ('XS04', '资源管理', '1'), ('XS05', '资源组管理', '1'), ('XS07', '授权管理', '1'),
  ('XS0104', '修改密码', '0');
INSERT INTO TEDFA01 (FORM_ENAME, BUTTON_ENAME, BUTTON_CNAME) VALUES
  ('XS04', 'INSERT', '新增'), ('XS04', 'DELETE', '删除'), ('XS07', 'INSERT', '授权');

-- The platform's event registry services (stand-in ServiceEDEvent), called by the event config page EM10; and the
-- 4C JSON parse, a telegram-to-EiInfo conversion an event's telegram config (EM10) can name.
INSERT INTO ED_XM_SERVICE (SERVICE_ID, SERVICE_DESC, SERVICE_ENAME, METHOD_ENAME, PROJECT_ENAME, MODULE_ENAME) VALUES
  ('S_ED_06', '查询事件', 'EDEvent', 'query', NULL, NULL),
  ('S_ED_XM_01', '新增事件', 'EDEvent', 'insert', NULL, NULL),
  ('S_ED_XM_03', '修改事件', 'EDEvent', 'update', NULL, NULL),
  ('S_EM_4C_PARSE', '4C JSON转EiInfo', 'EMMessageUtil4C', 'parseEiInfo', 'XSERVICES', 'EM');
-- The page and button registry services (ServiceEDForm), called by the roster sync and the Excel imports (fa, up).
INSERT INTO ED_XM_SERVICE (SERVICE_ID, SERVICE_DESC, SERVICE_ENAME, METHOD_ENAME, PROJECT_ENAME, MODULE_ENAME) VALUES
  ('S_ED_04', '查询画面', 'EDForm', 'queryForm', 'XSERVICES', 'XS'),
  ('S_ED_40', '新增画面', 'EDForm', 'insertForm', 'XSERVICES', 'XS'),
  ('S_ED_41', '删除画面', 'EDForm', 'deleteForm', 'XSERVICES', 'XS'),
  ('S_ED_42', '修改画面', 'EDForm', 'updateForm', 'XSERVICES', 'XS'),
  ('S_ED_43', '新增按钮', 'EDForm', 'insertButton', 'XSERVICES', 'XS'),
  ('S_ED_44', '删除按钮', 'EDForm', 'deleteButton', 'XSERVICES', 'XS'),
  ('S_ED_45', '修改按钮', 'EDForm', 'updateButton', 'XSERVICES', 'XS');
-- The events of the post API (XSPOPostManage, XSPOPost): posts added, deleted, changed; post members added, changed, removed.
INSERT INTO ED_XM_EVENT (EVENT_ID, EVENT_DESC, SYNC_TYPE) VALUES
  ('E_XS_PO_02', '岗位已新增', '0'), ('E_XS_PO_03', '岗位已删除', '0'), ('E_XS_PO_04', '岗位已修改', '0'),
  ('E_XS_PO_07', '岗位成员已新增', '0'), ('E_XS_PO_08', '岗位成员已修改', '0'), ('E_XS_PO_09', '岗位成员已删除', '0');
