/*
 * Maintains EMTeleMetadata rows and can generate them from a domain class. query, insert, update
 * and delete each pass the matching named EMTeleMetadata statement to the ServiceBase helpers, and
 * initLoad reuses query. submitGenerate loads a DaoEPBase subclass named in the first details row
 * and writes one EMTeleMetadata row for each column in that class's eiMetadata. Each row's
 * fieldSortId comes from the column's position in the metadata name list.
 */
package com.renrirex.xservices.em.service;

import com.renrirex.iplat4j.core.data.DaoEPBase;
import com.renrirex.iplat4j.core.ei.EiBlockMeta;
import com.renrirex.iplat4j.core.ei.EiColumn;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.resource.I18nMessages;
import com.renrirex.iplat4j.core.service.impl.ServiceBase;
import com.renrirex.xservices.em.domain.EMTeleMetadata;

public class ServiceEM0110 extends ServiceBase {

	/**
	 * Delegates to query, so the initial load returns the same rows a query would.
	 */
	public EiInfo initLoad(EiInfo inInfo) {
		return query(inInfo);
	}

	public EiInfo query(EiInfo inInfo) {
		return super.query(inInfo, "EMTeleMetadata.query", new EMTeleMetadata());
	}

	/**
	 * insert
	 * 
	 * @param inInfo
	 *            EiInfo
	 * @return EiInfo
	 */
	public EiInfo insert(EiInfo inInfo) {
		return super.insert(inInfo, "EMTeleMetadata.insert");
	}

	/**
	 * update
	 * 
	 * @param inInfo
	 *            EiInfo
	 * @return EiInfo
	 */
	public EiInfo update(EiInfo inInfo) {
		return super.update(inInfo, "EMTeleMetadata.update");
	}
	
	/**
	 * delete
	 * 
	 * @param inInfo
	 *            EiInfo
	 * @return EiInfo
	 */
	public EiInfo delete(EiInfo inInfo) {
		return super.delete(inInfo, "EMTeleMetadata.delete");
	}
	
	/**
	 * submit Generate Meta Data
	 * 
	 * @param inInfo
	 *            EiInfo
	 * @return EiInfo
	 */
	public EiInfo submitGenerate(EiInfo inInfo) {
		// Only row 0 of the details block is read, so any later rows are ignored.
		String eventId = inInfo.getString("details-0-eventId");
		String eventDesc = inInfo.getString("details-0-eventDesc");
		String className = inInfo.getString("details-0-domainClassName");
		DaoEPBase domain = null;
		
		try {
			// Passing false skips the class's static initialisers, and asSubclass throws
			// ClassCastException when the class is not a DaoEPBase.
			Class domainClass = Class.forName(className, false, ServiceEM0110.class.getClassLoader())
					.asSubclass(DaoEPBase.class);
			Object object = domainClass.newInstance();
			domain = (DaoEPBase) object;
		} catch (Exception e) {
			 // Any failure here (class not found, wrong type, or no accessible no-argument
			 // constructor) returns status -1 with a message and inserts nothing.
			 inInfo.setStatus(-1);
			 inInfo.setMsg("Domain类名填写不正确!请检查!");
			return inInfo;
		}
		// One bean is reused, and each pass overwrites every field before the insert, so each row
		// carries only the current column's values.
		EMTeleMetadata emTeleMetadata = new EMTeleMetadata();
		EiBlockMeta meta = domain.eiMetadata;
		
		int i = 0;
		// getMetaNames gives comma-joined column names, and a column's index becomes fieldSortId
		// starting at 0, while importBean in ServiceEM0111 starts at 1.
		String[] metaArray = meta.getMetaNames().split(",");
		for (; i < meta.getMetaCount(); i++) { 
			EiColumn eiColumn = meta.getMeta(metaArray[i]);
			emTeleMetadata.setEventId(eventId);
			emTeleMetadata.setFieldEname(eiColumn.getEname());
			emTeleMetadata.setFieldScaleLength(eiColumn.getScaleLength());
			emTeleMetadata.setFieldLength(eiColumn.getFieldLength());
			emTeleMetadata.setFieldType(eiColumn.getType());
			emTeleMetadata.setFieldSortId(i);
			emTeleMetadata.setFieldCname(eiColumn.getCname());
			emTeleMetadata.setDescription(eventDesc);
			dao.insert("EMTeleMetadata.insert", emTeleMetadata);
		}
		// After the loop, i equals getMetaCount, so the message reports the number of rows
		// inserted; for example, 5 columns give 5.
		inInfo.setMsgByKey("ep.1000", new String[]{String.valueOf(i),I18nMessages.getText("label.insert", "新增")});
		return inInfo;
	}
}
