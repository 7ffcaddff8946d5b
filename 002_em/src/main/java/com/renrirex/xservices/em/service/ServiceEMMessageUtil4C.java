/*
 * Converts between an EiInfo and a JSON message body through the "iPlat4CJSONParserAli" parser
 * bean. invoke4C strips routing attributes and serialises the rest into messageBody, carrying
 * eventId and charset alongside it. parseEiInfo reverses this: it parses messageBody back into an
 * EiInfo and reattaches the eventId. The other methods are samples: testPi builds a four-row block
 * and calls an event through XEventManager, sendRemoteTarget sets a fixed remote target, and mock
 * prints and echoes its input.
 */
package com.renrirex.xservices.em.service;

import com.alibaba.fastjson.JSONObject;
import com.renrirex.iplat4j.core.data.id.UUIDHexIdGenerator;
import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiBlockMeta;
import com.renrirex.iplat4j.core.ei.EiColumn;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.service.impl.ServiceBase;
import com.renrirex.iplat4j.core.service.soa.XEventManager;
import com.renrirex.xservices.em.json.IPlat4CJSONParserAlibaba;

public class ServiceEMMessageUtil4C extends ServiceBase {

	/**
	 * 将EiInfo转换为json格式的消息体 参数说明[ 1 |必填 ] eventId [目标eventId] {String }
	 */
	public EiInfo invoke4C(EiInfo inInfo) {
		// eventId is read before it is removed below. The removals keep routing keys out of the
		// serialised body and also change the caller's inInfo.
		String eventId = inInfo.getString(EiConstant.eventId);
		inInfo.getAttr().remove("$$remote$$");
		inInfo.getAttr().remove(EiConstant.eventId);
		inInfo.getAttr().remove(EiConstant.serviceId);
		String messageBody = PlatApplicationContext
				.getBean("iPlat4CJSONParserAli", IPlat4CJSONParserAlibaba.class).toJSON(inInfo).toString();
		EiInfo messageInfo = new EiInfo();
		messageInfo.set(EiConstant.eventId, eventId);
		// A single trailing space is appended to the serialised body.
		messageInfo.set("messageBody", messageBody + " ");
		messageInfo.set("charset", inInfo.getString("charset"));
		return messageInfo;
	}

	/**
	 * 原样方式，解析json 方法名 参数说明[ 1 |必填 ] eventId [目标eventId] {String }
	 *
	 * <br>
	 * 参数说明[ 2 |必填 ] messageBody [目标服务需要的参数] {String }
	 */
	public EiInfo parseEiInfo(EiInfo inInfo) {
		String eventId = inInfo.getString(EiConstant.eventId);
		String messageBody = inInfo.getString("messageBody");
		// If messageBody is absent, this concatenation yields the text "null " rather than a null
		// reference.
		messageBody = messageBody + " ";
		EiInfo eiInfo = PlatApplicationContext
				.getBean("iPlat4CJSONParserAli", IPlat4CJSONParserAlibaba.class)
						.parseJSON(JSONObject.parseObject(messageBody));
		// eventId is set again because the parsed body does not carry it; invoke4C removes it
		// before serialising.
		eiInfo.set(EiConstant.eventId, eventId);
		return eiInfo;
	}

	/**
	 * 本服务用于发布PI及样例
	 */
	public EiInfo testPi(EiInfo inInfo) {
		EiInfo eiInfo = new EiInfo();
		String eventId = "E_1013100304";
		eiInfo.set(EiConstant.eventId, eventId);
		EiColumn eiColumn1 = new EiColumn("col1");
		EiColumn eiColumn2 = new EiColumn("col2");
		EiColumn eiColumn3 = new EiColumn("col3");

		EiBlockMeta columns = new EiBlockMeta("block");
		columns.addMeta(eiColumn1);
		columns.addMeta(eiColumn2);
		columns.addMeta(eiColumn3);

		EiBlock block = new EiBlock("block");
		block.addBlockMeta(columns);

		// Rows 0 to 3 each get the same three values for col1, col2 and col3.
		block.setCell(0, "col1", "4");
		block.setCell(0, "col2", "4123");
		block.setCell(0, "col3", "4sdfa");
		block.setCell(1, "col1", "4");
		block.setCell(1, "col2", "4123");
		block.setCell(1, "col3", "4sdfa");
		block.setCell(2, "col1", "4");
		block.setCell(2, "col2", "4123");
		block.setCell(2, "col3", "4sdfa");
		block.setCell(3, "col1", "4");
		block.setCell(3, "col2", "4123");
		block.setCell(3, "col3", "4sdfa");

		eiInfo.setBlock(block);
		// "$ext3$" gets a freshly generated UUID hex id on each call.
		eiInfo.set("$ext3$", UUIDHexIdGenerator.generate());

		EiInfo outInfo = new EiInfo();
		try {
			// If the call throws, the stack trace is printed and the empty EiInfo created above is
			// returned.
			outInfo = XEventManager.call(eiInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return outInfo;
	}

	public EiInfo sendRemoteTarget(EiInfo inInfo) {
		// Overwrites soaRemoteTarget on the input with a fixed local address and returns the same
		// object.
		inInfo.set("soaRemoteTarget", "http://localhost:8080/");
		return inInfo;
	}

	/**
	 * 本服务用于mock
	 */
	public EiInfo mock(EiInfo inInfo) {
		// Prints the input and returns it unchanged.
		System.out.println(inInfo.toString());
		return inInfo;
	}

}
