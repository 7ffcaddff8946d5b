/*
 * Looks up the message configuration row for an eventId through a cache and uses its service ids
 * to route a message to a conversion service. getTeleConfig writes the row count and first row
 * into the caller's EiInfo. getServiceIdByType reads those keys back from the same object and adds
 * the chosen service id. transEiInfo and transTele call it, then invoke the converter through
 * XServiceManager only when an id was found, otherwise returning the input.
 */
package com.renrirex.xservices.em.service;

import com.renrirex.iplat4j.core.cache.CacheManager;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.service.impl.ServiceBase;
import com.renrirex.iplat4j.core.service.soa.XServiceManager;
import com.renrirex.iplat4j.core.util.StringUtils;
import com.renrirex.xservices.em.domain.EMTeleConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于获取电文配置表数据
 */
public class ServiceEMTeleConigUtil extends ServiceBase {

	/**
	 * getTeleConfig writes results under these keys and getServiceIdByType reads them back from
	 * the same EiInfo, so both methods depend on matching names.
	 */
	private final String RESULT_COUNT = "resultCount";
	private final String TELE_CONFIG = "EMTeleConfig";
	private final String TRANS_TELE_SERVICE_ID = "transTeleServiceId";
	private final String TRANS_EIINFO_SERVICE_ID = "transEiInfoServiceId";
	/**
	 * The cache name holding config lists, with entries keyed by eventId inside it.
	 */
	private final String TELE_CONFIG_CACHE_KEY = "xservices:em:teleConfigCache";
	private final String MESSAGE_BODY = "messageBody";

	/**
	 * 查询电文配置表
	 * 
	 * <p>
	 * 支持使用缓存以提高性能
	 * 
	 * @param inInfo 输入参数信息，包含事件ID
	 * @return 返回电文配置信息，包括结果数量和是否查询到数据
	 */
	public EiInfo getTeleConfig(EiInfo inInfo) {
		String eventId = inInfo.getString(EiConstant.eventId);
		// The dao query runs only through this CacheManager loader for the given eventId.
		List<EMTeleConfig> result = (List<EMTeleConfig>) CacheManager.getCacheValue(TELE_CONFIG_CACHE_KEY, eventId,
				() -> getEmTeleConfigs(eventId));
		inInfo.set(RESULT_COUNT, result.size());
		if (result.isEmpty()) {
			inInfo.setMsg("电文[" + eventId + "]没有查询到电文配置!");
		} else {
			// When several rows match, only the first is exposed as its map.
			inInfo.set(TELE_CONFIG, result.get(0).toMap());
		}
		return inInfo;
	}

	/**
	 * 获取EMTeleConfig数据
	 * 
	 * @param eventId 事件ID
	 * @return 返回EMTeleConfig列表
	 */
	private List<EMTeleConfig> getEmTeleConfigs(String eventId) {
		Map param = new HashMap();
		param.put(EiConstant.eventId, eventId);
		return (List<EMTeleConfig>) dao.query("EMTeleConfig.query", param);
	}

	/**
	 * 获取电文转换服务id
	 * 
	 * @param inInfo 输入的信息对象，包含事件id等信息
	 * @return 返回包含电文转换服务id的信息对象
	 */
	public EiInfo getTransTeleServiceId(EiInfo inInfo) {
		return getServiceIdByType(inInfo, TRANS_TELE_SERVICE_ID);
	}

	/**
	 * 获取Trans EiInfo服务ID
	 * 
	 * @param inInfo 输入的EiInfo信息
	 * @return 返回获取到的EiInfo信息
	 */
	public EiInfo getTransEiInfoServiceId(EiInfo inInfo) {
		return getServiceIdByType(inInfo, TRANS_EIINFO_SERVICE_ID);
	}

	/**
	 * 根据类型从EiInfo中获取相应的服务ID
	 * 
	 * @param inInfo EiInfo对象，包含输入信息
	 * @param type   服务类型，可选值为transTeleServiceId或transEiInfoServiceId
	 * @return 返回包含服务ID的EiInfo对象
	 */
	private EiInfo getServiceIdByType(EiInfo inInfo, String type) {
		String eventId = inInfo.getString(EiConstant.eventId);
		// getTeleConfig sets keys on and returns the same object, so resultCount and EMTeleConfig
		// remain on the caller's EiInfo.
		inInfo = getTeleConfig(inInfo);
		if (inInfo.getStatus() >= 0 && inInfo.getInt(RESULT_COUNT) > 0) {
			EMTeleConfig teleConfig = new EMTeleConfig();
			teleConfig.fromMap((Map) inInfo.get(TELE_CONFIG));
			// For teleType "text" no service id is set, so transTele and transEiInfo find it empty
			// and return their input unchanged.
			if (!teleConfig.getTeleType().equals("text")) {
				String serviceId = null;
				// Only the two type constants select a field; any other type stores null under
				// that key.
				switch (type) {
				case TRANS_TELE_SERVICE_ID:
					serviceId = teleConfig.getTransTeleServiceId().trim();
					break;
				case TRANS_EIINFO_SERVICE_ID:
					serviceId = teleConfig.getTransEiinfoServiceId().trim();
					break;
				default:
					break;
				}
				inInfo.set(type, serviceId);
			}
		} else {
			inInfo.setMsg("电文[" + eventId + "]没有查询到电文配置!使用默认配置");
		}
		return inInfo;
	}

	/**
	 * 将输入的EiInfo转换为另一个格式
	 * 
	 * 根据事件ID查找转换服务，如果存在则调用转换服务转换messageBody
	 * 
	 * @param inInfo 输入的EiInfo对象
	 * @return 转换后的EiInfo对象
	 */
	public EiInfo transEiInfo(EiInfo inInfo) {
		EiInfo outInfo = inInfo;

		String eventId = inInfo.getString(EiConstant.eventId);
		// The converter request carries only messageBody and serviceId, so other inInfo fields are
		// not forwarded. eventId is copied onto the result afterwards.
		String convertServiceId = getServiceIdByType(inInfo, TRANS_EIINFO_SERVICE_ID).getString(TRANS_EIINFO_SERVICE_ID);
		if (StringUtils.isNotEmpty(convertServiceId)) {
			EiInfo eiInfo = new EiInfo();
			eiInfo.set(MESSAGE_BODY, inInfo.getString(MESSAGE_BODY));
			eiInfo.set(EiConstant.serviceId, convertServiceId);
			outInfo = XServiceManager.call(eiInfo);
			outInfo.set(EiConstant.eventId, eventId);
		}
		return outInfo;
	}

	/**
	 * 转换电文服务方法
	 * 
	 * <p>
	 * 根据事件ID获取电文转换服务，如存在则调用该服务并返回转换后的消息。
	 *
	 * @param inInfo 输入的消息对象，包含事件ID和消息内容
	 * @return 转换后的消息对象
	 */
	public EiInfo transTele(EiInfo inInfo) {
		EiInfo outInfo = inInfo;

		String eventId = inInfo.getString(EiConstant.eventId);
		String convertServiceId = getServiceIdByType(inInfo, TRANS_TELE_SERVICE_ID).getString(TRANS_TELE_SERVICE_ID);
		if (StringUtils.isNotEmpty(convertServiceId)) {
			// Unlike transEiInfo, the whole inInfo is sent, including the config keys just added,
			// with serviceId set to the converter.
			inInfo.set(EiConstant.serviceId, convertServiceId);
			outInfo = XServiceManager.call(inInfo);
			outInfo.set(EiConstant.eventId, eventId);
		}
		return outInfo;
	}

}
