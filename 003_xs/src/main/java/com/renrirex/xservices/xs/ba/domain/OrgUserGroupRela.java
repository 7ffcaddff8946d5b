/*
 * Links one organization to one user group by their two ids and records who created the link and
 * when. All values are kept in plain fields with getters and setters.
 */
package com.renrirex.xservices.xs.ba.domain;

import com.renrirex.iplat4j.core.data.DaoEPBase;

/**
 * 组织机构与用户组的关联
 */
public class OrgUserGroupRela extends DaoEPBase {
	private String orgId;
	private String userGroupId;
	private String recCreator;
	private String recCreateTime;

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getUserGroupId() {
		return userGroupId;
	}

	public void setUserGroupId(String userGroupId) {
		this.userGroupId = userGroupId;
	}

	public String getRecCreator() {
		return recCreator;
	}

	public void setRecCreator(String recCreator) {
		this.recCreator = recCreator;
	}

	public String getRecCreateTime() {
		return recCreateTime;
	}

	public void setRecCreateTime(String recCreateTime) {
		this.recCreateTime = recCreateTime;
	}
}
