package com.renrirex.xservices.em.util;

import com.renrirex.iplat4j.core.ei.EiInfo;

/**
 * 提供短信发送服务 使用步骤: 1、EiInfo info = new EiInfo(); 2
 * .info.set("content","xxx"); // 短信内容
 * info.set("mobileNum","1xxxxxxxxxx")； 3、SmsSendService smsSend = new
 * SmsSendServiceImpl(); smsSend.sendMobile(info); 4、查询是否发送成功，
 * info.get("result"),"success"为成功，否则为失败
 */
public interface SmsSendService {

    /**
     * 发送短信
     * 
     * @param eiInfo
     * @return
     */
    EiInfo sendMobile(EiInfo eiInfo);
}
