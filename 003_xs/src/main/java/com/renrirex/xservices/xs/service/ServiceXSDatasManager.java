/*
 * Answers data-set permission questions for a login name and resource code. hasDatasAccess is the
 * base lookup that fetches restriction SQL rows. getAccessSQL joins their sqlText values with OR,
 * and getAccessSql, getDataAccessRestrictSQL and canAccess build on that result, the last one by
 * running the joined condition against a one-row dummy table. A missing access type falls back to
 * USER_GROUP, and in the methods that call getLoginName a missing login name falls back to the
 * session user. Further methods return raw sql_text rows by ids or codes, or filter a data set's
 * authorization rows by the user's group memberships. Status 1 means restrictions found, 0 means
 * none, and -1 mostly means empty input or a caught error.
 */
package com.renrirex.xservices.xs.service;

import com.renrirex.iplat4j.core.FrameworkInfo;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.exception.PlatException;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.iplat4j.core.service.soa.XServiceManager;
import com.renrirex.iplat4j.core.web.threadlocal.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 数据集资源管理 SERVICE层
 *
 */
public class ServiceXSDatasManager extends ServiceEPBase {

	/**
	 * 日志
	 */
	private static final Logger logger = LogManager.getLogger(ServiceXSDatasManager.class);

	/**
	 * 默认授权类型
	 */
	private static final String DEFAULT_ACCESS_TYPE = "USER_GROUP";

    /**
     *
     * 方法: hasDatasAccess <br>
     * 描述: 判断指定用户是否拥有指定资源权限以及数据集限定 <br>
     */
    public EiInfo hasDatasAccess(EiInfo inInfo) {
        String loginName = (String) inInfo.get("loginName");
        String resourceEname = (String) inInfo.get("resourceEname");
        // getAccessTypeOrDefault never returns an empty value, so the check below covers only
        // loginName and resourceEname even though its message also names the access type.
        String accessType = getAccessTypeOrDefault(inInfo);
        String msg = "";
        // Status stays -1 both for empty input and when canAccess matches rows but getAccessSql
        // returns none; in that second case msg stays empty and result is still set.
        int status = -1;
        if (loginName == null || "".equals(loginName) || resourceEname == null || "".equals(resourceEname)) {
            msg = "传入的登录名、数据集编码以及授权类型均不能为空";
        } else {
            //获取该资源回话所拥有的资源限定
            Map paramMap = new HashMap();
            paramMap.put("loginName", loginName);
            paramMap.put("resourceEname", resourceEname);
            paramMap.put("accessType", accessType);
            // Only the count of these rows matters; it decides whether the restriction query below
            // runs at all.
            List resourceIdList = dao.query("XSDatasManager.canAccess", paramMap);
            if (null != resourceIdList && resourceIdList.size() > 0) {
                // Reuses the same parameter map; the returned rows carry the sqlText column that
                // getAccessSQL reads.
                List sqlList = getAccessSql(paramMap);
                if (sqlList != null && sqlList.size() > 0) {
                    status = 1;
                    msg = "该用户拥有相关数据集过滤限定";
                }
                // Result is written even when the list is null or empty, so callers must check
                // status rather than the presence of result.
                inInfo.set("result", sqlList);

            } else {
                status = 0;
                msg = "该用户没有相关数据集过滤限定";
            }

        }
        inInfo.setMsg(msg);
        inInfo.setStatus(status);
        return inInfo;
    }

	/**
	 * 方法: getAccessTypeOrDefault <br>
	 * 描述: 获取授权类型或默认 <br>
	 *
	 * @param inInfo 参数
	 * @return 授权类型
	 */
	private String getAccessTypeOrDefault(EiInfo inInfo) {
		String accessType = inInfo.getString("accessType");
		// isNotEmpty is false for null and "", so both fall back to the default; a whitespace-only
		// value is kept as given.
		if (!StringUtils.isNotEmpty(accessType)) {
			logger.warn("Can't find accessType! Use default type:USER_GROUP! Please update the method as quickly as possible!");
			accessType = DEFAULT_ACCESS_TYPE;
		}
		return accessType;
	}

