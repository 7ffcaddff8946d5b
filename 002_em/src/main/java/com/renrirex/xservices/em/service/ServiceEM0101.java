/*
 * Looks up message-handling records in Elasticsearch for a message-management page. When the page
 * sends an id in inqu_status, initLoad hands off to query. query builds a JSON search body from
 * the id, the optional startTime/endTime and the paging values in the result block. It posts the
 * body through getDataPost to the iplat-link-* indices and turns each hit's _source into a row map
 * in a fresh result block. Every caller-supplied string goes through escapeJson before it is
 * spliced into the body.
 */
package com.renrirex.xservices.em.service;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.xservices.em.util.EMServiceUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

/**
 * 
 *  消息错误/成功管理
 *
 */
public class ServiceEM0101 extends ServiceEPBase {
	private static Logger logger = LogManager.getLogger(ServiceEM0101.class);
	
	/**
	 * 重载initLoad,带查询条件时从ES查询,并显示查询结果.
	 * @param inInfo 传入的查询条件.
	 * @return 查询的记录.
	 */
	@Override
    public EiInfo initLoad(EiInfo inInfo) {
	    EiInfo outInfo;
	    // Only a present id triggers the search; without one the base class loads the page the
	    // usual way.
	    if(null != inInfo.get("inqu_status-0-id") && inInfo.get("inqu_status-0-id") != null){
	    	outInfo = query(inInfo);
	    }else {
	    	outInfo = super.initLoad(inInfo);
		}
	    return outInfo;
    }
	
	public EiInfo query(EiInfo eiInfo){
		// Defaults apply when no result block arrives: the first 1000 hits from offset 0.
		int from = 0;
		int size = 1000;
		String url = "";
		//获取ES在配置文件中配置的ip,用于拼接完整的URL
		String esHost = PlatApplicationContext.getProperty("esHost");
	    // Assumes inqu_status holds at least one row, and reads the id from row 0.
	    EiBlock block = eiInfo.getBlock("inqu_status");
	    List queryList = block.getRows();
	    Map queryMap = (Map)queryList.get(0);
	    String x_em_id = (String)queryMap.get("id");
	    // The leading comma is there because this clause is appended after the exists clause
	    // inside the must array; id abc gives ,{"term":{"x_em_id.keyword":"abc"}}. A null id
	    // passes through escapeJson unchanged, so the term value becomes the text null.
	    String x_em_idQueryString = ",{\"term\":{\"x_em_id.keyword\":\""+escapeJson(x_em_id)+"\"}}";
	    //读取分页参数
		EiBlock eiBlock=eiInfo.getBlock("result");
		// The grid's offset and limit replace the defaults; the casts expect both to be stored as
		// Integer.
		if(null != eiBlock){
			from = (Integer)eiBlock.get("offset");
			size = (Integer)eiBlock.get("limit");
		}
		
		String startTimeRange = "";
		String endTimeRange = "";
		// Each bound adds its own range clause on @timestamp, read as epoch milliseconds, so
		// either bound can be sent alone.
		if(eiInfo.get("startTime") != null){
			String startTime = (String)eiInfo.get("startTime");
			startTimeRange = ",{\"range\":{\"@timestamp\":{\"gte\":\""+escapeJson(startTime)+"\",\"format\":\"epoch_millis\"}}}";
		}
		if(eiInfo.get("endTime") != null){
			String endTime = (String)eiInfo.get("endTime");
			endTimeRange = ",{\"range\":{\"@timestamp\":{\"lte\":\""+escapeJson(endTime)+"\",\"format\":\"epoch_millis\"}}}";
		}
		// The must array always holds the exists check on x_em_id, followed by the id term and any
		// ranges. Results are sorted newest first, and unmapped_type lets indices without
		// @timestamp be sorted without error.
		String postData = "{\"from\":"+from+",\"size\":"+size+",\"sort\":[{\"@timestamp\":{\"order\":\"desc\",\"unmapped_type\":\"boolean\"}}],\"query\":{\"bool\":{\"must\":[{\"exists\":{\"field\":\"x_em_id\"}}"+x_em_idQueryString+""+startTimeRange+""+endTimeRange+"],\"must_not\":[]}},\"_source\":{\"excludes\":[]}}";
		logger.info("查询语句是:"+postData);
		// This replaces the incoming result block, so the paging values must be read before this
		// line.
		eiInfo.setBlock(new EiBlock("result"));
		EiBlock resultBlock=eiInfo.getBlock("result");
        ArrayList resultList = new ArrayList();
        url = "http://"+esHost+"/iplat-link-*/_search";
        String result = getDataPost(url, postData);
        logger.info("查询结果是:"+result);
        JSONObject resultJson = JSONObject.fromObject(result);
        JSONObject totalHitJson = resultJson.getJSONObject("hits");
        // The cast requires hits.total to be a plain number in the response.
        int total = (int)totalHitJson.get("total");
        resultBlock.set("count", total);
        JSONArray resultJsonArray = resultJson.getJSONObject("hits").getJSONArray("hits");
        // Each hit's short _source keys are copied under the column names the page uses; a missing
        // key is handed to EMServiceUtils.getString as null.
        for(int i=0;i<resultJsonArray.size();i++) {
        	JSONObject resultObject = (JSONObject)resultJsonArray.get(i);
        	Map sourceMap = (Map)resultObject.get("_source");
        	String id = EMServiceUtils.getString(sourceMap.get("x_em_id"));
            String eventId = EMServiceUtils.getString(sourceMap.get("x_em_ei"));
            String state = EMServiceUtils.getString(sourceMap.get("x_em_st"));
            String returnStatus = EMServiceUtils.getString(sourceMap.get("x_em_rs"));
            String operateResult = EMServiceUtils.getString(sourceMap.get("x_em_or"));
            String returnBody = EMServiceUtils.getString(sourceMap.get("x_em_rb"));
            String messageBody = EMServiceUtils.getString(sourceMap.get("x_em_mb"));
            String category = EMServiceUtils.getString(sourceMap.get("x_em_mc"));
            String rpcType = EMServiceUtils.getString(sourceMap.get("x_em_ot"));
            String ext3 = EMServiceUtils.getString(sourceMap.get("x_em_bi"));
            String operateCount = EMServiceUtils.getString(sourceMap.get("x_em_oc"));
            String description = EMServiceUtils.getString(sourceMap.get("x_ii"));
            String logTime = EMServiceUtils.getString(sourceMap.get("x_et"));
            // Drops the last four characters of x_et; a 10-character value keeps its first 6.
            logTime = logTime.substring(0,logTime.length()-4);
            Map resultMap = new HashMap();
            resultMap.put("id", id);
            resultMap.put("eventId", eventId);
            resultMap.put("state", state);
            resultMap.put("returnStatus", returnStatus);
            resultMap.put("operateResult", operateResult);
            resultMap.put("returnBody", returnBody);
            resultMap.put("messageBody", messageBody);
            resultMap.put("rpcType", rpcType);
            resultMap.put("ext3", ext3);
            resultMap.put("operateCount", operateCount);
            resultMap.put("category", category);
            resultMap.put("description", description);
            resultMap.put("operateTime", logTime);
            resultList.add(resultMap);
		}
        resultBlock.setRows(resultList);
        return eiInfo;
	}
	
