/*
 * Builds the column description of a user account record: each XS01 instance fills the inherited
 * eiMetadata with one EiColumn per field. The fields run from login details and contact data to
 * expiry dates, lock state and audit stamps. The constructor runs initMetaData, so the metadata is
 * complete as soon as the object exists, and the class holds no other state. Columns are
 * registered in the order written, each with a description name, a maximum length and, for some,
 * key, nullability, alignment, visibility or width settings.
 */
package com.renrirex.xservices.xs.domain;

import com.renrirex.iplat4j.core.data.DaoEPBase;
import com.renrirex.iplat4j.core.ei.EiColumn;

public class XS01 extends DaoEPBase{
	/**
	 * Filling the metadata here means callers never call initMetaData themselves; calling it again
	 * on the same instance would pass each column to addMeta a second time.
	 */
	public XS01() {
    	initMetaData();
    }
    public void initMetaData(){
    	// One variable is reused for every column, so each block must assign a fresh EiColumn
    	// before its setters; otherwise the setters would change the column already handed to
    	// addMeta.
    	EiColumn eiColumn=null;
    	
    	// 用户ID
		eiColumn = new EiColumn("userId");
    	eiColumn.setDescName("用户ID");
    	eiColumn.setMaxLength(32);
    	eiColumn.setNullable(true);
    	// userId and loginName are the only columns here that set an alignment, and both use
    	// right.
    	eiColumn.setAlign("right");
    	// userId and loginName are the two columns set invisible; no other column here makes a
    	// visibility call.
    	eiColumn.setVisible(false);
    	// userId is the only column in this class marked as primary key.
    	eiColumn.setPrimaryKey(true);
		eiMetadata.addMeta(eiColumn);
    	
    	//'登陆账号'
    	eiColumn = new EiColumn("loginName");
    	eiColumn.setDescName("登录账号");
    	eiColumn.setMaxLength(64);
    	// loginName is the only column here set to not nullable; every other column in this method
    	// calls setNullable(true).
    	eiColumn.setNullable(false);
    	eiColumn.setAlign("right");
    	eiColumn.setVisible(false);
    	eiMetadata.addMeta(eiColumn);
    	
		//'登录密码'
    	eiColumn = new EiColumn("password");
    	eiColumn.setDescName("登录密码");
    	eiColumn.setMaxLength(255);
    	// password is the only column given a display width, 150, besides its maximum length of
    	// 255.
    	eiColumn.setWidth(150);
    	eiColumn.setNullable(true);
		eiMetadata.addMeta(eiColumn);
    	
    	//'状态'
    	eiColumn = new EiColumn("status");
    	eiColumn.setDescName("账号状态");
    	eiColumn.setMaxLength(16);
    	eiColumn.setNullable(true);
		eiMetadata.addMeta(eiColumn);
    	
    	//'人员姓名'
    	eiColumn = new EiColumn("userName");
    	eiColumn.setDescName("用户姓名");
    	eiColumn.setMaxLength(128);
    	eiColumn.setNullable(true);
		eiMetadata.addMeta(eiColumn);
		
    	//'管辖组'
    	eiColumn = new EiColumn("userGroupEname");
    	eiColumn.setDescName("管辖组");
    	eiColumn.setMaxLength(32);
    	eiColumn.setNullable(true);
		eiMetadata.addMeta(eiColumn);
		
    	//'性别'
    	eiColumn = new EiColumn("gender");
    	eiColumn.setDescName("性别");
    	eiColumn.setMaxLength(2);
    	eiColumn.setNullable(true);
		eiMetadata.addMeta(eiColumn);
		
    	//'手机'
    	eiColumn = new EiColumn("mobile");
    	eiColumn.setDescName("手机");
    	eiColumn.setMaxLength(32);
    	eiColumn.setNullable(true);
		eiMetadata.addMeta(eiColumn);
		
		//'邮箱'
    	eiColumn = new EiColumn("email");
    	eiColumn.setDescName("邮箱");
    	eiColumn.setMaxLength(32);
    	eiColumn.setNullable(true);
		eiMetadata.addMeta(eiColumn);
		
		//'用户类别'
    	eiColumn = new EiColumn("userType");
    	eiColumn.setDescName("用户类别");
    	eiColumn.setMaxLength(16);
    	eiColumn.setNullable(true);
		eiMetadata.addMeta(eiColumn);
		
		//'账号过期时间'
    	eiColumn = new EiColumn("accountExpireDate");
    	eiColumn.setDescName("账号过期时间");
    	// Both expiry columns allow at most 14 characters, the same limit as the creation and
    	// revision time columns.
    	eiColumn.setMaxLength(14);
    	eiColumn.setNullable(true);
		eiMetadata.addMeta(eiColumn);
		
    	//'密码过期时间'
    	eiColumn = new EiColumn("pwdExpireDate");
    	eiColumn.setDescName("密码过期时间");
    	eiColumn.setMaxLength(14);
    	eiColumn.setNullable(true);
		eiMetadata.addMeta(eiColumn);
		
    	//'是否锁定'
    	eiColumn = new EiColumn("isLocked");
    	eiColumn.setDescName("是否锁定");
    	eiColumn.setMaxLength(1);
    	eiColumn.setNullable(true);
		eiMetadata.addMeta(eiColumn);
		
    	//'创建人'
    	eiColumn = new EiColumn("recCreator");
    	// The four rec* columns and archiveFlag form an audit set that every record class in this
    	// package repeats under the same names. The one exception is XS0301, which uses recFlag in
    	// place of archiveFlag.
    	eiColumn.setDescName("创建人");
    	eiColumn.setMaxLength(32);
    	eiColumn.setNullable(true);
		eiMetadata.addMeta(eiColumn);
		
    	//'创建时间'
    	eiColumn = new EiColumn("recCreateTime");
    	eiColumn.setDescName("创建时间");
    	eiColumn.setMaxLength(14);
    	eiColumn.setNullable(true);
		eiMetadata.addMeta(eiColumn);
		
    	//'修改人'
    	eiColumn = new EiColumn("recRevisor");
    	eiColumn.setDescName("修改人");
    	eiColumn.setMaxLength(32);
    	eiColumn.setNullable(true);
		eiMetadata.addMeta(eiColumn);
		
    	//'修改时间'
    	eiColumn = new EiColumn("recReviseTime");
    	eiColumn.setDescName("修改时间");
    	eiColumn.setMaxLength(14);
    	eiColumn.setNullable(true);
		eiMetadata.addMeta(eiColumn);
		
    	//'密码修改时间'
    	eiColumn = new EiColumn("pwdReviseDate");
    	eiColumn.setDescName("密码修改时间");
    	eiColumn.setMaxLength(128);
    	eiColumn.setNullable(true);
		eiMetadata.addMeta(eiColumn);
		
    	//'密码修改人'
    	eiColumn = new EiColumn("pwdRevisor");
    	eiColumn.setDescName("密码修改人");
    	eiColumn.setMaxLength(32);
    	eiColumn.setNullable(true);
		eiMetadata.addMeta(eiColumn);
		
    	//'归档标记'
    	eiColumn = new EiColumn("archiveFlag");
    	eiColumn.setDescName("归档标记");
    	eiColumn.setMaxLength(1);
    	eiColumn.setNullable(true);
		eiMetadata.addMeta(eiColumn);
    	
    }
    
}
