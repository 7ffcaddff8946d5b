/*
 * Replaces form definitions and their page resources with rows from an uploaded spreadsheet, and
 * exports the current forms for comparison. readFile checks the first row's width and runs both
 * clear statements. For each row it builds a form record (map, snake_case keys) and a page
 * resource record (resourceMap), inserting the form through tedfa00.insert and the resource
 * through XS04.insert. The first failed insert ends the import. syncCompare pages through forms
 * 1000 at a time, rebuilds each name with the upper-cased project name as a prefix and returns a
 * TESFORMRESINFO block.
 */
package com.renrirex.xservices.xs.fa.service;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiBlockMeta;
import com.renrirex.iplat4j.core.ei.EiColumn;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.log.Logger;
import com.renrirex.iplat4j.core.log.LoggerFactory;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.iplat4j.core.util.DateUtils;
import com.renrirex.iplat4j.core.util.ExceptionUtil;
import com.renrirex.iplat4j.core.util.NumberUtils;
import com.renrirex.iplat4j.core.util.StringUtils;
import com.renrirex.iplat4j.core.web.threadlocal.UserSession;
import com.renrirex.xservices.xs.fa.utils.ProjectUtils;
import com.renrirex.xservices.xs.fa.utils.ReadExcelUtils;
import com.renrirex.xservices.xs.fa.utils.XSFAUtils;
import com.renrirex.xservices.xs.util.XSServiceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.web.multipart.MultipartFile;

public class ServiceXSFA31 extends ServiceEPBase {
	
	/**
	 * Minimum width of the first row; columns 0 to 11 are read.
	 */
	private final int columnCount = 12;//列数
	private static final Logger logger = LoggerFactory
			.getLogger(ServiceXSFA31.class);
	
	public EiInfo readFile(EiInfo inInfo) throws IOException {
		MultipartFile file = (MultipartFile) inInfo.get("file");
		String msg = "";
		int sum = 0;
		int x = 0;
		if (file != null) {
			InputStream in = file.getInputStream();
			String[][] data = ReadExcelUtils.getDataByInputStream(in, 0);
			
			if (data[0].length< columnCount) {
				msg = "导入失败!当前导入文件的列数为:[" +  data[0].length + "]列,模板中列数为["
						+ columnCount + "]列,请重新选择正确的导入文件.";
				inInfo.setMsg(msg);
				inInfo.setStatus(-1);
				return inInfo;
			}
			// Both clears run before any row is read, so even rows that are later skipped find the
			// tables already emptied.
			dao.delete("XSFAResource.clearForm", null);
			dao.delete("XSFAResource.clearResourcePage", null);
			Map map = new HashMap();
			Map resourceMap = new HashMap();
			for (int i = 1; i < data.length; i++) {
				// sum also counts rows skipped by the project check, so it can exceed x.
				sum++;
				map.clear();
				resourceMap.clear();
				String formEname = data[i][0];
				// A name containing an underscore is split by ProjectUtils. Rows that are not
				// project resources are skipped; otherwise only the resourceName part is kept. A
				// name without an underscore is used as it stands.
				if(formEname.contains("_")){
					Map<String,String> formMap = ProjectUtils.spilterResource(formEname);
					if(!ProjectUtils.isProjectResource(formMap)){
						continue;
					}
					formEname = formMap.get("resourceName");
				}
				
				map.put("form_ename", formEname);
				map.put("form_cname", data[i][2]);
				map.put("form_load_path", StringUtils.defaultIfEmpty(data[i][4], " "));
				// The form type is parsed as an integer and stored as text, so blank or
				// non-numeric input gives "0".
				map.put("form_type", NumberUtils.toInteger(data[i][3], 0).toString());
				map.put("module_ename_1", data[i][5]);
				map.put("module_ename_2", data[i][6]);
				map.put("init_load_service_ename", StringUtils.defaultIfEmpty(data[i][7], " "));
				map.put("is_grade", "0");
				// is_auth is 1 only for the exact text 1 in column 10. The resource below copies
				// the same flag.
				map.put("is_auth", "1".equals(data[i][10]) ? "1" : "0");
				map.put("form_param", StringUtils.defaultIfEmpty(data[i][8], " "));
				map.put("form_style", " ");
				map.put("rec_creator", UserSession.getLoginName());
				map.put("rec_create_time", DateUtils.curDateTimeStr14());
				map.put("rec_revisor", " ");
				map.put("rec_revise_time", " ");
				map.put("archive_flag", "0");
				map.put("subapp_code", StringUtils.defaultIfEmpty(data[i][11], " "));
				map.put("icon_info", StringUtils.defaultIfEmpty(data[i][9], " "));
				
				// The resource id comes from column 1, or else a fresh UUID. The resource is named
				// with the possibly shortened form name.
				resourceMap.put("resourceId",
						StringUtils.isNotEmpty(data[i][1]) ? data[i][1] : XSServiceUtils.getUUID());
				resourceMap.put("resourceEname", map.get("form_ename"));
				resourceMap.put("type", "PAGE");
				resourceMap.put("isAuth", map.get("is_auth"));
				resourceMap.put("sortIndex", 0);
				resourceMap.put("recCreator", UserSession.getLoginName());
				resourceMap.put("recCreateTime", DateUtils.curDateTimeStr14());
				resourceMap.put("recRevisor", " ");
				resourceMap.put("recReviseTime", " ");
				resourceMap.put("recFlag", "0");
				
				try {
					// A form whose name starts with E or X is inserted only if EDFA00.query finds
					// no form of that name; every other form is always inserted. The page resource
					// is inserted in either case and counted in x.
					if(formEname.startsWith("E") || formEname.startsWith("X")){
						Map mapForm = new HashMap();
						mapForm.put("form_ename_equals", formEname);
						List existFormList = dao.query("EDFA00.query", mapForm);
						if(existFormList == null || existFormList.size() == 0){
							dao.insert("tedfa00.insert", map);
						}
						mapForm = null;
						existFormList = null;
					} else {
						dao.insert("tedfa00.insert", map);
					}
					dao.insert("XS04.insert", resourceMap);
					x++;
				} catch (Exception e) {
					logger.error(e);
					inInfo.setStatus(-1);
					inInfo.setMsg(ExceptionUtil.getRootCauseMessage(e));
					return inInfo;
				}
			}
			msg += "共读取" + sum + "条记录," + "其中"
					+ x + "条记录导入成功。";
			inInfo.setMsg(msg);
		}
		return inInfo;
	}
	
