/*
 * Holds a resource's ID, English name and Chinese name, and converts them to and from a map keyed
 * by the same names. The constructor registers metadata for the three columns, and toMap reads
 * that metadata back to format each value. fromMap overwrites a field only when the map supplies a
 * non-empty value.
 */
package com.renrirex.xservices.xs.ba.domain;

import com.renrirex.iplat4j.core.data.DaoEPBase;
import com.renrirex.iplat4j.core.ei.EiColumn;
import com.renrirex.iplat4j.core.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class Resource extends DaoEPBase {
   
   // resource对象ID  

   private String objectId = "";   //varchar
   
   // resource对象英文名  

   private String resourceEname = "";   //varchar
   
   // resource对象中文名 

   private String resourceCname = "";   //varchar
      
   /**
    * Each column gets a field length of 256. toMap looks these entries up by name, so the column
    * names must match the map keys.
    */
   public void initMetaData(){
      
      EiColumn eiColumn = new EiColumn("objectId");
      eiColumn.setFieldLength(256);
      eiColumn.setDescName("资源id");
      eiMetadata.addMeta(eiColumn);
      
      eiColumn = new EiColumn("resourceEname");
      eiColumn.setFieldLength(256);
      eiColumn.setDescName("资源英文名");
      eiMetadata.addMeta(eiColumn);
      
      eiColumn = new EiColumn("resourceCname");
      eiColumn.setFieldLength(256);
      eiColumn.setDescName("资源中文名");
      eiMetadata.addMeta(eiColumn);
   }
   
   public Resource() {
     // Metadata must exist before toMap runs, since toMap reads each column's entry.
     initMetaData();
  }
   
public String getObjectId() {
    return objectId;
}

public void setObjectId(String objectId) {
    this.objectId = objectId;
}

public String getResourceEname() {
    return resourceEname;
}

public void setResourceEname(String resourceEname) {
    this.resourceEname = resourceEname;
}

public String getResourceCname() {
    return resourceCname;
}

public void setResourceCname(String resourceCname) {
    this.resourceCname = resourceCname;
}

/**
 * For example, a map with objectId "R1" and an empty resourceEname sets objectId to R1 and leaves
 * resourceEname as it was.
 */
public void fromMap(Map map) {
    setObjectId(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("objectId")), objectId));
    setResourceEname(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("resourceEname")), resourceEname));
    setResourceCname(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("resourceCname")), resourceCname));
}

public Map toMap() {
    Map map = new HashMap();
    map.put("objectId", StringUtils.toString(objectId, eiMetadata.getMeta("objectId")));
    map.put("resourceEname", StringUtils.toString(resourceEname, eiMetadata.getMeta("resourceEname")));
    map.put("resourceCname", StringUtils.toString(resourceCname, eiMetadata.getMeta("resourceCname")));
    return map;
}
   
}
