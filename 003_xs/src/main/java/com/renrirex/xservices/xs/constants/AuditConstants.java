/*
 * Defines shared string codes for audit logging: four-digit event codes for each kind of
 * operation, and short parameter keys for the values recorded with it. As interface fields they
 * are implicitly public, static and final, so any class can read them as AuditConstants.X or by
 * implementing the interface. Every event code and every parameter key here is distinct, and each
 * key begins with x_xs_. Event codes cluster by leading digits per entity, for example 1000 to
 * 1006 for users and 3300 to 3304 for user groups.
 */
package com.renrirex.xservices.xs.constants;

/**
 * 审计标识
 */
public interface AuditConstants {

	/**********************授权审计事件标识：********************/
	//用户登录审计标识
	public static final String AUDIT_USER_LOGIN = "0300";
	//用户
	public static final String AUDIT_USER_INSERT = "1000";// 新建
	public static final String AUDIT_USER_DELETE = "1001";// 删除
	public static final String AUDIT_USER_UPDATE = "1002";// 编辑
	public static final String AUDIT_USER_UPDATEPASSWORD = "1003";// 编辑密码
	public static final String AUDIT_USER_RESETPASSWORD = "1004";//重置密码
	public static final String AUDIT_USER_INSERTADMIN = "1005";//设置管理员
	public static final String AUDIT_USER_DELETEADMIN = "1006";//取消管理员
	//用户群组
	public static final String AUDIT_USER_GROUP_INSERT = "3300";// 新建
	public static final String AUDIT_USER_GROUP_DELETE = "3301";// 删除
	public static final String AUDIT_USER_GROUP_UPDATE = "3302";// 编辑
	public static final String AUDIT_USER_GROUP_REL_INSERT = "3303";// 添加用户或子用户群组
	public static final String AUDIT_USER_GROUP_REL_DELETE = "3304";// 移除用户或子用户群组
	//资源
	public static final String AUDIT_RESOURCE_INSERT = "2000";// 新建
	public static final String AUDIT_RESOURCE_DELETE = "2001";// 删除
	public static final String AUDIT_RESOURCE_UPDATE = "2002";// 编辑
	//资源集合
	public static final String AUDIT_DATAS_INSERT = "2100";//新建
	public static final String AUDIT_DATAS_DELETE = "2101";//删除
	public static final String AUDIT_DATAS_UPDATE = "2102";//编辑
	//资源群组
	public static final String AUDIT_RESOURCE_GROUP_INSERT = "2300";// 新建
	public static final String AUDIT_RESOURCE_GROUP_DELETE = "2301";// 删除
	public static final String AUDIT_RESOURCE_GROUP_UPDATE = "2302";// 编辑
	public static final String AUDIT_RESOURCE_GROUP_REL_INSERT = "2303";// 添加资源或子资源群组
	public static final String AUDIT_RESOURCE_GROUP_REL_DELETE = "2304";// 移除资源或子资源群组
	//授权关系
	public static final String AUDIT_AUTH_INSERT = "1104";// 新建
	public static final String AUDIT_AUTH_DELETE = "1105";// 删除
	//岗位
	public static final String AUDIT_POST_INSERT = "1300";//新建
	public static final String AUDIT_POST_DELETE = "1301";//删除
	public static final String AUDIT_POST_UPDATE = "1302";//编辑
	public static final String AUDIT_POST_USER_INSERT = "1303";//岗位用户关系添加
	public static final String AUDIT_POST_USER_DELETE = "1304";//岗位用户关系删除
	public static final String AUDIT_POST_USER_UPDATE = "1305";//岗位用户关系编辑
	/**
	 * Post binding codes continue at 1310 and 1311 rather than straight after 1305.
	 */
	public static final String AUDIT_POST_AUTH_INSERT = "1310";//岗位与权限绑定
	public static final String AUDIT_POST_AUTH_DELETE = "1311";//岗位与权限绑定删除
	
	/**********************审计参数标识********************/
	//用户
	public static final String PARAM_OPERATION_NAME ="x_xs_on";
	public static final String PARAM_LOGIN_NAME ="x_xs_ln";
	public static final String PARAM_USER_ID ="x_xs_id";
	//用户群组
	public static final String PARAM_GROUP_ENAME = "x_xs_ge";
	public static final String PARAM_GROUP_ID = "x_xs_gi";
	public static final String PARAM_MEMBER_ID = "x_xs_mi";
	public static final String PARAM_MEMBER_NAME = "x_xs_mn";
	public static final String PARAM_PARENT_ID="x_xs_pi";
	public static final String PARAM_PARENT_NAME="x_xs_pn";
	//资源
	public static final String PARAM_RESOURCE_ID ="x_xs_ri";
	public static final String PARAM_RESOURCE_ENAME ="x_xs_re";
	//资源群组
	public static final String PARAM_RESOURCE_GROUP_ID = "x_xs_rgi";
	public static final String PARAM_RESOURCE_GROUP_ENAME = "x_xs_rge";
	public static final String PARAM_RESOURCE_MEMBER_ID = "x_xs_rmi";
	public static final String PARAM_RESOURCE_MEMBER_NAME = "x_xs_rmn";
	public static final String PARAM_RESOURCE_PARENT_ID="x_xs_rpi";
	public static final String PARAM_RESOURCE_PARENT_NAME="x_xs_rpn";
	//授权主体
	public static final String PARAM_SUBJECT_ID ="x_xs_si";
	public static final String PARAM_SUBJECT_NAME ="x_xs_sn";
	//授权客体
	public static final String PARAM_OBJECT_ID ="x_xs_oi";
	/**
	 * x_xs_on is already taken by the operation name, so the object name uses x_xs_obn.
	 */
	public static final String PARAM_OBJECT_NAME ="x_xs_obn";
	//sql
	public static final String PARAM_SQL_ID ="x_xs_sqi";
	public static final String PARAM_SQL_TEXT = "x_xs_sqt";
	//授权集合与授权资源
	public static final String PARAM_AUTH_GROUP_ID ="x_xs_agi";
	public static final String PARAM_AUTH_GROUP_ENAME="x_xs_age";
	public static final String PARAM_AUTH_RES_ID ="x_xs_ari";
	public static final String PARAM_AUTH_RES_ENAME="x_xs_are";
}
