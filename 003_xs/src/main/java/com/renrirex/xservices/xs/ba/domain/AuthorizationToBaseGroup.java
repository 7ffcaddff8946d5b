/*
 * Declares the column metadata for a record that grants an authorization subject one operation
 * type on an authorization object. The constructor fills the metadata at once, so every instance
 * carries the full column list. No fields or accessors are declared here; the class only describes
 * its columns.
 */
package com.renrirex.xservices.xs.ba.domain;

import com.renrirex.iplat4j.core.data.DaoEPBase;
import com.renrirex.iplat4j.core.ei.EiColumn;

public class AuthorizationToBaseGroup extends DaoEPBase {

  public AuthorizationToBaseGroup() {
    initMetaData();
  }


  /**
   * Adds sixteen columns in a fixed order. subjectId, objectId and operationType are marked as
   * primary key, so a row is identified by subject, object and operation together. For example,
   * one subject granted two operations on the same object gives two rows.
   */
  public void initMetaData() {

    // 授权主体ID
    EiColumn eiColumn = new EiColumn("subjectId");
    eiColumn.setDescName("授权主体ID");
    eiColumn.setMaxLength(32);
    eiColumn.setNullable(true);
    eiColumn.setPrimaryKey(true);
    eiMetadata.addMeta(eiColumn);

    // 授权主体名称
    eiColumn = new EiColumn("subjectName");
    eiColumn.setDescName("授权主体名称");
    eiColumn.setMaxLength(32);
    eiColumn.setNullable(true);
    eiMetadata.addMeta(eiColumn);

    // 授权主体类别
    eiColumn = new EiColumn("subjectType");
    eiColumn.setDescName("授权主体类别");
    eiColumn.setMaxLength(16);
    // The subject type is declared non-nullable, while the subject ID and name are declared
    // nullable.
    eiColumn.setNullable(false);
    eiMetadata.addMeta(eiColumn);

    // 授权主体类别中文名
    eiColumn = new EiColumn("subjectTypeName");
    eiColumn.setDescName("授权主体类别中文名");
    eiColumn.setMaxLength(32);
    eiMetadata.addMeta(eiColumn);

    // 授权客体类别中文名
    eiColumn = new EiColumn("objectTypeName");
    eiColumn.setDescName("授权客体类别中文名");
    eiColumn.setMaxLength(32);
    eiMetadata.addMeta(eiColumn);

    // 授权客体ID
    eiColumn = new EiColumn("objectId");
    eiColumn.setDescName("授权客体ID");
    eiColumn.setMaxLength(32);
    // Object ID and object type are declared non-nullable, matching their role in identifying what
    // is granted.
    eiColumn.setNullable(false);
    eiColumn.setPrimaryKey(true);
    eiMetadata.addMeta(eiColumn);

    // 授权客体名称
    eiColumn = new EiColumn("objectName");
    eiColumn.setDescName("授权客体名称");
    eiColumn.setMaxLength(32);
    eiColumn.setNullable(true);
    eiMetadata.addMeta(eiColumn);

    // 授权客体英文名
    eiColumn = new EiColumn("objectEname");
    eiColumn.setDescName("授权客体英文名");
    eiColumn.setMaxLength(32);
    eiColumn.setNullable(true);
    eiMetadata.addMeta(eiColumn);

    // 授权客体类别
    eiColumn = new EiColumn("objectType");
    eiColumn.setDescName("授权客体类别");
    eiColumn.setMaxLength(16);
    eiColumn.setNullable(false);
    eiMetadata.addMeta(eiColumn);

    // 操作类型
    eiColumn = new EiColumn("operationType");
    eiColumn.setDescName("操作类型");
    eiColumn.setMaxLength(32);
    eiColumn.setNullable(false);
    // Operation type is the third key column and is required; its length limit is 32, the same as
    // the ID columns.
    eiColumn.setPrimaryKey(true);
    eiMetadata.addMeta(eiColumn);

    // 排序
    eiColumn = new EiColumn("sortIndex");
    eiColumn.setDescName("排序");
    eiColumn.setNullable(true);
    // Sort order is limited to 11 characters, the only length here that is not 1, 14, 16 or 32.
    eiColumn.setMaxLength(11);
    eiMetadata.addMeta(eiColumn);


    // 创建人
    eiColumn = new EiColumn("recCreator");
    eiColumn.setDescName("创建人");
    eiColumn.setMaxLength(32);
    eiColumn.setNullable(true);
    eiMetadata.addMeta(eiColumn);

    // 创建时间
    eiColumn = new EiColumn("recCreateTime");
    // Creation and revision times are each limited to 14 characters.
    eiColumn.setDescName("创建时间");
    eiColumn.setMaxLength(14);
    eiMetadata.addMeta(eiColumn);

    // 修改人
    eiColumn = new EiColumn("recRevisor");
    eiColumn.setDescName("修改人");
    eiColumn.setMaxLength(32);
    eiMetadata.addMeta(eiColumn);

    // 修改时间
    eiColumn = new EiColumn("recReviseTime");
    eiColumn.setDescName("修改时间");
    eiColumn.setMaxLength(14);
    eiMetadata.addMeta(eiColumn);

    // 归档标记
    eiColumn = new EiColumn("archiveFlag");
    // The archive flag holds a single character.
    eiColumn.setDescName("归档标记");
    eiColumn.setMaxLength(1);
    eiMetadata.addMeta(eiColumn);

  }
}
