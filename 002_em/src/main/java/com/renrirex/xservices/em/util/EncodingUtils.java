/*
 * Picks the message encoding from configuration.
 */
package com.renrirex.xservices.em.util;

import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;

public class EncodingUtils {

	public static final String ENCODING_UTF8 = "UTF-8";

	public static final String ENCODING_GBK = "GBK";

	public static String getConfigEncoding() {
		// GBK only when the property is exactly GBK. Any other value, or an unset property, gives
		// UTF-8.
		return ENCODING_GBK.equals(PlatApplicationContext.getProperty("xservices.message.encoding")) ? ENCODING_GBK : ENCODING_UTF8;
	}

}