	/**
	 * 获得用户所在用户组
	 *
	 * @param inInfo 传入参数
	 * @return 参数
	 */
	public EiInfo getUserGroupsOrgByParam(EiInfo inInfo) {

		//定义sql语句变量
		String userId = inInfo.getString("userId");
		String sqlId = inInfo.getString("sqlId");
		//定义sql参数Map
		Map map = new HashMap();
		map.put("memberId", userId);
		map.put("sqlId", sqlId);
		// memberType is fixed to USER so the query looks at the user's own memberships; sqlId is
		// passed through as a query parameter.
		map.put("memberType", "USER");
		try {
			//定义查询结果
			if (StringUtils.isNotEmpty(userId) && StringUtils.isNotEmpty(sqlId)) {
				List<Map> queryResult = dao.query("XSDatasManager.userGroupsOrgByParam", map);
				inInfo.set(EiConstant.resultBlock, queryResult);
				inInfo.setStatus(1);
			} else {
				inInfo.setStatus(-1);
				inInfo.setMsg("传入参数为空!");
			}
		} catch (PlatException ex) {
			inInfo.setStatus(-1);
			logger.error(ex.getMessage());
		}
		return inInfo;
	}

	/**
	 * 获取数据集权限限定SQL文字列<br>
	 *
	 * @param inInfo 包含参数 loginName、resourceEname及权限类型
	 * @return 该用户的指定权限SQL文字列
	 */
	public EiInfo getDataAccessRestrictSQL(EiInfo inInfo) {
		String loginName = getLoginName(inInfo);
		String resourceEname = inInfo.getString("resourceEname");
		String accessType = getAccessTypeOrDefault(inInfo);
		if (StringUtils.isNotEmpty(loginName) && StringUtils.isNotEmpty(resourceEname)) {
			// The private overload returns null for the anonymous user or when no restriction
			// exists, which fillSql turns into status 0.
			String sql = getDataAccessRestrictSQL(loginName, resourceEname, accessType);
			inInfo = fillSql(inInfo, sql);
		} else {
			inInfo.setStatus(-1);
			inInfo.setMsg("传入数据集资源名为空!");
		}
		return inInfo;
	}

	/**
	 * 根据传入参数值判断是否拥有访问权限<br>
	 * 传入参数：<br>
	 * loginName 登录用户名<br>
	 * resourceEname 指定资源对象编码<br>
	 * checkedValues 需要检查的参数及其数值<br>
	 * defaultAccess 默认允许还是禁止 （参毋没有资源权限配置时权限）<br>
	 */
	public EiInfo canAccess(EiInfo inInfo) {
		boolean checkResult = false;
		String resourceEname = inInfo.getString("resourceEname");
		String accessType = getAccessTypeOrDefault(inInfo);
		try {
			// A checkedValues entry that is not a Map throws here and is handled by the catch
			// below with status -1.
			Map checkedValues = (Map) inInfo.get("checkedValues");
			// Access is allowed by default unless the value is exactly "false"; null, "" and
			// "FALSE" all give true because equals is case-sensitive.
			boolean defaultAccess = !"false".equals(inInfo.getString("defaultAccess"));
			String nowUser = getLoginName(inInfo);
			checkResult = canAccess(nowUser, resourceEname, accessType, checkedValues, defaultAccess);
			inInfo.setStatus(checkResult ? 1 : 0);
		} catch (Exception e) {
			logger.error(e);
			inInfo.setStatus(-1);
			inInfo.setMsg(e.getMessage());
		} finally {
			// Runs even after an exception, in which case checkResult is still false.
			inInfo.set("checkResult", checkResult ? "true" : "false");
		}
		return inInfo;
	}


