/*
 * Checks the token used by the password-recovery sign-on, and builds a per-minute digest
 * credential. checkCredential RSA-decrypts the token and splits it at a six-letter separator into
 * a BCrypt digest of the login name and a millisecond timestamp. It accepts the token only when
 * the digest matches the login name and the timestamp is younger than the configured number of
 * minutes. Success returns an expiry and records a trace; any failure logs a warning and throws
 * PlatException.
 */
package com.renrirex.xservices.xs.authentication;

import com.renrirex.iplat4j.core.exception.PlatException;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.log.xeye.PlatEye;
import com.renrirex.iplat4j.core.log.xeye.entity.XEyeEntity;
import com.renrirex.iplat4j.core.security.sso.SSOCredentialBase;
import com.renrirex.iplat4j.core.security.util.Crypto;
import com.renrirex.iplat4j.core.util.DateUtils;
import com.renrirex.xservices.xs.util.MD5Util;

import java.util.Calendar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

public class SSOCredential4PlatAuthChangePwd extends SSOCredentialBase {
	private static Logger logger = LogManager.getLogger(SSOCredential4PlatAuthChangePwd.class);	
	private static final String ACCESSTOKEN = "accessToken";
	private static BCryptPasswordEncoder encoder = new BCryptPasswordEncoder();
	/**
	 * Token lifetime in minutes, 5 by default; checkCredential replaces it with the timeout
	 * property when that property parses as a long.
	 */
	private static long PWDTIMEOUT = 5;

	public Calendar checkCredential(String accessToken, String loginName) {

		long time, curTime;
		String startTime = DateUtils.curDateMselStr17();
		XEyeEntity xEyeEntity = new XEyeEntity();
		xEyeEntity.setStartTime(startTime);
		xEyeEntity.setLogId("0300");//单点登录id
		xEyeEntity.setLogName("用户登录认证");
		String errorMsg = ""; 
		// 解密后的令牌由摘要、分隔串和时间戳组成，这里拼出分隔串
		char[] letter = new char[26];
		for (int i = 0; i < 26; i++) {
			letter[i] = (char)(65 + i);
		}
		String key = loginName;
		// The separator is six characters long, which is why the timestamp is read from six
		// characters past where the separator starts.
		String cre = (String.valueOf(letter[24]) + String.valueOf(letter[8])  //Y(24) + I(8)
				+ String.valueOf(letter[24])   + String.valueOf(letter[14])   //Y(24) + O(14)
				+ String.valueOf(letter[13])   + String.valueOf(letter[6])); // N(13) + G(6)
		// Turns spaces back into '+' so that a Base64-style token whose plus signs were decoded as
		// spaces can still be decrypted.
		accessToken = accessToken.replaceAll(" ", "+");
		String key1 = Crypto.decryptRSA(accessToken);
		if (key1 != null) {
			String pwd = key1.substring(0,key1.indexOf(cre)); // 登录名的BCrypt摘要
			time = Long.valueOf(key1.substring(key1.indexOf(cre) + 6)); // 生成的时间戳
			curTime = System.currentTimeMillis(); // 当前的时间戳
			if (PlatApplicationContext.getProperty("xservices.security.change.password.timeout") != null) { // PWDTIMEOUT
				try {
					PWDTIMEOUT = Long.valueOf(PlatApplicationContext.getProperty("xservices.security.change.password.timeout"));
				} catch (Exception e) {}
			}
			// With PWDTIMEOUT 5 the window is 60*5*1000 = 300000 ms, so a token made 299 s ago
			// passes and one made 300 s ago fails. A digest mismatch and an expired token both end
			// in the same timeout message.
			if (encoder.matches(key, pwd) && ((curTime - time) < (60 * PWDTIMEOUT * 1000L))) { // 匹配成功&&未超过时间
				// 设置效期5分钟；
				Calendar cal = Calendar.getInstance();
				// The returned expiry is always five minutes ahead, whatever PWDTIMEOUT is.
				cal.add(Calendar.MINUTE, 5);
				xEyeEntity.setInvokeInfo(loginName + " 在" + DateUtils.curDateStr("yyyy-MM-dd HH:mm:ss") + "登录了系统."
						+ "认证方式是：" + "找回密码统一认证［PlatAuthChangePwd］");
				xEyeEntity.setStatus("status");
				xEyeEntity.setUserId(loginName);
				PlatEye.linkTrace(xEyeEntity);
				return cal;
			} else {
				errorMsg = "当前用户:[" + loginName + "]，生成的密钥已超时，请至首页点击找回密码重新生成!";
				xEyeEntity.setErrorMsg(errorMsg);
				xEyeEntity.setErrorMsg(errorMsg);
				logger.warn(errorMsg);
				throw new PlatException(errorMsg);
			}
		} else {
			errorMsg = "当前用户:[" + loginName + "]，生成的密钥未通过认证，请通过找回密码重新生成!";
			xEyeEntity.setErrorMsg(errorMsg);
			xEyeEntity.setErrorMsg(errorMsg);
			logger.warn(errorMsg);
			 throw new PlatException(errorMsg);
		}    	
	}

	public String composeCredential(String user, String target) {
		Calendar now = Calendar.getInstance();
		String pattern = "yyyyMMddHHmm";
		String minuteStr = DateUtils.toDateStr(now.getTime(), pattern);
		// Hashes the current time to the minute (yyyyMMddHHmm) followed by the user, so two calls
		// for the same user within one minute give the same value; target plays no part in the
		// result.
		return MD5Util.getMD5(minuteStr + user);
	}
}
