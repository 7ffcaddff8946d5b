/*
 * Builds and sends a multipart mail through JavaMail, reading the SMTP host, port, sender,
 * username and password from platform properties on every call rather than caching them. One
 * shared instance is exposed; it holds no fields, so each send builds its own session and message.
 */
package com.renrirex.xservices.em.email;

import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.xservices.em.email.bean.EmailBean;

import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeMessage;

/**
 * 邮件发送: 经设置 xservices.mail.host/port/from/username/password 的 SMTP 服务器发出
 */
public class EmailSendCenter {

	private static final EmailSendCenter INSTANCE = new EmailSendCenter();

	public static EmailSendCenter getInstance() {
		return INSTANCE;
	}

	/** 发送邮件, 成功返回 "success", 否则返回失败原因 */
	public String sendEmail(EmailBean bean) {
		Properties props = new Properties();
		props.put("mail.smtp.host", String.valueOf(PlatApplicationContext.getProperty("xservices.mail.host")));
		props.put("mail.smtp.port", String.valueOf(PlatApplicationContext.getProperty("xservices.mail.port")));
		String username = PlatApplicationContext.getProperty("xservices.mail.username");
		// SMTP auth is turned on only when a username is configured; an empty or missing one sets
		// it to "false".
		props.put("mail.smtp.auth", String.valueOf(username != null && !username.isEmpty()));
		try {
			MimeMessage message = new MimeMessage(Session.getInstance(props));
			message.setFrom(new InternetAddress(PlatApplicationContext.getProperty("xservices.mail.from")));
			for (String to : bean.getTo()) {
				message.addRecipient(Message.RecipientType.TO, new InternetAddress(to));
			}
			message.setSubject(bean.getSubject(), "UTF-8");
			// The text part is added first, followed by one part for each attachment path.
			MimeMultipart content = new MimeMultipart();
			MimeBodyPart text = new MimeBodyPart();
			text.setText(bean.getMsg(), "UTF-8");
			content.addBodyPart(text);
			for (String path : bean.getAttachFiles()) {
				MimeBodyPart file = new MimeBodyPart();
				FileDataSource source = new FileDataSource(path);
				file.setDataHandler(new DataHandler(source));
				// The attachment is named by the last element of its path, so "/tmp/a/report.pdf"
				// arrives as "report.pdf".
				file.setFileName(source.getName());
				content.addBodyPart(file);
			}
			message.setContent(content);
			Transport.send(message, username, PlatApplicationContext.getProperty("xservices.mail.password"));
			return "success";
		} catch (MessagingException e) {
			return e.toString();
		}
	}
}