	/**
	 * 获取当前登录用户访问特定资源的SQL文字串<br>
	 *
	 * @param inInfo 包含参数 loginName、resourceEname及权限类型
	 * @return 该用户的指定权限SQL文字列
	 */
	public EiInfo getAccessSql(EiInfo inInfo) {
		String loginName = getLoginName(inInfo);
		String resourceEname = inInfo.getString("resourceEname");
		String accessType = getAccessTypeOrDefault(inInfo);
		// The accessType check always passes because the default fills any empty value.
		if (StringUtils.isNotEmpty(loginName) && StringUtils.isNotEmpty(resourceEname) && StringUtils.isNotEmpty(accessType)) {
			// Unlike getDataAccessRestrictSQL, this returns the raw OR-joined text without
			// character replacement and without the anonymous-user shortcut.
			String sql = getAccessSQL(loginName, resourceEname, accessType);
			inInfo = fillSql(inInfo, sql);
		} else {
			inInfo.setStatus(-1);
			inInfo.setMsg("传入登录账号、数据集资源名或授权类型为空!");
		}
		return inInfo;
	}

	/**
	 * 方法: getSqlText <br>
	 * 描述: 根据 authResourceId 和 authGroupId 返回 sql_text <br>
	 */
	public EiInfo getSqlText(EiInfo inInfo) {

		EiInfo outInfo = new EiInfo();
		// get(...).toString() throws when a key is missing, so authResourceId and authGroupId are
		// required; objectId is optional and falls back to "" through the catch below.
		String authResourceId = inInfo.get("authResourceId").toString();
		String authGroupId = inInfo.get("authGroupId").toString();
		String objectId = "";
		Map map = new HashMap();
		map.put("authResourceId", authResourceId);
		map.put("authGroupId", authGroupId);
		try {
			objectId = inInfo.get("objectId").toString();
			map.put("objectId", objectId);
		} catch (Exception e) {
			map.put("objectId", objectId);
		}
		List<Map> queryText = dao.query("XS10.querySqlText", map);
		// The rows are written into inInfo under block "result".
		inInfo.setRows("result", queryText);
		return inInfo;
	}

	/**
	 * sql_text : 根据资源权限编码(authResourceEname)和 组权限编码（authGroupEname）返回表达权限编码 <br>
	 */
	public EiInfo getSqlTextByEname(EiInfo inInfo) {

		// Both group and resource codes are required; a missing one throws before any query runs.
		String authResourceEname = inInfo.get("authResourceEname").toString();
		String authGroupEname = inInfo.get("authGroupEname").toString();
		String objectId = "";
		try {
			// resourceEname is optional: a missing key or an empty query result throws, and the
			// catch leaves objectId as "".
			String resourceEname = inInfo.get("resourceEname").toString();
			Map map3 = new HashMap();
			map3.put("resourceEname", resourceEname);
			List<Map> queryResourceEname = dao.query("XS10.queryResourceEname", map3);
			objectId = queryResourceEname.get(0).get("objectId").toString();
		} catch (Exception e) {
			objectId = "";
		}

		Map map1 = new HashMap();
		map1.put("authResourceEname", authResourceEname);
		List<Map> queryAuthResourceEname = dao.query("XS10.queryAuthResourceEname", map1);
		// get(0) throws when no row matches; this is not caught, so an unknown code fails the
		// whole call.
		String authResourceId = queryAuthResourceEname.get(0).get("authResourceId").toString();

		Map map2 = new HashMap();
		map2.put("authGroupEname", authGroupEname);
		List<Map> queryAuthGroupEname = dao.query("XS10.queryAuthGroupEname", map2);
		String authGroupId = queryAuthGroupEname.get(0).get("authGroupId").toString();
		Map map = new HashMap();
		map.put("authResourceId", authResourceId);
		map.put("authGroupId", authGroupId);
		try {
			// An explicit objectId in the input overrides the one resolved from resourceEname;
			// without it the resolved value is kept.
			objectId = inInfo.get("objectId").toString();
			map.put("objectId", objectId);
		} catch (Exception e) {
			map.put("objectId", objectId);
		}
		List<Map> queryText = dao.query("XS10.querySqlText", map);
		inInfo.setRows("result", queryText);
		return inInfo;
	}

	/**
	 * 获取当前用户指定资源的权限SQL
	 *
	 * @param param 参数
	 * @return SQL
	 */
	private List getAccessSql(Map param) {
		List sqlResult = null;
		try {
			sqlResult = dao.query("XSDatasManager.getAccessSql", param);
		} catch (Exception e) {
			logger.error(e.getMessage());
			// Wrapping in RuntimeException lets the failure pass through hasDatasAccess, which
			// catches nothing.
			throw new RuntimeException(e);
		}
		return sqlResult;
	}

