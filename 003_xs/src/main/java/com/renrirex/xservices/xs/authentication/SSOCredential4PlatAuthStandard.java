/*
 * Standard sign-on credential: its check returns null, and its credential is an MD5 digest of the
 * current minute, formatted yyyyMMddHHmm, followed by the user name.
 */
package com.renrirex.xservices.xs.authentication;

import com.renrirex.iplat4j.core.security.sso.SSOCredentialBase;
import com.renrirex.iplat4j.core.util.DateUtils;
import com.renrirex.xservices.xs.util.MD5Util;

import java.util.Calendar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SSOCredential4PlatAuthStandard extends SSOCredentialBase {
	private static Logger logger = LogManager.getLogger(SSOCredential4PlatAuthStandard.class);	
	private static final String ACCESSTOKEN = "accessToken";
	private static final String APPCODE = "appcode";

	/**
	 * Ignores both arguments and returns null, so no expiry time is produced.
	 */
	public Calendar checkCredential(String accessToken, String appcode) {
		return null;
	}

	public String composeCredential(String user, String target) {
		Calendar now = Calendar.getInstance();
		String pattern = "yyyyMMddHHmm";
		String minuteStr = DateUtils.toDateStr(now.getTime(), pattern);
		return MD5Util.getMD5(minuteStr + user);
	}
}
