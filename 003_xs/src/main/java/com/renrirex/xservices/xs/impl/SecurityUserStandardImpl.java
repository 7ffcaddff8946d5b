/*
 * Authenticates login attempts against stored user records and answers read-only lookups of users,
 * user groups, group membership and the online-user count, all through one static DAO, with EiInfo
 * maps carrying parameters in and status, message and result out. validateUser checks the password
 * hash, disabled flags, account and password expiry, and optionally a default-password rule and a
 * complexity rule. On success it records the login name in a redis or local login cache and clears
 * that name's failure count. A wrong password raises a per-login-name count in a shared cache, and
 * reaching the configured limit calls a lockUser service. Lookup methods give status 1 when rows
 * are found; other cases give 0, -1 or -5 depending on the method, and audit events go out through
 * log as XEyeEntity records.
 */
package com.renrirex.xservices.xs.impl;

import com.renrirex.iplat4j.core.cache.CacheManager;
import com.renrirex.iplat4j.core.data.ibatis.dao.Dao;
import com.renrirex.iplat4j.core.data.ibatis.dao.IbatisDaoUtils;
import com.renrirex.iplat4j.core.data.ibatis.dao.SqlMapDao;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.log.xeye.entity.XEyeEntity;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.iplat4j.core.service.soa.XLocalManager;
import com.renrirex.iplat4j.core.util.DateUtils;
import com.renrirex.xservices.xs.ISecurityUser;
import com.renrirex.xservices.xs.authentication.AuthenticationInfo;
import com.renrirex.xservices.xs.authentication.SecurityBridgeFactory;
import com.renrirex.xservices.xs.util.LoginUserDetails;
import com.renrirex.xservices.xs.util.XSServiceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 轻量级登录认证用户信息查询功能类
 */
