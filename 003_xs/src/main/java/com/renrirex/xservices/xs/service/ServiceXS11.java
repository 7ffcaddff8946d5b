/*
 * Serves a paged query over operation log entries held in a search index. query reads filters from
 * the inqu_status block and paging from the result block. It builds a JSON bool query as a string
 * and posts it through getDataPost to the _search endpoint of the indices matching iplat-link-* on
 * the host named by the esHost property. Each hit becomes a row with a display label for its log
 * code and a reformatted time, and escapeJson protects filter values placed inside the query's
 * string literals. Rows and the total count are written back into the same result block that
 * supplied offset and limit.
 */
package com.renrirex.xservices.xs.service;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.iplat4j.core.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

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
 * A platform service whose initLoad defers to the base class, so query holds all of the added
 * behaviour.
 */
public class ServiceXS11 extends ServiceEPBase{

	private static Logger logger = LogManager.getLogger(ServiceXS11.class);
	@Override
	public EiInfo initLoad(EiInfo inInfo) {
		return super.initLoad(inInfo);
	}

	public EiInfo query(EiInfo inInfo) {
		// Only the first row of inqu_status is read, so an empty row list makes get(0) throw.
		EiBlock queryBlock = inInfo.getBlock("inqu_status");
		List queryList = queryBlock.getRows();
		Map queryMap = (Map)queryList.get(0);
		String logId = (String) queryMap.get("logId");
		String operationName = (String) queryMap.get("operationName");
		String loginName = (String) queryMap.get("loginName");
		String startTime = (String) queryMap.get("startTime");
		String endTime = (String) queryMap.get("endTime");		
		String esHost = PlatApplicationContext.getProperty("esHost");
		String url = "http://"+esHost.trim()+"/iplat-link-*/_search";
		EiBlock resultBlock = inInfo.getBlock("result");
		// offset and limit map directly to the query's from and size, and both must be present as
		// Integer or the cast and unboxing fail.
		int from = (Integer) resultBlock.get("offset");
		int size = (Integer) resultBlock.get("limit");
		// Elasticsearch refuses from plus size beyond its default result window of 10000, so such
		// a page is rejected before any request. For example, offset 9990 with limit 20 gives
		// 10010, which returns with only a message set and leaves rows and count untouched.
		if(from+size > 10000) {
			inInfo.setMsg("查询数据条数大于10000，请加大搜索精确度，缩小数据量。");
			return inInfo;
		}
		String x_liQueryString = "";
		String x_xs_onQueryString = "";
		String x_xs_lnQueryString = "";
		// Each non-empty filter adds an exact term clause on the .keyword subfield. The clause
		// starts with a comma so it can follow the fixed exists clause, and null or empty filters
		// add nothing.
		if(logId != null && !"".equals(logId)) {
			x_liQueryString = ",{\"term\":{\"x_li.keyword\":\""+escapeJson(logId)+"\"}}";
		}
		if(operationName != null && !"".equals(operationName)) {
			x_xs_onQueryString = ",{\"term\":{\"x_xs_on.keyword\":\""+escapeJson(operationName)+"\"}}";
		}
		if(loginName != null && !"".equals(loginName)) {
			x_xs_lnQueryString = ",{\"term\":{\"x_xs_ln.keyword\":\""+escapeJson(loginName)+"\"}}";
		}
		String startTimeRange = "";
		String endTimeRange = "";
		if(startTime != null && !"".equals(startTime)) {
			// Times arrive as yyyyMMddHHmmss and are sent as epoch milliseconds. A start gives an
			// inclusive gte bound and an end an inclusive lte bound, so giving both bounds a
			// window.
			Date d = DateUtils.toDate(startTime, "yyyyMMddHHmmss");
			startTimeRange = ",{\"range\":{\"@timestamp\":{\"gte\":"+d.getTime()+",\"format\":\"epoch_millis\"}}}";
		}
		if(endTime != null && !"".equals(endTime)) {
			Date d = DateUtils.toDate(endTime, "yyyyMMddHHmmss");
			endTimeRange = ",{\"range\":{\"@timestamp\":{\"lte\":"+d.getTime()+",\"format\":\"epoch_millis\"}}}";
		}
		// Hits come newest first, and the exists clause on x_xs_on limits results to entries that
		// carry an operation name even when no filter is given.
		String postData = "{"+
				"\"from\":"+from+","+
				"\"size\":"+size+","+
				"\"sort\":[{\"@timestamp\":{\"order\":\"desc\",\"unmapped_type\":\"boolean\"}}],"+
				"\"query\":{\"bool\":{\"must\":[{\"exists\":{\"field\":\"x_xs_on\"}}"+x_liQueryString+""+x_xs_onQueryString+x_xs_lnQueryString+""+startTimeRange+""+endTimeRange+"],\"must_not\":[]}},\"_source\":{\"excludes\":[]}"+
				"}";
		System.out.println("查询语句是:"+postData);
		String result = getDataPost(url, postData);
		List resultList = new ArrayList();
		JSONObject resultJson = JSONObject.fromObject(result);
		JSONObject totalHitJson = resultJson.getJSONObject("hits");
		// The total hit count becomes the block's count, so the client can page across all matches
		// rather than just this page.
		Integer total = (Integer) totalHitJson.get("total");
		resultBlock.set("count", total);
		JSONArray resultJsonArray = resultJson.getJSONObject("hits").getJSONArray("hits");		
		for(int i=0;i<resultJsonArray.size();i++) {
			JSONObject resultObject = (JSONObject) resultJsonArray.get(i);
			Map sourceMap = (Map) resultObject.get("_source");
			String resultLogId = (String) sourceMap.get("x_li");
			String logName = "";
			// Each code is compared on its own, and a code not listed here leaves logName empty.
			if("0300".equals(resultLogId)) {
				logName="用户登录认证";
			}
			if("1000".equals(resultLogId)) {
				logName="新增用户";
			}
			if("1001".equals(resultLogId)) {
				logName="删除用户";
			}
			if("1002".equals(resultLogId)) {
				logName="修改用户";
			}
			if("1104".equals(resultLogId)) {
				logName="授予资源权限";
			}
			if("1105".equals(resultLogId)) {
				logName="回收资源权限";
			}
			if("3300".equals(resultLogId)) {
				logName="新增用户组";
			}
			if("3301".equals(resultLogId)) {
				logName="删除用户组";
			}
			if("3302".equals(resultLogId)) {
				logName="修改用户组";
			}
			if("3303".equals(resultLogId)) {
				logName="为用户组添加成员";
			}
			if("3304".equals(resultLogId)) {
				logName="解除用户组与成员关系";
			}
			if("2000".equals(resultLogId)) {
				logName="新增资源";
			}
			if("2001".equals(resultLogId)) {
				logName="删除资源";
			}
			if("2002".equals(resultLogId)) {
				logName="修改资源";
			}
			if("2300".equals(resultLogId)) {
				logName="新增资源组";
			}
			if("2301".equals(resultLogId)) {
				logName="删除资源组";
			}
			if("2302".equals(resultLogId)) {
				logName="修改资源组";
			}
			if("2303".equals(resultLogId)) {
				logName="为资源组添加资源";
			}
			if("2304".equals(resultLogId)) {
				logName="解除资源组与资源关系";
			}
			if("2100".equals(resultLogId)) {
				logName="新增数据集条件定义";
			}
			if("2101".equals(resultLogId)) {
				logName="删除数据集条件定义";
			}
			if("2102".equals(resultLogId)) {
				logName="修改数据集条件定义";
			}
			String resultLoginName =(String) sourceMap.get("x_xs_ln");
			String resultOperationName = (String) sourceMap.get("x_xs_on");
			String logDesc = (String) sourceMap.get("x_ii");
			String logTime = (String) sourceMap.get("@timestamp");
			// A new formatter is made for each hit; it reads the stored timestamp as GMT with a
			// literal Z, and the result is rewritten as yyyy-MM-dd HH:mm:ss.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			try {
				Date d2 = sdf.parse(logTime+"+8:00");
				logTime = DateUtils.toDateStr(d2, "yyyy-MM-dd HH:mm:ss");
			}catch (Exception ex) {
				logger.error(ex.getMessage());
				inInfo.setMsg(ex.getMessage());
			}
			
			Map resultMap = new HashMap();
			resultMap.put("operationName", resultOperationName);
			resultMap.put("logId", resultLogId);
			resultMap.put("logName", logName);
			resultMap.put("loginName", resultLoginName);
			resultMap.put("logTime", logTime);
			resultMap.put("logDesc", logDesc);

			resultList.add(resultMap);
		}
		resultBlock.setRows(resultList);
		return inInfo;
	}

	// Escapes a value for use inside a JSON string literal of the search query
	private static String escapeJson(String value) {
		// Backslashes are doubled before quotes are escaped; otherwise the backslash added for a
		// quote would be doubled too. For example, a"b becomes a\"b.
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}
	
	/**
	 * Builds a new RestTemplate on every call with 30-second connect and read timeouts and returns
	 * the raw response body. HTTP error statuses surface as exceptions from postForObject.
	 */
	public static String getDataPost(String url,String data) {		
		SimpleClientHttpRequestFactory factory= new SimpleClientHttpRequestFactory();
		  factory.setConnectTimeout(30000);
		  factory.setReadTimeout(30000);;
		RestTemplate restTemplate = new RestTemplate(factory);
		HttpHeaders httpHeaders = new HttpHeaders();
		httpHeaders.setContentType(MediaType.parseMediaType("application/json;charset=UTF-8"));
		HttpEntity<String> httpEntity = new HttpEntity<String>(data,httpHeaders);
		return restTemplate.postForObject(url, httpEntity, String.class);
	}
	
}