	//转义JSON字符串中的特殊字符,防止查询语句被篡改
	private static String escapeJson(String value){
		if(value == null){
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for(int i=0;i<value.length();i++){
			char c = value.charAt(i);
			if(c == '"' || c == '\\'){
				sb.append('\\').append(c);
			}else if(c < 0x20){
				sb.append(String.format("\\u%04x", (int)c));
			}else{
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
	private String getDataPost(String url,String data){
        SimpleClientHttpRequestFactory factory = new SimpleClientHttpRequestFactory();
        // Both timeouts are in milliseconds. If the first property is missing or invalid, both
        // defaults stay. If only the second fails, the connect value is kept from the property and
        // the read default stays.
        Integer connectTimeOut = 30000;
        Integer readTimeOut = 50000;
        try {
            connectTimeOut = Integer.parseInt(PlatApplicationContext.getProperty("xservices.message.es.connectTimeOut"));
            readTimeOut = Integer.parseInt(PlatApplicationContext.getProperty("xservices.message.es.readTimeOut"));
        } catch (Exception e) {
            // 配置缺失或非法时使用默认超时
        }
        factory.setConnectTimeout(connectTimeOut);
        factory.setReadTimeout(readTimeOut);
        RestTemplate restTemplate = new RestTemplate(factory);        
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setContentType(new MediaType("application", "json", StandardCharsets.UTF_8));
        HttpEntity<String> httpEntity =  new HttpEntity<String>(data,httpHeaders);
        
        // Sends the body as UTF-8 JSON and returns the raw response text for query to parse. A new
        // RestTemplate is built on every call.
        return restTemplate.postForObject(url, httpEntity, String.class);
    }
}