	/**
	 * 获取数据集权限限定SQL文字列<br>
	 *
	 * @param userId 登录用户名
	 * @return 该用户的指定权限SQL文字列
	 */
	private String getDataAccessRestrictSQL(String userId, String elementLabel, String accessType) {
		String sql = null;
		// The anonymous user gets null, which fillSql reports as status 0 (no restriction).
		if (EiConstant.anonymous.equals(userId))
			return sql;
		sql = getAccessSQL(userId, elementLabel, accessType);
		if (sql != null) {
			// Replaces '#' with a space and double quotes with single quotes; for example
			// name="A"# becomes name='A' followed by a space.
			sql = sql.replace('#', ' ');
			sql = sql.replace('"', '\'');
		}
		return sql;
	}

	/**
	 * 方法: fillSql <br>
	 * 描述: 将查询结果sql放入返回参数 <br>
	 *
	 * @param inInfo 参数
	 * @param sql    结果sql
	 * @return 结果参数
	 */
	private EiInfo fillSql(EiInfo inInfo, String sql) {
		// An empty string is treated the same as null, giving status 0.
		if (StringUtils.isNotEmpty(sql)) {
			inInfo.set("accessSql", sql);
			inInfo.setStatus(1);
			inInfo.setMsg("该用户拥有相关数据集过滤限定");
		} else {
			inInfo.setStatus(0);
			inInfo.setMsg("该用户没有相关数据集过滤限定");
		}
		return inInfo;
	}

	/**
	 * 根据传入参数值判断是否拥有访问权限<br>
	 * 如果没有找到符合的登录人权限，则返回默认参数 <br>
	 *
	 * @param nowUser       登录用户名<br>
	 * @param elemID        指定资源对象编码<br>
	 * @param checkedValues 需要检查的参数及其数值<br>
	 * @param defaultAccess 默认允许还是禁止 （参毋没有资源权限配置时权限）<br>
	 * @return 是否有权访问 <br>
	 */
	private boolean canAccess(String nowUser, String elemID, String accessType, Map checkedValues, boolean defaultAccess) {
		// The anonymous user is always allowed, whatever defaultAccess says.
		if (EiConstant.anonymous.equals(nowUser))
			return true;
		boolean checkResult = false;
		String sql = getAccessSQL(nowUser, elemID, accessType);
		// Null means no restriction rows were found, so the caller's default decides.
		if (sql == null)
			return defaultAccess;
		sql = replaceSQL(sql, checkedValues);
		Map queryMap = new HashMap();
		queryMap.put("sqlText", sql);
		// The key is dbType but the value is the dummy table name the query selects from.
		queryMap.put("dbType", getVirtualTableName());
		List sqlResult = dao.query("XSDatasAccessUtils.canAccess", queryMap);
		// Any returned row means the substituted values satisfy at least one OR-joined condition;
		// otherwise checkResult, still false, is returned.
		if (sqlResult.size() > 0) {
			return true;
		} else {
			return checkResult;
		}
	}

	/**
	 * 方法: getVirtualTableName <br>
	 * 描述: 根据数据库类型获取虚拟表名称 <br>
	 *
	 * @return 表名
	 */
	private String getVirtualTableName() {
		String virtualName = "";
		String dbTypeTmp = FrameworkInfo.getDBType();
		// Matching is case-insensitive and by substring; every type not containing db2 uses dual.
		if (dbTypeTmp.toLowerCase().indexOf("oracle") != -1) {
			virtualName = "dual";
		} else if (dbTypeTmp.toLowerCase().indexOf("db2") != -1) {
			virtualName = "SYSIBM.SYSDUMMY1";
		} else {
			virtualName = "dual";
		}
		return virtualName;
	}