public class SecurityUserStandardImpl extends ServiceEPBase implements ISecurityUser {
	private static final Logger logger = LogManager.getLogger(SecurityUserStandardImpl.class);
	/**
	 * Fetched from the Spring context once, when the class loads, and shared by every instance and
	 * method here.
	 */
	private static Dao dao = (Dao) PlatApplicationContext.getApplicationContext().getBean("dao");
	/**
	 * Chooses where successful logins are recorded: "redis" uses the shared loginUserCache map and
	 * "local" uses LoginUserDetails.loginUsers. Any other value, or null, records nothing, and
	 * getOnlineUserNumbers then reports 0.
	 */
	private static String cacheType = XSServiceUtils.getSecurityCacheType();
	/**
	 * Only the exact value "on" turns on the default-password and complexity checks in
	 * validateUser.
	 */
	private static String defaultPasswordSwitch = PlatApplicationContext.getProperty("xservices.security.default.password.switch");
	/**
	 * Compiled into passwordPattern the first time validateUser needs it; matches() is used, so
	 * the whole password must fit the expression.
	 */
	private static String passwordRegex = PlatApplicationContext.getProperty("xservices.security.checkpassword.regex");
	/**
	 * Only the exact value "on" turns on failure counting and account locking for wrong passwords.
	 */
	private static String loginFailLock = PlatApplicationContext.getProperty("xservices.security.loginFailLock.enable");
	/**
	 * Parsed into limit once per instance; a missing or non-numeric value makes Integer.parseInt
	 * throw NumberFormatException, and the limit falls back to 5.
	 */
	private static String loginFailLockCount = PlatApplicationContext.getProperty("xservices.security.loginFailLock.count");
	/**
	 * Static and shared, null until a validateUser call with the default-password switch "on"
	 * compiles it.
	 */
	private static Pattern passwordPattern=null; 
	private static final String loginFailCountCache = "iplat:security:loginFailCountCache";
	/**
	 * Failure counts keyed by login name, taken from the named shared cache when the instance is
	 * created.
	 */
	private Map<String, Integer> failCount = CacheManager.getCache(loginFailCountCache);
    /**
     * Replaced by the parsed configured count on the first counted failure.
     */
    private int limit = 5;
    /**
     * Guards the parse so it happens once per instance.
     */
    private boolean limitInited = false;
	/**
	 * 用户认证功能
	 * 判断被传入的用户，是否已经存在
	 * @param eiInfo - 用户名和密码信息
	 */
	public EiInfo validateUser(EiInfo eiInfo) {
        Map<String, Object> msgMap = new HashMap<String, Object>();
		// Result codes: -1 missing input or wrong password, -2 disabled, -3 unknown user, -4
		// expired, default or weak password, -5 expired account, 1 success.
		int status = -1;
		String msg = "";
		// With either value absent no query runs and no audit entry is written; the caller gets
		// status -1 and this message.
		if(eiInfo.get("loginName") ==null || eiInfo.get("password") ==null){
			msg = "传入用户名或密码不能为空!";
		}else{
			String loginName = eiInfo.get("loginName").toString();
			String password = eiInfo.get("password").toString();
			Map map = new HashMap();
			
			map.put("loginName", loginName);
			// Only the first returned row is used, even if the statement returns several.
			List user = dao.query("XSUser.queryForLogin", map);
			if(user != null && user.size() >=1){
				Map userMap = (Map)user.get(0);
				String hashedPassword = userMap.get("password").toString();
				// The plain password is checked against the stored hash by the configured
				// encrypter's matches, not by string equality.
				boolean puflag = SecurityBridgeFactory.getSecurityPasswordEncrypt().matches(password, hashedPassword); 
				if (puflag) {
					// Either column equal to the string "-1" blocks the login with status -2,
					// checked only after the password has matched.
					if (!"-1".equals(userMap.get("isLocked"))  && !"-1".equals(userMap.get("status"))) {
						String endDate = (String)userMap.get("pwdExpireDate");
						String accDate = (String)userMap.get("accountExpireDate");
						String curDate = DateUtils.curDateStr8();
						
						// Plain string comparison, so dates order correctly only when both sides
						// use the same fixed-width digit layout; an expiry date equal to today
						// still passes because only a positive result rejects. Account expiry is
						// tested first, so an account past both dates gets -5.
						if (curDate.compareTo(accDate) > 0) {// compareTo< 0 在前
							msg = "用户账号过期，请联系管理员！";
							logger.info(msg);
							status = -5; //返回登录拒绝
						} else if (curDate.compareTo(endDate) > 0) {
							msg = "用户的密码过期，请先修改密码！";
							logger.info(msg);
							status = -4; // 返回登录拒绝
						} else {
							if ("on".equals(defaultPasswordSwitch)) {
								// Read from configuration on every call, unlike the other
								// properties, which are read once at class load.
								String defaultPassword = PlatApplicationContext.getProperty("xservices.security.default.password");
                                if (passwordPattern == null) {
                                	passwordPattern = Pattern.compile(passwordRegex);
                                }

                                // With no configured default, the login name stands in, so both
                                // checks below reduce to the password equalling the login name.
                                if (StringUtils.isBlank(defaultPassword)) {
                                    defaultPassword = loginName;
                                }
                                
								// Rejects with -4 even though the hash matched, forcing a password
								// change before login.
								if (password.equals(defaultPassword) || password.equals(loginName)) {
									msg = "您使用的是初始密码，请先修改密码!";
									logger.info(msg);
									status = -4;
								} else {
                                    // Applied only after the default-password check passes; a
                                    // password the pattern does not fully match gets -4.
                                    Matcher m = passwordPattern.matcher(password);
                                    if(!m.matches()){
                                        msg = "您使用的密码无法通过复杂度校验，请先修改密码!";
										logger.info(msg);
										status = -4;
                                    }else{
										msg = "恭喜您，登录成功!";
										logger.info(msg);
										status = 1;
										boolean flag = false;
										//通过缓存管理登录用户
										if (cacheType != null && "redis".equals(cacheType)) {
											Map<String, String> loginUserCache = CacheManager.getCache("iplat:security:loginUserCache");
											loginUserCache.put(loginName, loginName);
								        } else if (cacheType != null && "local".equals(cacheType)) {
								        	LoginUserDetails.loginUsers.add(loginName);
								        }
								        // Users that LoginUserDetails marks as admin are skipped;
								        // for others, authentication info is loaded only when
								        // AuthenticationInfo.userAuthentication has no entry for
								        // the name yet.
								        if (!LoginUserDetails.isUserAdmin(loginName)) {
								        	flag = AuthenticationInfo.userAuthentication.get(loginName) == null;
								        }
								        if (flag)  {
								        	AuthenticationInfo.getUserAuthentication(loginName);
								        }
								        //登录成功，移除失败次数
								        if (failCount != null) {
								        	failCount.remove(loginName);
								        }
                                    }
								}
							} else {
								// Same success steps as above, reached when the default-password
								// switch is not "on", so neither password rule is applied.
								msg = "恭喜您，登录成功!";
								logger.info(msg);
								status = 1;
								boolean flag = false;
								//通过缓存管理登录用户
								if (cacheType != null && "redis".equals(cacheType)) {
									Map<String, String> loginUserCache = CacheManager.getCache("iplat:security:loginUserCache");
									loginUserCache.put(loginName, loginName);
						        } else if (cacheType != null && "local".equals(cacheType)) {
						        	LoginUserDetails.loginUsers.add(loginName);
						        }
						        if (!LoginUserDetails.isUserAdmin(loginName)) {
						        	flag = AuthenticationInfo.userAuthentication.get(loginName) == null;
						        }
						        if (flag)  {
						        	AuthenticationInfo.getUserAuthentication(loginName);
						        }
						        //登录成功，移除失败次数
						        if (failCount != null) {
						        	failCount.remove(loginName);
						        }
							}
						}
					} else {
						// 用户已被锁定
						msg = "用户被禁用，请联系管理员!";
						logger.info(msg);
						status = -2;
					}
				} else {
					// Wrong password: status stays -1 and the message may gain failure-count
					// details.
					StringBuilder msgSb = new StringBuilder("用户名或密码不正确!");
					// loginName and userMap are already non-null at this point, so only the lock
					// switch decides whether failures are counted.
					if (loginName != null && userMap!=null && "on".equals(loginFailLock)) {
						if (!limitInited) {
							try {
								limit = Integer.parseInt(loginFailLockCount);
							} catch (NumberFormatException e) {
								//按照5次处理
								limit = 5;
							}
							limitInited = true;
						}
						Integer c = failCount.get(loginName);
						// Example with limit 5: a stored count of 3 gives c = 4, so the message
						// reports 4 failures and 4 is stored; a stored count of 4 gives c = 5 and
						// triggers the lock.
						c = (c == null) ? 1 : c + 1;
						// On reaching the limit the count is not written back, so the stored value
						// stays at limit - 1, and each further wrong password reaches the limit
						// again and repeats the lock call and its audit entry.
						if (c == limit) {
							msgSb.append("用户[" + loginName + "]登录失败<" + c + ">次, 被锁定！请联系系统管理员");
							// 锁定该用户
							EiInfo lockInfo = new EiInfo();
							lockInfo.set("userId", userMap.get("userId"));
							lockInfo.set(EiConstant.serviceName, "XSLockUser");
							lockInfo.set(EiConstant.methodName, "lockUser");
							// Locks the account by calling the XSLockUser service's lockUser with
							// the user's id through XLocalManager.callNewTx.
							XLocalManager.callNewTx(lockInfo);
							
							// Audit record of the automatic lock, tagged with the user id, the
							// login name and "system" as the operator.
							XEyeEntity xEyeEntity = new XEyeEntity();
							xEyeEntity.setLogId("1002");
							xEyeEntity.setLogName("修改用户信息");
							xEyeEntity.setInvokeInfo("系统在" + DateUtils.curDateStr("yyyy-MM-dd HH:mm:ss") + "锁定了了登录名为 "
										+ loginName + " 的登录权限，原因:输入密码错误次数过多。");
							xEyeEntity.setStatus("0");
							xEyeEntity.set("x_xs_id", userMap.get("userId"));
							xEyeEntity.set("x_xs_on", "system");
							xEyeEntity.set("x_xs_ln", loginName);
							xEyeEntity.set("x_ub", "0");
							log(xEyeEntity);
						} else {
							msgSb.append("登录失败<" + c + ">次, 达到" + limit + "次将被锁定！");
							failCount.put(loginName, c);
						}
					}
					logger.info(msgSb);
					msg = msgSb.toString();
				}
			}
			else{
				msg = "用户不存在!";
				logger.info(msg);
				status = -3;
			}
			
			// One audit entry per attempt that supplied both values, whatever the outcome; only
			// status 1 maps to "0", and every negative code maps to "-1".
			XEyeEntity xEyeEntity = new XEyeEntity();
			xEyeEntity.setLogId("0300");
			xEyeEntity.setLogName("用户登录认证");
			// A successful login is logged as "成功" rather than the full success message.
			String infoMsg = status == 1 ? "成功" : msg;
			xEyeEntity.setInvokeInfo(loginName + " 在" + DateUtils.curDateStr("yyyy-MM-dd HH:mm:ss") + "登录系统状态: " + infoMsg);
			xEyeEntity.setStatus(status >= 0 ? "0" : "-1");
			xEyeEntity.setUserId(loginName);
			// Adds the client address taken from the incoming EiInfo to the audit record.
			XSServiceUtils.fillClientIp(eiInfo, xEyeEntity);
			xEyeEntity.set("x_ub", "0");
			log(xEyeEntity);
		}
		// Results are written into the caller's own EiInfo, which is returned, not into a new
		// object.
		eiInfo.setStatus(status);
		eiInfo.setMsg(msg);
		return eiInfo;
	}
	
