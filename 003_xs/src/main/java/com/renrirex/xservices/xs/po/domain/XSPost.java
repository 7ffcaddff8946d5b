/*
 * Post record that describes its thirteen columns as metadata and also holds their values in
 * fields of the same names. postId is the only primary key column. The constructor fills in the
 * metadata, so every instance carries it from creation.
 */
package com.renrirex.xservices.xs.po.domain;

import com.renrirex.iplat4j.core.data.DaoEPBase;
import com.renrirex.iplat4j.core.ei.EiColumn;

/**
 * 岗位
 */
public class XSPost extends DaoEPBase {
	private String postId;
	private String postEname;
	private String postCname;
	private String orgId;
	private String orgEname;
	private String postAttribute;
	private String postProfession;
	private String phoneNumber;
	private String recCreator;
	private String recCreateTime;
	private String recRevisor;
	private String recReviseTime;
	/**
	 * Starts as "0", so a new post carries an archive flag value without the field being set.
	 */
	private String archiveFlag = "0";

	public XSPost() {
		initMetaData();
	}

	public void initMetaData() {
		String[][] columns = {{"postId", "岗位编码"}, {"postEname", "岗位英文名"}, {"postCname", "岗位中文名"},
				{"orgId", "组织机构编码"}, {"orgEname", "组织机构英文名"}, {"postAttribute", "岗位性质"},
				{"postProfession", "专业"}, {"phoneNumber", "电话号码"}, {"recCreator", "创建人"},
				{"recCreateTime", "创建时间"}, {"recRevisor", "修改人"}, {"recReviseTime", "修改时间"},
				{"archiveFlag", "归档标记"}};
		for (String[] column : columns) {
			EiColumn eiColumn = new EiColumn(column[0]);
			eiColumn.setDescName(column[1]);
			eiColumn.setPrimaryKey("postId".equals(column[0]));
			eiMetadata.addMeta(eiColumn);
		}
	}

	public String getPostId() {
		return postId;
	}

	public void setPostId(String postId) {
		this.postId = postId;
	}

	public String getPostEname() {
		return postEname;
	}

	public String getPostCname() {
		return postCname;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getOrgEname() {
		return orgEname;
	}

	public void setOrgEname(String orgEname) {
		this.orgEname = orgEname;
	}

	public String getPostAttribute() {
		return postAttribute;
	}

	public String getPostProfession() {
		return postProfession;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getRecCreator() {
		return recCreator;
	}

	@Override
	public void setRecCreateTime(String recCreateTime) {
		this.recCreateTime = recCreateTime;
	}

	public String getRecRevisor() {
		return recRevisor;
	}

	public void setRecReviseTime(String recReviseTime) {
		this.recReviseTime = recReviseTime;
	}
}
