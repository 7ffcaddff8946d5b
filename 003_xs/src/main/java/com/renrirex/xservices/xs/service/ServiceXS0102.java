/*
 * Registers new user accounts and provides the lookups a registration page uses. insert and
 * insertAnonymous both read the first row of the "inqu_status" block and reject empty required
 * fields or a mismatched confirmation. They then add ids, defaults, expiry dates and audit fields
 * to that row map and pass it to callAddUserService. That method sends the row to service S_XS_15,
 * and the rows it returns replace the block's rows. The two entry points differ in the status and
 * isLocked values they write, in how a bad expiry property and a blank sortIndex are handled, and
 * in what the detail message carries. ServiceXS0104.update reaches checkPassword through a local
 * call naming XS0102.
 */
package com.renrirex.xservices.xs.service;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.exception.PlatException;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.iplat4j.core.service.soa.XServiceManager;
import com.renrirex.iplat4j.core.util.DateUtils;
import com.renrirex.xservices.xs.authentication.SecurityBridgeFactory;
import com.renrirex.xservices.xs.authentication.pwd.PasswordChecker;
import com.renrirex.xservices.xs.domain.XS01;
import com.renrirex.xservices.xs.domain.XS02;
import com.renrirex.xservices.xs.util.UserSession;
import com.renrirex.xservices.xs.util.XSServiceUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 
* @ClassName: ServiceXS0102
* @Description: 注册用户实现类
*
 */
public class ServiceXS0102 extends ServiceEPBase {

	private static Logger logger = LogManager.getLogger(ServiceXS0102.class);