	/**
	 * 判断loginName是否被标记为管理员
	 * @param loginName - 被验证登录名
	 */
	private boolean isUserAdmin(String loginName) {
		return false;
	}	

	/**
	 * 获得指定的用户信息
	 * @param eiInfo - 查询的用户的登录名信息
	 * @return EiInfo
	 * @status 1 用户信息存在
	 * @status 0 用户信息不存在
	 * @msg   查询的结果消息
	 * @result  Map,返回用户信息
	 */
	public EiInfo getUser(EiInfo eiInfo) {
		EiInfo outInfo = new EiInfo();
		Map resultObject = null;
		// Stays 0 both when the user is not found and when no login name is given; only an
		// exception changes it, to -5.
		int status = 0;
		String msg = "";
		String loginName=eiInfo.getString("loginName");
		try {
			if(com.renrirex.iplat4j.core.util.StringUtils.isNotEmpty(loginName)){
				Map map = new HashMap();
				map.put("loginName", loginName);
				// Looks the user up by login name; the first row becomes "result".
				List user = dao.query("XSUser.query", map);
				if( user != null && user.size() >0){
					status = 1;
					resultObject = (Map) user.get(0);
					msg = "用户存在!";
				}else{
					msg = "用户信息不存在!";
					//增加安全日志
					XEyeEntity xEyeEntity = new XEyeEntity();
					xEyeEntity.setLogId("0300");
					xEyeEntity.setLogName("用户登录认证");
					xEyeEntity.setInvokeInfo(loginName + " 在" + DateUtils.curDateStr("yyyy-MM-dd HH:mm:ss") + "登录系统时用户信息不存在");
					xEyeEntity.setStatus(status + "");
					xEyeEntity.setUserId(loginName);
					XSServiceUtils.fillClientIp(eiInfo, xEyeEntity);
					xEyeEntity.set("x_ub", "0");
					log(xEyeEntity);
				}
			}else { 
				msg = "传入用户名不能为空!";
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			msg = ex.getMessage();
			status = -5;
			
			XEyeEntity xEyeEntity = new XEyeEntity();
			xEyeEntity.setLogId("0300");
			xEyeEntity.setLogName("用户登录认证");
			xEyeEntity.setInvokeInfo(loginName + " 在" + DateUtils.curDateStr("yyyy-MM-dd HH:mm:ss") + "登录系统时出错：" + ex.getMessage());
			xEyeEntity.setStatus("-1");
			xEyeEntity.setUserId(loginName);
			xEyeEntity.set("x_xs_s", status);
			xEyeEntity.set("x_ub", "0");
			log(xEyeEntity);
		}
		// "result" is null unless a row was found.
		outInfo.set("result", resultObject);
		outInfo.setStatus(status);
		outInfo.setMsg(msg);
		return outInfo;
	}

	/**
	 * 获得指定的用户信息(支持分页)
	 * @param inInfo - 查询的用户的所有信息(如:用户名,用户登录账户,用户状态等)
	 * @return EiInfo
	 */
	public EiInfo getUsers(EiInfo inInfo) {
		EiInfo outInfo = new EiInfo();
		String msg = "";
		int status = -1;
		// offset and limit must be Integer when present; any other type throws ClassCastException
		// here, before the try block.
		Integer offSet = inInfo.get("offset") == null ? EiConstant.defaultOffset : (Integer) inInfo.get("offset");
		Integer limit =  inInfo.get("limit") == null ? EiConstant.defaultLimit : (Integer) inInfo.get("limit");
		//要查询的信息
		String userName = inInfo.get("userName") == null ? null : inInfo.get("userName").toString();
		String userId = inInfo.get("userId") == null ? null : inInfo.get("userId").toString();
		String loginName = inInfo.get("loginName") == null ? null : inInfo.get("loginName").toString();
		String userStatus = inInfo.get("status") == null ? null : inInfo.get("status").toString();//是否禁用，-1代表禁用
		String userType = inInfo.get("userType") == null ? null : inInfo.get("userType").toString();//用户类型
		String userGroupEname = inInfo.get("userGroupEname") == null ? null : inInfo.get("userGroupEname").toString();
		//返回的结果
		Map map = new HashMap();
		List userList = null;
		List userListAll = null;
		Integer size = 0;
		//查询
		try {
			// Absent filters are put into the map as null values.
			map.put("userName", userName);
			map.put("userId", userId);
			map.put("loginName", loginName);
			map.put("status", userStatus);
			map.put("userType", userType);
			map.put("userGroupEname", userGroupEname);
			// Fetches the requested page, then runs a count statement whose first row is taken as
			// the total size.
			userList = dao.query("XSUser.queryForAllUsers", map, offSet, limit);
			userListAll = dao.query("XSUser.countForAllUsers", map);
			size = (Integer) userListAll.get(0);
		} catch (Exception e) {
			// The message set here is always replaced below, so a failed query is reported as
			// status 0 with the "no users" message.
			msg = e.getCause().toString();
		}
		//返回结果的设置
		if(userList != null && userList.size() > 0) {
			status = 1;
			msg = "当前存在用户";
		}else {
			msg = "目前没有任何用户存在";
			status = 0;
		}
		outInfo.setMsg(msg);
		outInfo.setStatus(status);
		outInfo.set("result", userList);
		// size is the total from the count query, or 0 if it failed.
		outInfo.set("size", size);
		return outInfo;
	}
	
	/**
	 * 获得指定用户ID的用户信息
	 * @param inInfo - 查询的用户的ID
	 * @return EiInfo
	 */
	public EiInfo getUserInfo(EiInfo inInfo) {
		String msg = "";
		int status = -1;
		Map resultMap = null;
		String userId = inInfo.get("userId") == null ? null : inInfo.get("userId").toString();
		try {
			// A missing id leaves status at -1 and returns a null result.
			if( userId != null) {
				Map map = new HashMap();
				map.put("userId", userId);
				// Uses the same statement as getUser, keyed by userId instead of loginName.
				List userList = dao.query("XSUser.query", map);
				if( userList != null && userList.size() > 0) {
					resultMap = (Map) userList.get(0);
					status = 1;
					msg = "查询的用户存在";
				}else {
					msg = "没有查询到用户";
					status = 0;
				}
			}else {
				msg = "传入的用户ID不能为空";
			}
		} catch (Exception ex) {
			// Exceptions keep status -1 and report the exception text.
			logger.error(ex.getMessage());
			msg = ex.getMessage();
		}
		EiInfo outInfo = new EiInfo();
		outInfo.setMsg(msg);
		outInfo.setStatus(status);
		outInfo.set("result", resultMap);
		return outInfo;
	}

	/**
	 * 获得指定登录名的用户信息
	 * @param inInfo - 查询的用户的登录名
	 * @return EiInfo
	 */
	public EiInfo getUserInfoByLoginName(EiInfo inInfo) {
		String msg = "";
		int status = 0;
		Map resultMap = null;
		// A non-String value throws ClassCastException here, outside the try block.
		String loginName = (String) inInfo.get("loginName");
		try {
			// An empty or null name gives status 0, with a message that mentions the user ID even
			// though the input is a login name.
			if (com.renrirex.iplat4j.core.util.StringUtils.isNotEmpty(loginName)) {
				Map map = new HashMap();
				map.put("loginName", loginName);
				List list = dao.query("XSUser.query", map);
				if (list != null && list.size() >= 1) {
					resultMap = (Map) list.get(0);
					status = 1;
					msg = "查询的用户存在";
				} else {
					msg = "没有查询到用户";
				}
			} else {
				msg = "传入的用户ID不能为空";
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			msg = ex.getMessage();
			// Only exceptions give -1; not found stays 0.
			status = -1;
		}
		EiInfo outInfo = new EiInfo();
		outInfo.setMsg(msg);
		outInfo.setStatus(status);
		outInfo.set("result", resultMap);
		return outInfo;
	}

	/**
	 * 获得用户组信息(支持分页)
	 * @param eiInfo - 查询的用户组的英文名、中文名、类别信息
	 * @return EiInfo
	 */
	public EiInfo getAllUserGroups(EiInfo eiInfo) {
		EiInfo outInfo = new EiInfo();
		String msg = "";
		int status = -1;
		//分页查询的界限
		Integer offSet = eiInfo.get("offset") == null ? EiConstant.defaultOffset : (Integer) eiInfo.get("offset");
		Integer limit =  eiInfo.get("limit") == null ? EiConstant.defaultLimit: (Integer) eiInfo.get("limit");
		//要查询的参数
		String groupEname = eiInfo.get("groupEname") == null ? null : eiInfo.get("groupEname").toString();
		String groupCname = eiInfo.get("groupCname") == null ? null : eiInfo.get("groupCname").toString();
		String groupType = eiInfo.get("groupType") == null ? null : eiInfo.get("groupType").toString();
		//返回的结果
		Map map = new HashMap();
		List groupsList = null;
		List groupsListAll = null;
		Integer size = 0;
		//查询过程
		try {
			//封装查询map
			map.put("groupEname", groupEname);
			map.put("groupCname", groupCname);
			map.put("groupType", groupType);
			// Page of groups plus a total from the count statement; as in getUsers, a failure ends
			// as status 0 with size 0.
			groupsList = dao.query("XSUser.queryUserGroup", map, offSet, limit);
			groupsListAll = dao.query("XSUser.countUserGroup", map);
			size = (Integer) groupsListAll.get(0);
		} catch (Exception e) {
			msg = e.getCause().toString();
		}
		//返回结果的设置
		if(groupsList != null && groupsList.size() > 0) {
			msg = "存在用户组信息";
			status = 1;
		}else {
			msg = "当前没有用户组存在";
			status = 0;
		}
		outInfo.setMsg(msg);
		outInfo.setStatus(status);
		outInfo.set("result", groupsList);
		outInfo.set("size", size);
		return outInfo;
	}
	
	/**
	 * 获得指定的userGroup下的userMember用户信息(支持分页)
	 * @param inInfo - 用户组的ID信息
	 * @return EiInfo
	 */	
	public EiInfo getUserMembers(EiInfo inInfo) {
		EiInfo outInfo = new EiInfo();
		String msg = "";
		int status = -1;
		List memberUsers = null;
		String groupId = inInfo.get("groupId") == null ? null	: inInfo.get("groupId").toString();
		try {
			if (groupId != null) {
				Map map = new HashMap();
				map.put("groupId", groupId);
				// Confirms the group exists before listing members; status 0 if it does not.
				List userGroup = dao.query("XSUser.queryUserGroup", map);
				if (userGroup != null && userGroup.size() >= 1) {
					// 遍历子用户 分页实现
					int limit = inInfo.getInt("limit") == 0 ? SqlMapDao.MAX_QUERY_COUNT: inInfo.getInt("limit");
					int offset = inInfo.getInt("offset");
					map.put("userName", inInfo.getString("userName"));
					
					// The database type decides how paging is applied.
					String dbType = IbatisDaoUtils.getDbType((SqlMapDao) dao);
					// For DB2 the range goes into the statement as offset and to. Example: offset
					// 20 and limit 10 give to = 30; an offset of 0 or less gives to = limit.
					if (dbType.contains("DB2")){
						// 如果是DB2数据库，特殊处理，分页范围通过参数传入
						int to;
						if(offset>0)
							to=offset + limit;
						else
							to=limit;
						map.put("offset", offset);
						map.put("to", to);
						// The paging arguments passed to the dao here are fixed, leaving the range
						// to the statement parameters.
						memberUsers = dao.query("XSUser.queryForMemberUsers", map, 0, -999999);
					}
					else{
						// Other databases page through the dao's offset and limit arguments.
						memberUsers = dao.query("XSUser.queryForMemberUsers", map, offset, limit);
					}
					if (memberUsers != null && memberUsers.size() > 0) {
						status = 1;
						msg = " 该用户组具有成员用户";
					} else {
						msg = " 该用户组没有有成员用户";
						status = 0;
					}
				} else {
					msg = "传入的用户组ID不存在";
					status = 0;
				}
			} else {
				msg = "传入的用户组ID不能为空";
			}
		} catch (Exception ex) {
				// Exceptions keep status -1 and report the exception text.
				logger.error(ex.getMessage());
				msg = ex.getMessage();
			}
		outInfo.setMsg(msg);
		outInfo.setStatus(status);
		outInfo.set("result", memberUsers);
		return outInfo;
	}
	
	/**
	 * 获得指定的userGroup下的userGroupMember用户组信息
	 * @param inInfo - 用户组的ID信息
	 * @return EiInfo
	 */				
	public EiInfo getUserMemberGroups(EiInfo inInfo) {
		EiInfo outInfo = new EiInfo();
		String msg = "";
		int status = -1;
		List memberGroups = null;
		String groupId = inInfo.get("groupId") == null ? null : inInfo.get("groupId").toString();
		try {
			if (groupId != null) {
				Map map = new HashMap();
				map.put("groupId", groupId);
				// Existence check on the group, using the same statement as getAllUserGroups,
				// without paging.
				List userGroup = dao.query("XSUser.queryUserGroup", map);
				if (userGroup != null && userGroup.size() > 0) {
					// Member groups are fetched without paging.
					memberGroups = dao.query("XSUser.queryForMemberGroups",	map);
					if (memberGroups != null && memberGroups.size() > 0) {
						status = 1;
						msg = " 该用户组具有成员用户组";
					} else {
						msg = " 该用户组没有有成员用户组";
						status = 0;
					}
				} else {
					msg = "传入的用户组ID不存在";
					status = 0;
				}
			} else {
				msg = "传入的用户组ID不能为空";
			}
		} catch (Exception ex) {
				logger.error(ex.getMessage());
				msg = ex.getMessage();
			}
		outInfo.setMsg(msg);
		outInfo.setStatus(status);
		outInfo.set("result", memberGroups);
		return outInfo;
	}
	/**
	 * 获得指定用户组英文名下的成员用户组信息
	 * @param inInfo - 用户组的英文名信息
	 * @return EiInfo
	 */					
	public EiInfo getUserGroupByGroupEname(EiInfo inInfo) {
		EiInfo outInfo = new EiInfo();
		String msg = "";
		int status = -1;
		List memberGroups = null;
		String groupEname = inInfo.get("groupEname") == null ? null : inInfo.get("groupEname").toString();
		try {
			if (groupEname != null) {
				Map map = new HashMap();
				map.put("groupEname", groupEname);
				// Existence check by English name before listing member groups.
				List userGroup = dao.query("XSUser.queryGroupByGroupEname", map);
				if (userGroup != null && userGroup.size() > 0) {
					memberGroups = dao.query("XSUser.queryForMemberGroupsByGroupEname", map);
					if (memberGroups != null && memberGroups.size() > 0) {
						status = 1;
						msg = " 该用户组具有成员用户组";
					} else {
						status = 0;
						msg = " 该用户组没有有成员用户组";
					}
				} else {
					msg = "传入的用户组英文名不存在";
					status = 0;
				}
			} else {
				msg = "传入的用户组英文名不能为空";
			}
		} catch (Exception ex) {
				logger.error(ex.getMessage());
				msg = ex.getMessage();
			}
		outInfo.setMsg(msg);
		outInfo.setStatus(status);
		outInfo.set("result", memberGroups);
		return outInfo;
	}
	/**
	 * 获得指定用户组英文名下的成员用户信息
	 * @param inInfo - 用户组的英文名信息
	 * @return EiInfo
	 */						
	public EiInfo getGroupUsersByGroupEname(EiInfo inInfo) {
		EiInfo outInfo = new EiInfo();
		String msg = "";
		// Starts at 0, so an empty name and an unknown group both return 0; only exceptions give
		// -1.
		int status = 0;
		List memberUsers = null;
		String groupEname = (String) inInfo.get("groupEname");
		String loginName = inInfo.getString("loginName");//登录名
		try {
			if (com.renrirex.iplat4j.core.util.StringUtils.isNotEmpty(groupEname)) {
				Map map = new HashMap();
				map.put("groupEname", groupEname);
				List userGroup = dao.query("XSUser.queryGroupByGroupEname", map);
				if (userGroup != null && userGroup.size() > 0) {
					// A null login name is passed into the map as-is.
					map.put("loginName", loginName);
					memberUsers = dao.query("XSUser.queryForMemberUsersByGroupEname", map);
					if (memberUsers != null && memberUsers.size() > 0) {
						status = 1;
						msg = " 该用户组具有成员用户";
					} else {
						msg = " 该用户组没有有成员用户";
					}
				} else {
					msg = "传入的用户组英文名不存在";
				}
			} else {
				msg = "传入的用户组英文名不能为空";
			}
		} catch (Exception ex) {
				logger.error(ex.getMessage());
				msg = ex.getMessage();
				status = -1;
			}
		outInfo.setMsg(msg);
		outInfo.setStatus(status);
		outInfo.set("result", memberUsers);
		return outInfo;
	}

	/**
	 * 查询群组的成员用户数量
	 * @param inInfo - 要查询的群组ID
	 * @return EiInfo  	status: 1 成员数量    -1 参数为空或异常错误	
	 */
	public EiInfo getGroupMemberCount(EiInfo inInfo) {
		EiInfo outInfo = new EiInfo();
		String msg = "";
		int status = -1;
		String groupId = inInfo.get("groupId") == null ? null	: inInfo.get("groupId").toString();
		try {
			if (groupId != null) {
				Map map = new HashMap();
				// Counts member rows whose parent is the group and whose member type is USER.
				map.put("parentId", groupId);
				map.put("memberType", "USER");
				List memberList = dao.query("XS03.query", map);
				// Any non-null list gives status 1, including an empty one, so a group with no
				// users returns status 1 with result 0.
				if (memberList != null) {
					status = 1;
					msg = "该群组具有成员用户";
					outInfo.set("result", memberList.size());
				}
			} else {
				msg = "传入的群组ID不能为空";
			}
		} catch (Exception ex) {
				logger.error(ex.getMessage());
				msg = ex.getMessage();
			}
		outInfo.setStatus(status);
		outInfo.setMsg(msg);
		return outInfo;
	}

	/**
	 * 查询用户所属的群组
	 * @param inInfo - 要查询的用户ID,用户组类别
	 * @return EiInfo
	 */	
	public EiInfo getParentGroupsByUserId(EiInfo inInfo) {
		EiInfo outInfo = new EiInfo();
		String msg = "";
		int status = -1;
		String userId = inInfo.get("userId") == null ? null : inInfo.get("userId").toString();
		String groupType = inInfo.get("groupType") == null ? null : inInfo.get("groupType").toString();
		List parentList = null;
		// Both values are required; otherwise status stays -1 and no query runs.
		if(userId != null && groupType !=null ) {
			try {
				Map map = new HashMap();
				map.put("userId", userId);
				map.put("groupType", groupType);
				parentList = dao.query("XSUser.queryParentGroupsByUserId", map);
			} catch(Exception e) {
				msg = e.getCause().toString();
			}
			// A failed query leaves the list null, so it is reported as status 0 with the
			// not-found message.
			if(parentList != null && parentList.size()> 0 ) {
				status = 1;
				msg = "该用户存在对应的所属用户组";
			}else {
				msg = "没有查询到用户对应的所属用户组";
				status = 0;
			}
		}else {
			msg = "传入的用户ID与用户组类别均不能为空";
		}
		outInfo.set("result", parentList);
		outInfo.setStatus(status);
		outInfo.setMsg(msg);
		return outInfo;
	}

	/**
	 * 查询用户所属的群组
	 * @param inInfo - 要查询的用户账户,用户组类别
	 * @return EiInfo
	 */
	public EiInfo getParentGroupsByLoginName(EiInfo inInfo) {
		EiInfo outInfo = new EiInfo();
		String msg = "";
		int status = -1;
		String loginName = inInfo.get("loginName") == null ? null : inInfo.get("loginName").toString();
		String groupType = inInfo.get("groupType") == null ? null : inInfo.get("groupType").toString();
		List parentList = null;
		// Same flow as getParentGroupsByUserId, keyed by login name.
		if(loginName != null && groupType !=null ) {
			try {
				Map map = new HashMap();
				map.put("loginName", loginName);
				map.put("groupType", groupType);
				parentList = dao.query("XSUser.queryParentGroupsByLoginName", map);
			} catch(Exception e) {
				msg = e.getCause().toString();
			}
			if(parentList != null && parentList.size()> 0 ) {
				status = 1;
				msg = "该用户存在对应的所属用户组";
			}else {
				msg = "没有查询到用户对应的所属用户组";
				status = 0;
			}
		}else {
			msg = "传入的用户登录账号与用户组类别均不能为空";
		}
		outInfo.set("result", parentList);
		outInfo.setStatus(status);
		outInfo.setMsg(msg);
		return outInfo;
	}
	/**
	 * 查询当前系统在线用户人数
	 * @param inInfo - 无
	 * @return EiInfo
	 */
	public EiInfo getOnlineUserNumbers(EiInfo inInfo) {
		int olNum = 0;
		// The count is the number of keys in the shared login cache that successful logins fill.
		if(cacheType != null && "redis".equals(cacheType)){
			Map<String, String> loginUserCache = CacheManager.getCache("iplat:security:loginUserCache");
			olNum = loginUserCache.keySet().size();
		}else if(cacheType != null && "local".equals(cacheType)){
			// The local set holds names added on successful login in this process.
			olNum = LoginUserDetails.loginUsers.size();
		}
		// The count is written back into the caller's EiInfo, and status is always 1.
		inInfo.setMsg("当前在线人数为:" + olNum + "人");
		inInfo.setStatus(1);
		inInfo.set("result", olNum);
		return inInfo;
	}
}