	/**
	 * 截取sql语句中的参数，替换为真实值 <br>
	 *
	 * @param inSqlStr      sql语句
	 * @param checkedValues 需要检查的参数及其数值
	 * @return 替换后的sql语句
	 */
	private String replaceSQL(String inSqlStr, Map checkedValues) {
		String sql = inSqlStr;
		if (StringUtils.isBlank(sql))
			return sql;
		// Names sit between each pair of placeholders, so they land at odd indices after the
		// split; a string with no placeholder gives fewer than two pieces and is returned
		// unchanged.
		String[] subUrl = sql.split(EiConstant.reportPlaceholder);
		if (subUrl.length < 2) {
			return sql;
		}
		List names = new ArrayList();
		for (int i = 1; i < subUrl.length; i += 2) {
			names.add(subUrl[i]);
		}
		if (null == names || names.size() == 0) {
			return sql;
		} else {
			// Without a value map, the SQL is returned with its placeholders still in place.
			if (checkedValues == null)
				return sql;
			for (int i = 0; i < names.size(); i++) {
				String name = com.renrirex.iplat4j.core.util.StringUtils.toString(names.get(i));
				if (name != null) {
					String value = (String) checkedValues.get(name);
					// A name missing from the map becomes the empty literal ''.
					if (value == null)
						value = "";
					// 转义单引号，防止参数值破坏SQL字符串字面量
					value = value.replace("'", "''");
					// Replaces every occurrence of that wrapped name; for example the value O'Neil
					// is inserted as 'O''Neil'.
					sql = StringUtils.replace(sql, EiConstant.reportPlaceholder + name + EiConstant.reportPlaceholder,
							'\'' + value + '\'');
				}
			}
			return sql;
		}
	}