	/**
	 * 注册用户总体处理逻辑
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public EiInfo insert(EiInfo inInfo) {
		StringBuffer buffer = new StringBuffer();
		StringBuffer detail = new StringBuffer();
		List insertedUser = new ArrayList();
		// If this block is absent, the getRow call below throws inside the try, so the request
		// fails with the generic message and an unchanged block.
		EiBlock eiBlock = inInfo.getBlock("inqu_status");
		try {
			// Every key added below goes into this map, and this map is the row sent to S_XS_15.
			Map<String, Object> inInfoRowMap = eiBlock.getRow(0);
			// A new id is generated on each call, so submitting the same form twice yields two
			// distinct userIds.
			String userId = XSServiceUtils.getUUID();
			inInfoRowMap.put("userId", userId);
			String password = (String) inInfoRowMap.get("password");
			String loginName = (String) inInfoRowMap.get("loginName");
			String userName = (String) inInfoRowMap.get("userName");
			String rePass = (String) inInfoRowMap.get("rePass");
			String mobile = (String) inInfoRowMap.get("mobile");
			String email = (String) inInfoRowMap.get("email");

			// Only empty strings are rejected here; an absent key gives null and passes, and a
			// null rePass then throws at the comparison below and ends in the outer catch.
			boolean flag = "".equals(userName) || "".equals(loginName)
					|| "".equals(password) || "".equals(rePass)||"".equals(mobile)||"".equals(email);
			if (flag) {
				inInfo.setStatus(-1);
				inInfo.setMsg("注册失败！登录账号,用户姓名，密码,确认密码,手机及邮箱信息都必须填写");
				return inInfo;
			}

			// An exact, case-sensitive comparison; this early return skips the status
			// normalisation at the end, so status stays -1.
			if (!rePass.equals(password)) {
				inInfo.setStatus(-1);
				inInfo.setMsg("注册失败！两次输入的密码不一致");
				return inInfo;
			}

			String userGroupEname = (String) inInfoRowMap.get("groupName");
			inInfoRowMap.put("userGroupEname", userGroupEname);

			inInfoRowMap.put("password", password);
			inInfoRowMap.put("rePass", rePass);
			// 注册的用户状态为正常
			inInfoRowMap.put("status", "1");
			inInfoRowMap.put("isLocked", "1");

			// The creator recorded is whoever the current session belongs to, not the account
			// being registered.
			inInfoRowMap.put("recCreator", UserSession.getUser().getUsername());
			inInfoRowMap.put("recCreateTime", DateUtils.curDateTimeStr14());
			// Both expiry settings are read as strings from configuration and parsed on every
			// call.
			String accountExpireDays = PlatApplicationContext
					.getProperty("xservices.security.accountExpireDays");
			String pwdExpireDays = PlatApplicationContext
					.getProperty("xservices.security.pwdExpireDays");
			GregorianCalendar gc = new GregorianCalendar();
			gc.setTime(new Date());
			// parseInt throws on a null or non-numeric property, and this catch turns that into a
			// message naming the missing setting. For example, a value of 90 moves the calendar 90
			// days past now, and toDateStr8 then stores that day as a date-only string.
			try {
				gc.add(GregorianCalendar.DAY_OF_MONTH,
						Integer.parseInt(accountExpireDays));
			} catch (Exception ex) {
				inInfo.setStatus(-1);
				inInfo.setMsg("xservices.security.accountExpireDays"
						+ "参数没有配置");
				return inInfo;
			}
			inInfoRowMap.put("accountExpireDate",
					DateUtils.toDateStr8(gc.getTime()));
			// The calendar is reset to now so that password expiry counts from today rather than
			// from the account expiry just computed.
			gc.setTime(new Date());
			try {
				gc.add(GregorianCalendar.DAY_OF_MONTH,
						Integer.parseInt(pwdExpireDays));
			} catch (Exception ex) {
				inInfo.setStatus(-1);
				inInfo.setMsg("xservices.security.pwdExpireDays"
						+ "参数没有配置");
				return inInfo;
			}
			inInfoRowMap.put("pwdExpireDate",
					DateUtils.toDateStr8(gc.getTime()));

			// 为默认参数赋值
			String archiveFlag = (String) inInfoRowMap.get("archiveFlag");
			// Both null and empty become "0".
			if (null == archiveFlag || "".equals(archiveFlag)) {
				archiveFlag = "0";
				inInfoRowMap.put("archiveFlag", archiveFlag);
			}
			// Unlike insertAnonymous, a blank sortIndex is passed through as it is.
			String sortIndex = (String) inInfoRowMap.get("sortIndex");
			inInfoRowMap.put("sortIndex", sortIndex);
			inInfoRowMap.put("userType", "USER");
			inInfoRowMap.put("recRevisor", " ");
			inInfoRowMap.put("recReviseTime", " ");
			inInfoRowMap.put("pwdReviseDate", " ");
			inInfoRowMap.put("pwdRevisor", " ");

			// A negative status from S_XS_15 arrives here as a PlatException, handled by the catch
			// below.
			insertedUser = callAddUserService(inInfoRowMap);

			// 组织提示信息
			buffer.append("注册成功\n");
		} catch (Exception ex) {
			// Unlike the early returns, this failure message ends with the exception's own
			// message.
			buffer.append("注册失败\n" + ex.getMessage());
			inInfo.setStatus(-1);
			detail.append(ex.getMessage());
			logger.error(ex.getMessage());
		}

		// Only the catch sets -1 on this path, so any request that reaches here without an
		// exception is marked 1.
		if (inInfo.getStatus() != -1) {
			inInfo.setStatus(1);
		}
		inInfo.setMsg(buffer.toString());
		inInfo.setDetailMsg(detail.toString());
		// The block is overwritten only when S_XS_15 returned rows; otherwise it keeps the
		// submitted row with all the fields added above.
		if (insertedUser.size() > 0) {
			eiBlock.setRows(insertedUser);
		}

		return inInfo;
	}

	/**
	 * 调用S_XS_15服务
	 * 
	 * @param inInfoRowMap
	 *            用户信息
	 * @return 注册用户信息
	 * @throws PlatException
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private List callAddUserService(Map<String, Object> inInfoRowMap)
			throws PlatException {
		List insertedUser = null;
		EiInfo eiInfo = new EiInfo();
		// Builds a fresh request for S_XS_15 that carries the single row in a result block
		// described by XS01 metadata.
		eiInfo.set(EiConstant.serviceId, "S_XS_15");
		EiBlock resultBlock = eiInfo.addBlock(EiConstant.resultBlock);
		resultBlock.addBlockMeta(new XS01().eiMetadata);
		resultBlock.addRow(inInfoRowMap);
		EiInfo outInfo = XServiceManager.call(eiInfo);
		// Non-null on success: the response's result rows, or an empty list when it has no result
		// block.
		if (outInfo.getStatus() < 0) {
			throw new PlatException(outInfo.getMsg());
		} else {
			resultBlock = outInfo.getBlock(EiConstant.resultBlock);
			if (resultBlock != null) {
				insertedUser = resultBlock.getRows();
			} else {
				insertedUser = new ArrayList();
			}
		}
		return insertedUser;
	}

	/**
	 * 以匿名身份调用的注册用户实现逻辑
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public EiInfo insertAnonymous(EiInfo inInfo) {
		StringBuffer buffer = new StringBuffer();
		StringBuffer detail = new StringBuffer();
		List insertedUser = new ArrayList();
		EiBlock eiBlock = inInfo.getBlock("inqu_status");
		try {
			Map<String, Object> inInfoRowMap = eiBlock.getRow(0);
			String userId = XSServiceUtils.getUUID();
			inInfoRowMap.put("userId", userId);
			String password = (String) inInfoRowMap.get("password");
			String loginName = (String) inInfoRowMap.get("loginName");
			String userName = (String) inInfoRowMap.get("userName");
			String rePass = (String) inInfoRowMap.get("rePass");
			String mobile = (String) inInfoRowMap.get("mobile");
			String email = (String) inInfoRowMap.get("email");

			boolean flag = "".equals(userName) || "".equals(loginName)
					|| "".equals(password) || "".equals(rePass)||"".equals(mobile)||"".equals(email);
			if (flag) {
				inInfo.setStatus(-1);
				inInfo.setMsg("注册失败！登录账号,用户姓名，密码,确认密码,手机及邮箱信息都必须填写");
				return inInfo;
			}

			if (!rePass.equals(password)) {
				inInfo.setStatus(-1);
				inInfo.setMsg("注册失败！两次输入的密码不一致");
				return inInfo;
			}

			String userGroupEname = (String) inInfoRowMap.get("groupName");
			inInfoRowMap.put("userGroupEname", userGroupEname);

			// 注册的用户状态为异常，需要管理员开通才能使用
			inInfoRowMap.put("status", "-1");
			// Written as "-1", where insert writes "1".
			inInfoRowMap.put("isLocked", "-1");

			inInfoRowMap.put("recCreator", UserSession.getUser().getUsername());
			inInfoRowMap.put("recCreateTime", DateUtils.curDateTimeStr14());
			String accountExpireDays = PlatApplicationContext
					.getProperty("xservices.security.accountExpireDays");
			String pwdExpireDays = PlatApplicationContext
					.getProperty("xservices.security.pwdExpireDays");
			GregorianCalendar gc = new GregorianCalendar();
			gc.setTime(new Date());
			// No local catch here, so a missing or non-numeric expiry setting throws into the
			// outer catch and yields only the generic failure with the exception text in the
			// detail.
			gc.add(GregorianCalendar.DAY_OF_MONTH,
					Integer.parseInt(accountExpireDays));
			inInfoRowMap.put("accountExpireDate",
					DateUtils.toDateStr8(gc.getTime()));
			gc.setTime(new Date());
			gc.add(GregorianCalendar.DAY_OF_MONTH,
					Integer.parseInt(pwdExpireDays));
			inInfoRowMap.put("pwdExpireDate",
					DateUtils.toDateStr8(gc.getTime()));

			// 为默认参数赋值
			String archiveFlag = (String) inInfoRowMap.get("archiveFlag");
			if (null == archiveFlag || "".equals(archiveFlag)) {
				archiveFlag = "0";
				inInfoRowMap.put("archiveFlag", archiveFlag);
			}
			String sortIndex = (String) inInfoRowMap.get("sortIndex");
			// A blank or whitespace-only sortIndex is replaced with the Integer 0, not the string
			// "0".
			if (StringUtils.isBlank(sortIndex)) {
				inInfoRowMap.put("sortIndex", 0);
			}
			inInfoRowMap.put("userType", "USER");
			inInfoRowMap.put("recRevisor", " ");
			inInfoRowMap.put("recReviseTime", " ");
			inInfoRowMap.put("pwdReviseDate", " ");
			inInfoRowMap.put("pwdRevisor", " ");

			insertedUser = callAddUserService(inInfoRowMap);

			// 组织提示信息
			buffer.append("注册成功\n");
		} catch (Exception ex) {
			buffer.append("注册失败\n");
			inInfo.setStatus(-1);
			// The wrapped cause is preferred when there is one; its toString, with class name and
			// message, goes into the detail, while the main message stays generic.
			Throwable cause = ex.getCause() != null ? ex.getCause() : ex;
			detail.append(cause.toString());
			logger.error(cause.getMessage());
		}

		if (inInfo.getStatus() != -1) {
			inInfo.setStatus(1);
		}
		inInfo.setMsg(buffer.toString());
		inInfo.setDetailMsg(detail.toString());
		if (insertedUser.size() > 0) {
			eiBlock.setRows(insertedUser);
		}

		return inInfo;
	}

	/**
	 * 验证登录名是否存在
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public EiInfo checkLoginName(EiInfo inInfo) {
		int status = -1;
		String msg = "";
		// This runs outside the try, so a request without loginName throws rather than returning a
		// status.
		String loginName = inInfo.get("loginName").toString();
		Map map = new HashMap();
		map.put("loginName", loginName);
		List userList = null;
		try {
			// A failed query returns -1 with the exception message and skips the availability
			// message.
			userList = dao.query("XSUser.query", map);
		} catch (Exception e) {
			inInfo.setStatus(status);
			inInfo.setMsg(e.getMessage());
			return inInfo;
		}
		// Any matching row means the name is taken (-1); status becomes 1 only when none is found.
		if (userList != null && userList.size() > 0) {
			msg = "这个登录账号已存在，请重新填写";
		} else {
			msg = "可以使用这个登录账号";
			status = 1;
		}
		inInfo.setStatus(status);
		inInfo.setMsg(msg);
		return inInfo;
	}

	/**
	 * 获取用户组
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public EiInfo getUserGroupEname(EiInfo inInfo) {
		// When the caller sends its settings under "resultC" only, its attributes are copied into
		// a new "result" block so that super.query sees them.
		if (null == inInfo.getBlock("result")
				&& null != inInfo.getBlock("resultC")) {
			EiBlock inBlock = new EiBlock("result");
			inBlock.setAttr(inInfo.getBlock("resultC").getAttr());
			inInfo.setBlock(inBlock);
		}
		// Group rows are queried through XS02.query, which places them in the output's "result"
		// block.
		EiInfo outInfo = super.query(inInfo, "XS02.query", new XS02());
		EiBlock eiBlock = new EiBlock("resultC");
		// The rows are republished under "resultC", the name the caller sent.
		eiBlock.setRows(outInfo.getBlock("result").getRows());
		// When the request had "resultC", the attributes come from the request's "result" block,
		// possibly the one built above; otherwise they come from the query output.
		if (null != inInfo.getBlock("resultC")) {
			eiBlock.setAttr(inInfo.getBlock("result").getAttr());
		} else {
			eiBlock.setAttr(outInfo.getBlock("result").getAttr());
		}
		outInfo.setBlock(eiBlock);
		// Clears any message set by the query.
		outInfo.setMsg(StringUtils.EMPTY);

		return outInfo;
	}

	/**
	 * 验证密码是否符合密码规则
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public EiInfo checkPassword(EiInfo inInfo) {
		int status = -1;
		String msg = "";
		String password = (String) inInfo.get("password");

		// An empty tip array means the password passes (status 1); otherwise only the first tip is
		// returned, with status -1.
		String[] tips = PasswordChecker.checkPassword(password);
		if (tips.length == 0) {
			status = 1;
			msg = "该密码符合规则";
		} else {
			msg = tips[0];
		}

		inInfo.setStatus(status);
		inInfo.setMsg(msg);
		return inInfo;
	}
}
