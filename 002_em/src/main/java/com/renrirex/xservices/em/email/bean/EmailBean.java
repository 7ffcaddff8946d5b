/*
 * Mutable holder for one outgoing mail. Recipients and attachment paths collect through the add
 * methods into lists that are created once. The getters hand out those same lists, so a caller
 * that changes a returned list changes the bean.
 */
package com.renrirex.xservices.em.email.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 一封邮件: 收件人、主题、正文和附件(绝对路径)
 */
public class EmailBean {

	private final List<String> to = new ArrayList<>();
	private final List<String> attachFiles = new ArrayList<>();
	private String subject;
	private String msg;

	public void addTo(String email) {
		to.add(email);
	}

	public List<String> getTo() {
		return to;
	}

	public void addAttachFile(String path) {
		attachFiles.add(path);
	}

	public List<String> getAttachFiles() {
		return attachFiles;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