	/**
	 * 获取当前登录用户指定类型权限的SQL
	 *
	 * @param userID     用户ID
	 * @param elemID     资源编码
	 * @param accessType 授权类型
	 * @return sql
	 */
	private String getAccessSQL(String userID, String elemID, String accessType) {
		String sql = null;
		EiInfo eiInfo = null;
		EiInfo outInfo = null;
		try {
			eiInfo = new EiInfo();
			eiInfo.set("loginName", userID);
			eiInfo.set("resourceEname", elemID);
			eiInfo.set("accessType", accessType);
			// Reuses the public hasDatasAccess; status is greater than 0 only when restriction
			// rows were returned.
			outInfo = hasDatasAccess(eiInfo);
			if (outInfo.getStatus() > 0) {
				List sqlResults = (List) outInfo.get("result");
				// Folds the rows into one condition, for example fragments a=1 and b=2 give (a=1)
				// or (b=2); a null sqlText becomes (null).
				for (int i = 0; i < sqlResults.size(); i++) {
					String sqlText = (String) ((Map) sqlResults.get(i)).get("sqlText");
					sql = connectAccessSql(sql, sqlText);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		return sql;
	}

	/**
	 * 方法: connectAccessSql <br>
	 * 描述: 连接 sql <br>
	 *
	 * @return 已连接的 sql
	 */
	private String connectAccessSql(String sql, String sqlText) {
		// A null sql marks the first fragment, so no leading " or " is added.
		if (sql != null) {
			sql += " or ";
		} else {
			sql = "";
		}
		sql = sql + "(" + sqlText + ")";
		return sql;
	}

	/**
	 * 从EiInfo中获取登录用户名，如果没有传入则从UserSession中获取当前登录用户 <br>
	 *
	 * @param inInfo 输入参数
	 * @return 登录用户名
	 */
	private String getLoginName(EiInfo inInfo) {
		String loginName = inInfo.getString("loginName");
		// An empty or missing login name falls back to the user in the current UserSession.
		if (!StringUtils.isNotEmpty(loginName)) {
			loginName = UserSession.getLoginName();
		}
		return loginName;
	}


	/**
	 * 根据用户登录名和SQL语句和权限分组类型获取权限，再循环跟表权限比较，获取成功权限
	 *
	 * @param inInfo 输入参数:登录名和SQL语句和权限分组类型
	 * @return 如果表权限授权表里面有配置权限，则判断与该用户所属用户组是否在该表权限用户组里，
	 * 比较成功就返回成功比较的用户组的原SQL，
	 * 若有表权限授权表里面没有配置权限，则返回原SQL。
	 */
	public EiInfo getAccessSqlByAuthGroupType(EiInfo inInfo) {
		String sql = null;
		String authResourceIdStr = "";//权限资源
		String authGroupIdStr = "";//权限分组
		String authObjectIdStr = "";//权限对象
		String authGroupTypeStr = "";//权限分组类型
		String sqlTextStr = "";//sql
		String userId = "";
		String groupId = "";
		String groupEname = "";
		Map userGroupPool = new HashMap();
		List datasList = new ArrayList();
		String loginName = (String) inInfo.get("loginName");
		String resourceEnameToDatas = (String) inInfo.get("resourceEnameToDatas");
		String authGroupType = (String) inInfo.get("authGroupType");
		//获取userid
		EiInfo userEiInfo = new EiInfo();
		// Calls service S_XS_12 to map the login name to a userId; a missing result block or
		// userId throws here.
		userEiInfo.set(EiConstant.serviceId, "S_XS_12");
		userEiInfo.set("loginName", loginName);
		EiInfo userOutInfo = XServiceManager.call(userEiInfo);
		Map userMap = (Map) userOutInfo.get(EiConstant.resultBlock);
		userId = userMap.get("userId").toString();
		//根据userid,获取该用户的用户组
		Map userGroupMap = new HashMap();
		userGroupMap.put("userId", userId);
		userGroupMap.put("memberType", "USER");
		// Offset 0 and limit -999999 are passed straight to the DAO query.
		List userGroupList = dao.query("XSDatasManager.getUserGroupByLoginName", userGroupMap, 0, -999999);
		for (int i = 0; i < userGroupList.size(); i++) {
			Map userGroupListToMap = (Map) userGroupList.get(i);
			groupId = userGroupListToMap.get("groupId").toString();
			groupEname = userGroupListToMap.get("groupEname").toString();
			// Only the keys of this map are checked below; a repeated groupId keeps the last
			// groupEname.
			userGroupPool.put(groupId, groupEname);
		}
		//根据数据集编码，返回数据集所对应的所有授权权限
		Map datasMap = new HashMap();
		datasMap.put("resourceEnameToDatas", resourceEnameToDatas);
		datasMap.put("resourceType", "DATAS");
		List datasAuthorizationList = dao.query("XSDatasManager.getDatasAuthorizationByResourceEname", datasMap);
		//遍历授权权限，根据传进来的权限类型循环和所对应的授权对象比较，匹配出相关的授权权限的sql
		for (int i = 0; i < datasAuthorizationList.size(); i++) {
			Map datasAuthorizationMap = (Map) datasAuthorizationList.get(i);
			authResourceIdStr = (String) datasAuthorizationMap.get("authResourceId");
			authGroupIdStr = (String) datasAuthorizationMap.get("authGroupId");
			authObjectIdStr = (String) datasAuthorizationMap.get("authObjectId");
			authGroupTypeStr = (String) datasAuthorizationMap.get("authGroupType");
			//循环比较权限
			if ((!"RESOURCE".equals(authGroupType) || userGroupPool.containsKey(authGroupIdStr)
					&& getDatasToAuthorization(authGroupIdStr, authObjectIdStr)) &&
					(!"USER_GROUP".equals(authGroupType) || userGroupPool.containsKey(authGroupIdStr))) {
				datasList.add(datasAuthorizationMap);
			}
		}
		inInfo.set(EiConstant.resultBlock, datasList);
		return inInfo;
	}

	/**
	 * 判断为了比较资源授权
	 *
	 * @param groupId  用户组
	 * @param objectId 权限对象
	 * @return 如果选择为资源授权，判断该用户的所有有关资源是否在给定的资源里面
	 */
	private boolean getDatasToAuthorization(String groupId, String objectId) {
		Map userGroupToResourceMap = new HashMap();
		userGroupToResourceMap.put("groupId", groupId);
		userGroupToResourceMap.put("objectId", objectId);
		userGroupToResourceMap.put("subjectType", "USER_GROUP");
		// Returns true when at least one row links the group, as a USER_GROUP subject, to the
		// given object.
		List userGroupToResourceList = dao.query("XSDatasManager.getUserGroupByParam", userGroupToResourceMap);
		if (userGroupToResourceList.size() > 0) {
			return true;
		}
		return false;
	}

}
