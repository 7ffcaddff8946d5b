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
