/*
 * Describes an extension record that ties a user to one attribute value: extId is the key, userId
 * refers to the user, and fieldId with value hold a name-value pair. Construction runs
 * initMetaData, which adds each EiColumn to the inherited eiMetadata in the order written.
 */
package com.renrirex.xservices.xs.domain;

import com.renrirex.iplat4j.core.data.DaoEPBase;
import com.renrirex.iplat4j.core.ei.EiColumn;

public class XS0101 extends DaoEPBase{
	public XS0101() {
    	initMetaData();
    }
    public void initMetaData(){
    	EiColumn eiColumn=null;
    	
    	
    	// ID
		eiColumn = new EiColumn("extId");
    	eiColumn.setDescName("ID");
    	eiColumn.setMaxLength(32);
    	eiColumn.setNullable(true);
    	// Only extId carries the primary key flag; userId and fieldId carry no key flag.
    	eiColumn.setPrimaryKey(true);
		eiMetadata.addMeta(eiColumn);
		
		//'用户ID'
    	eiColumn = new EiColumn("userId");
    	eiColumn.setDescName("用户ID");
    	// From userId onward, no column calls setNullable, unlike extId, which is set nullable.
    	eiColumn.setMaxLength(32);
		eiMetadata.addMeta(eiColumn);
		
		//'属性ID'
    	eiColumn = new EiColumn("fieldId");
    	eiColumn.setDescName("属性ID");
    	eiColumn.setMaxLength(128);
		eiMetadata.addMeta(eiColumn);
		
		//'属性值'
    	eiColumn = new EiColumn("value");
    	eiColumn.setDescName("属性值");
    	eiColumn.setMaxLength(128);
		eiMetadata.addMeta(eiColumn);
    	
    	//'创建人'
    	eiColumn = new EiColumn("recCreator");
    	eiColumn.setDescName("创建人");
    	eiColumn.setMaxLength(32);
		eiMetadata.addMeta(eiColumn);
		
    	//'创建时间'
    	eiColumn = new EiColumn("recCreateTime");
    	eiColumn.setDescName("创建时间");
    	eiColumn.setMaxLength(14);
		eiMetadata.addMeta(eiColumn);
		
    	//'修改人'
    	eiColumn = new EiColumn("recRevisor");
    	eiColumn.setDescName("修改人");
    	eiColumn.setMaxLength(32);
		eiMetadata.addMeta(eiColumn);
		
    	//'修改时间'
    	eiColumn = new EiColumn("recReviseTime");
    	eiColumn.setDescName("修改时间");
    	eiColumn.setMaxLength(14);
		eiMetadata.addMeta(eiColumn);
		
    	//'归档标记'
    	eiColumn = new EiColumn("archiveFlag");
    	eiColumn.setDescName("归档标记");
    	eiColumn.setMaxLength(1);
		eiMetadata.addMeta(eiColumn);
    	
    }
    
}
