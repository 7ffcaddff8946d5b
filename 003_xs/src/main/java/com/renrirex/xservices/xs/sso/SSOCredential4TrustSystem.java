/*
 * Builds and checks signed single-sign-on tickets exchanged between systems, each in the form
 * minute:userid:SELF:TARGET:hexsignature. Composing signs the first four segments with the calling
 * system's private key using SHA1WithDSA and appends the hex-encoded signature. Checking rejects a
 * ticket by returning null if it does not have five segments, its minute falls outside the
 * inherited lifecycleFrom/lifecycleTo window, its target or user does not match, the source system
 * has no public key, or the signature fails. On success it returns the ticket time.
 * setKeyPairLocator must be called before either operation.
 */
package com.renrirex.xservices.xs.sso;

import com.renrirex.iplat4j.core.FrameworkInfo;
import com.renrirex.iplat4j.core.exception.PlatException;
import com.renrirex.iplat4j.core.log.Logger;
import com.renrirex.iplat4j.core.log.LoggerFactory;
import com.renrirex.iplat4j.core.security.sso.SSOCredentialBase;
import com.renrirex.xservices.xs.util.MD5Util;

import java.io.UnsupportedEncodingException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SSOCredential4TrustSystem extends SSOCredentialBase {
	private static Logger logger = LoggerFactory.getLogger(SSOCredential4TrustSystem.class);
	/** 凭据中的时间格式，精确到分钟 */
	private static SimpleDateFormat CRED_TIME_FORMAT = new SimpleDateFormat("yyyyMMddHHmm");

	/** 分隔凭据的各个段 */
	private static String CRED_SEPERATOR = ":";

	/** 计算数字签名的算法 */
	private static String signatureAlg = "SHA1WithDSA";

	/** 密钥管理器 */
	private SecretKeyPairLocator keyPairLocator;

	/**
	 * 组合、计算凭据信息。
	 * 
	 * @param userid
	 *            登录帐户
	 * @param target
	 *            目标系统
	 * @throws PlatException
	 */
	public String composeCredential(String userid, String target) {
		try {
			String self = FrameworkInfo.getProjectEname();
			// Both system names are upper-cased, and checkCredential upper-cases its own name too,
			// so the target comparison ignores case.
			return composeCredential(userid, self.toUpperCase(), target.toUpperCase());
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			// Failures are logged and rethrown as PlatException, including a null target or a
			// missing key.
			throw new PlatException(e);
		}
	}

	/**
	 * 检验应用系统之间提交的验证字符串，如果正确则通过校验。
	 * 
	 * @param cre
	 *            要检验的验证字符
	 * 
	 * @param userid
	 *            登录帐户(可选参数)
	 */
	public Calendar checkCredential(String cre, String userid) {

		try {
			String self = FrameworkInfo.getProjectEname();

			return checkCredential(cre, userid, self.toUpperCase());
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new PlatException(e);
		}
	}

	/**
	 * 组合、计算凭据信息。
	 * 
	 * @param userid
	 *            登录帐户
	 * @param self
	 *            本系统
	 * @param target
	 *            目标系统
	 */
	protected String composeCredential(String userid, String self, String target) throws Exception {
		// Tickets are signed with this system's own key, and the receiver looks up the matching
		// public key by the SELF segment.
		PrivateKey priKey = keyPairLocator.getPrivate(self);

		if (priKey == null) {
			throw new IllegalStateException("Can NOT find private key for " + self);
		}

		Calendar now = Calendar.getInstance();

		String minuteStr;
		synchronized (CRED_TIME_FORMAT) {
			minuteStr = CRED_TIME_FORMAT.format(now.getTime());
		}

		StringBuffer buffer = new StringBuffer();
		buffer.append(minuteStr).append(CRED_SEPERATOR).append(userid).append(CRED_SEPERATOR).append(self).append(CRED_SEPERATOR).append(target);

		Signature sig = Signature.getInstance(signatureAlg);
		sig.initSign(priKey);

		sig.update(getBytes(buffer.toString()));

		byte[] signature = sig.sign();
		// Hex text keeps the signature free of colons, and checkCredential reverses it with
		// decodeHex.
		String signatureStr = MD5Util.encodeHex(signature);

		buffer.append(CRED_SEPERATOR).append(signatureStr);

		return buffer.toString();
	}

	/**
	 * 判断时间是否在生命周期内。
	 * <pre>
	 * 规则是：票据时间在 当前时间+(from-1)分钟 和 当前时间+(to+1)分钟 之间。
	 * 票据时间在这个范围内时，函数返回true，否则函数返回false。
	 * </pre>
	 * 
	 * @param ticketCal
	 *            传入的时间
	 * @param from
	 *            相对当前时间的起始分钟偏移
	 * @param to
	 *            相对当前时间的结束分钟偏移
	 * @return <code>true</code> 在生命周期之内，<code>false</code>
	 *         生命周期已经结束。
	 * @throws Exception
	 */
	private static boolean inCredentialLifeCycle(Calendar ticketCal, int from, int to) throws Exception {
		// The window is widened by one minute on each side because ticket times are cut to the
		// minute. For example, from=-5 and to=5 accept times between now-6 and now+6 minutes, and
		// the boundaries themselves are accepted.
		Calendar lifeCycleStart = Calendar.getInstance();
		lifeCycleStart.add(Calendar.MINUTE, from - 1);

		Calendar lifeCycleEnd = Calendar.getInstance();
		lifeCycleEnd.add(Calendar.MINUTE, to + 1);

		if (ticketCal.before(lifeCycleStart) || ticketCal.after(lifeCycleEnd)) {
			return false;
		} else {
			return true;
		}
	}

	protected Calendar checkCredential(String cre, String user, String self) throws Exception {

		if (logger.isDebugEnabled()) {
			logger.debug("为用户[" + user + "]验证单点登录票据:" + cre);
		}

		// Trailing empty strings are dropped, so a ticket with an empty signature has four
		// segments and is rejected.
		String[] segments = cre.split(CRED_SEPERATOR);

		if (segments.length != 5) {
			if (logger.isDebugEnabled()) {
				logger.debug("票据应该是5段");
			}
			return null;
		}

		String ticketTime = segments[0];
		String ssoUser = segments[1];
		String srcSystem = segments[2];
		String targetSystem = segments[3];
		String signatureTxt = segments[4];

		// 1.先判断生命周期。
		Date ticketDate;
		synchronized (CRED_TIME_FORMAT) {
			// An unparsable time throws, and the public overload wraps the exception in
			// PlatException.
			ticketDate = CRED_TIME_FORMAT.parse(ticketTime);
		}
		Calendar ticketCal = Calendar.getInstance();
		ticketCal.setTime(ticketDate);

		if (!inCredentialLifeCycle(ticketCal, lifecycleFrom, lifecycleTo)) {
			if (logger.isDebugEnabled()) {
				logger.debug("票据的生命周期已经失效");
			}
			return null;
		}

		// 2.验证签名。
		// 2.1+++获取被签名的内容
		int lastSepIdx = cre.lastIndexOf(CRED_SEPERATOR);
		// The signed text is exactly the first four segments as received, so any change to them
		// fails verification.
		String signTarget = cre.substring(0, lastSepIdx);

		// 2.2 校验票据的目标系统和当前登录的用户信息是否匹配。
		if (!self.equals(targetSystem) || !ssoUser.equals(user)) {
			if (logger.isDebugEnabled()) {
				logger.debug("非法票据: 当前系统是[" + self + "], 当前用户是[" + user + "]");
			}
			return null;
		}

		// 2.3+++获取校验公钥
		PublicKey pubKey = keyPairLocator.getPublic(srcSystem);

		if (pubKey == null) {
			if (logger.isDebugEnabled()) {
				logger.debug("无法获取系统[" + srcSystem + "]的公钥");
			}
			return null;
		}

		// 2.4+++签名验证
		byte[] signature = MD5Util.decodeHex(signatureTxt);
		Signature sig = Signature.getInstance(signatureAlg);
		sig.initVerify(pubKey);

		// 2.5校验验证码
		sig.update(getBytes(signTarget));
		boolean ok = sig.verify(signature);

		if (!ok) {
			if (logger.isDebugEnabled()) {
				logger.debug("非法票据,未通过签名验证");
			}
			return null;
		}

		return ticketCal;
	}

	private final byte[] getBytes(String text) throws UnsupportedEncodingException {
		// Signer and verifier must hash identical bytes, so both sides encode the text as UTF-8.
		return text.getBytes("UTF8");
	}

	/**
	 * Without this, composing or checking a ticket fails with a NullPointerException.
	 */
	public void setKeyPairLocator(SecretKeyPairLocator keyPairLocator) {
		this.keyPairLocator = keyPairLocator;
	}

}
