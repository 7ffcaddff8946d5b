/*
 * Takes POST requests at /receiveMessageCharset/{charset} and passes them to the inherited
 * receiveMessageByEncoding with the charset named in the path. An unsupported name falls back to
 * the configured encoding. An IOException becomes a text error reply with header returnCode 2998.
 */
package com.renrirex.xservices.em.controller;

import com.renrirex.iplat4j.core.log.Logger;
import com.renrirex.iplat4j.core.log.LoggerFactory;
import com.renrirex.xservices.em.servlet.ReceiveMessageDispatcher;
import com.renrirex.xservices.em.util.EncodingUtils;

import java.io.IOException;
import java.nio.charset.Charset;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/receiveMessageCharset/")
public class RestCharsetController extends ReceiveMessageDispatcher{
	
	Logger logger = LoggerFactory.getLogger(RestCharsetController.class);
	
	
	@RequestMapping(value = "/{charset}", method = RequestMethod.POST)
	public void receieveMessage(@PathVariable("charset") String charset, HttpServletRequest req,HttpServletResponse resp) throws IOException {
		// Charset.isSupported checks the name against the JVM's charsets and aliases, so a path
		// such as /receiveMessageCharset/XYZ goes on with the configured encoding.
		if(!Charset.isSupported(charset)){//若编码不支持则默认为配置编码
			charset = EncodingUtils.getConfigEncoding();
		}
		try {
			receiveMessageByEncoding(req, resp, charset);
		}catch(IOException e){
			// Must run before getWriter, which fixes the writer's encoding when it is created.
			resp.setCharacterEncoding(charset);//设置响应编码，防止错误信息出现中文乱码
			resp.setHeader("returnCode", "2998");
			resp.getWriter().write("Error! Reason:"+e.getMessage());
			logger.error(e);
		}
	}
	
}