	/**
	 * Each page's FORM_ENAME is replaced by NAME, built as the upper-cased project name, an
	 * underscore and the form name: project demo and form FA01 give DEMO_FA01. The count must be a
	 * single integer, and inInfo is not read.
	 */
	public EiInfo syncCompare(EiInfo inInfo){
		EiInfo outInfo = new EiInfo();
		Map paramMap = new HashMap();
		
		List userListAll = dao.query("XSFAResource.countForForm", paramMap);
		int size = (int) userListAll.get(0);
		int limit = 1000;
		List<Map> fullList = new ArrayList<Map>();
		for(int i=0;i<size;i+=limit){
			List<Map> userList = dao.query("XSFAResource.queryForForm", paramMap, i, limit);
			userList.forEach(row -> {
				row.put("NAME", XSFAUtils.getProjectEname().toUpperCase() + "_" + row.get("FORM_ENAME"));
				row.remove("FORM_ENAME");
				fullList.add(row);
			});
			userList = null;
		} 
		
		EiBlock block = outInfo.addBlock("TESFORMRESINFO");
        block.addBlockMeta(initMetaData());
        block.addRows(fullList);
		
		return outInfo;
	}
	
	/**
	 * Declares three columns: the prefixed page name, its description and the resource id.
	 */
	private EiBlockMeta initMetaData() {
        EiBlockMeta eiMetadata = new EiBlockMeta();
        EiColumn eiColumn;
        eiColumn = new EiColumn("NAME");
        eiColumn.setDescName("画面英文名");
        eiMetadata.addMeta(eiColumn);
        eiColumn = new EiColumn("DESCRIPTION");
        eiColumn.setDescName("画面描述");
        eiMetadata.addMeta(eiColumn);
        eiColumn = new EiColumn("ACLID");
        eiColumn.setDescName("资源ID");
        eiMetadata.addMeta(eiColumn);
        return eiMetadata;
    }

}
