/*
 * Imports button definitions from an uploaded spreadsheet and exports the stored buttons for
 * comparison. readFile checks the header width and runs two clear statements. It then walks each
 * data row, building one form-button record and one BUTTON resource record and inserting them in
 * that order. syncCompare pages through stored buttons 1000 at a time and flattens each into a
 * four-column row, using the underscore and @-joined shapes that readFile's parsing branches look
 * for. initMetaData supplies the column definitions for that exported block.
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

public class ServiceXSFA32 extends ServiceEPBase {
	/**
	 * Minimum header width: rows are read up to index 12, so a sheet with fewer than 13 columns is
	 * rejected.
	 */
	private final int columnCount=13;
	private static final Logger logger = LoggerFactory.getLogger(ServiceXSFA32.class);

	/**
	 * Reads sheet 0 of the uploaded "file" and skips row 0 as the header. With no file attached
	 * the EiInfo comes back unchanged. A narrow sheet or the first failing insert sets status -1
	 * with a message. Otherwise the summary counts every data row read in sum and only inserted
	 * rows in x, so 10 rows with 2 skipped give 10 read and 8 imported.
	 */
	public EiInfo readFile(EiInfo inInfo) throws IOException {
		MultipartFile file = (MultipartFile) inInfo.get("file");
		String msg = "";
		int sum = 0,x = 0;
		if (file != null) {
			Map<String, String> formCache = new HashMap<>(),resourceCache = new HashMap<>();
			InputStream in = file.getInputStream();
			String[][] data = ReadExcelUtils.getDataByInputStream(in, 0);// 读取数据
			if(data[0].length < columnCount){
				msg = "导入失败!当前导入文件的列数为:["+data[0].length+"]列,模板中列数为["+columnCount+"]列,请重新选择正确的导入文件.";
				inInfo.setMsg(msg);
				inInfo.setStatus(-1);
				return inInfo;
			}
			// The clears run only after the width check passes, so a rejected file leaves stored
			// buttons untouched.
			dao.delete("XSFAResource.clearButton", null);
			dao.delete("XSFAResource.clearResourceButton", null);
			Map map = new HashMap();
			Map resourceMap = new HashMap();
			for (int i = 1; i < data.length; i++) {
				sum++;
				// map and resourceMap are reused for every row and must be cleared first, or keys
				// left by the previous row would leak into this row's inserts.
				map.clear();
				resourceMap.clear();
				//设置表单英文名及检测是否属于本项目
				String formEname = data[i][0];
				// A name with an underscore is split. Rows that isProjectResource rejects are
				// skipped, though still counted in sum, and only the resourceName part is kept as
				// form_ename.
				if(formEname.contains("_")){
					Map<String,String> formMap = ProjectUtils.spilterResource(formEname);
					if(!ProjectUtils.isProjectResource(formMap)){
						continue;
					}
					formEname = formMap.get("resourceName");
				}
				map.put("form_ename", formEname);
				//按钮英文名
				String buttonEname = data[i][1];
				//按钮英文名含@时解析完整按钮信息
				if(buttonEname.contains("@")){
					// A composite @ value is unpacked into map by formatButtonInfoFail. A true
					// result skips the row; otherwise the plain button name is read back from map,
					// and columns 3, 6, 7, 10, 11 and 12 are not used for this row.
					if(XSFAUtils.formatButtonInfoFail(map,buttonEname)){
						continue;
					}
					buttonEname = map.get("button_ename").toString();
				}else{
					map.put("button_ename", buttonEname);
					map.put("region_id", data[i][3]);//表单按钮信息
					// Numeric cells fall back to 0 through toInteger and are stored as strings.
					// is_auth is "1" only for the exact text "1"; anything else, blank included,
					// gives "0".
					map.put("node_sort_id", NumberUtils.toInteger(data[i][6],0).toString());//表单按钮信息
					map.put("auth_resource_id", " ");
					map.put("is_auth", "1".equals(data[i][7])?"1":"0");//表单按钮信息
					map.put("uri", StringUtils.defaultIfEmpty(data[i][10]," "));//表单按钮信息
					map.put("layout", NumberUtils.toInteger(data[i][11],0).toString());//表单按钮信息
					map.put("position", NumberUtils.toInteger(data[i][12],0).toString());//表单按钮信息
				}
				map.put("button_cname", data[i][4]);//表单按钮信息
				map.put("button_desc", StringUtils.defaultIfEmpty(data[i][5]," "));//表单按钮信息
				map.put("rec_creator", UserSession.getLoginName());
				map.put("rec_create_time", DateUtils.curDateTimeStr14());
				map.put("rec_revisor", " ");
				map.put("rec_revise_time", " ");
				map.put("archive_flag", "0");
				
				//设置资源信息
				resourceMap.put("resourceId", StringUtils.isNotEmpty(data[i][2])?data[i][2]:XSServiceUtils.getUUID());//资源信息
				// The resource keeps column 2 as its id, or a fresh UUID when that cell is empty.
				// Its name is form.button, so form ABC01 with button QUERY gives ABC01.QUERY.
				resourceMap.put("resourceEname", map.get("form_ename")+"."+map.get("button_ename"));//资源信息
				resourceMap.put("type", "BUTTON");//资源信息
				resourceMap.put("isAuth", map.get("is_auth"));//资源信息
				resourceMap.put("sortIndex", 0);//资源信息
				resourceMap.put("recCreator", UserSession.getLoginName());
				resourceMap.put("recCreateTime", DateUtils.curDateTimeStr14());
				resourceMap.put("recRevisor", " ");
				resourceMap.put("recReviseTime", " ");
				resourceMap.put("recFlag", "0");
				try {
					// For forms starting with E or X, the form-button row is inserted only when
					// EDFA01.query finds no row with the same form and button names. Other forms
					// insert unconditionally. The XS04 resource insert and x++ run in both cases.
					if(formEname.startsWith("E") || formEname.startsWith("X")){
						Map mapForm = new HashMap();
						mapForm.put("form_ename_equals", formEname);
						mapForm.put("button_ename_equals", buttonEname);
						List existFormList = dao.query("EDFA01.query",mapForm);
						if(existFormList==null || existFormList.size()==0){
							dao.insert("tedfa01.insert", map);
						}
						mapForm = null;existFormList = null;
					}else{
						dao.insert("tedfa01.insert", map);
					}
					dao.insert("XS04.insert", resourceMap);
					x++;
				} catch (Exception e) {
					// The first failure ends the import with the root-cause message. Rows inserted
					// before it are not removed here, and the summary message is never set.
					logger.error(e);
					inInfo.setStatus(-1);
					inInfo.setMsg(ExceptionUtil.getRootCauseMessage(e));
					return inInfo;
				}
			}
			msg += "共读取" + sum + "条记录,其中" + x +"条记录导入成功。";
			inInfo.setMsg(msg);
		}
		return inInfo;
	}

	/**
	 * 同步对比
	 * @param inInfo
	 * @return
	 */
	public EiInfo syncCompare(EiInfo inInfo){
		EiInfo outInfo = new EiInfo();
		Map paramMap = new HashMap();
		// The first element of the count result is cast to int and used as the total. Offsets step
		// by 1000, so a total of 2500 issues queries at 0, 1000 and 2000.
		List userListAll = dao.query("XSFAResource.countForButton",paramMap);
		int size = (int)userListAll.get(0);
		int limit = 1000;
		List<Map> fullList = new ArrayList<Map>();
		for(int i=0;i<size;i+=limit){
			List<Map> userList = dao.query("XSFAResource.queryForButton",paramMap,i,limit);
			// lamda内的数据必须是final型的
			userList.forEach(row -> {
				Map newRow = new HashMap();
				// FNAME prefixes the form with the upper-cased project name and an underscore.
				// NAME joins button name, region, sort id, auth resource id, auth flag, uri,
				// layout and position with @, each trimmed.
				newRow.put("FNAME", XSFAUtils.getProjectEname().toUpperCase()+"_"+row.get("FORM_ENAME"));
				String buttonInfo = row.get("BUTTON_ENAME").toString();
				buttonInfo += "@"+row.get("REGION_ID").toString().trim();
				buttonInfo += "@"+row.get("NODE_SORT_ID").toString().trim();
				buttonInfo += "@"+row.get("AUTH_RESOURCE_ID").toString().trim();
				buttonInfo += "@"+row.get("IS_AUTH").toString().trim();
				buttonInfo += "@"+row.get("URI").toString().trim();
				buttonInfo += "@"+row.get("LAYOUT").toString().trim();
				buttonInfo += "@"+row.get("POSITION").toString().trim();
				newRow.put("NAME", buttonInfo);
				newRow.put("DESCRIPTION", row.get("BUTTON_CNAME").toString());
				newRow.put("ACLID", row.get("ACLID").toString());
				fullList.add(newRow);
			});
			userList = null;
		}
		EiBlock block = outInfo.addBlock("TESBUTTONRESINFO");
		block.addBlockMeta(initMetaData());
		block.addRows(fullList);
		return outInfo;
	}

	/**
	 * Declares the four columns matching the keys every built row carries; FNAME reuses the
	 * button-name description.
	 */
	private EiBlockMeta initMetaData() {
		EiBlockMeta eiMetadata = new EiBlockMeta();
        EiColumn eiColumn = new EiColumn("NAME");
        eiColumn.setDescName("按钮英文名");
        eiMetadata.addMeta(eiColumn);
		
		eiColumn = new EiColumn("FNAME");
        eiColumn.setDescName("按钮英文名");
        eiMetadata.addMeta(eiColumn);
		
		eiColumn = new EiColumn("DESCRIPTION");
        eiColumn.setDescName("按钮描述");
        eiMetadata.addMeta(eiColumn);
		
		eiColumn = new EiColumn("ACLID");
        eiColumn.setDescName("资源ID");
        eiMetadata.addMeta(eiColumn);
		
		return eiMetadata;
	}
}
