/*
 * Imports resource groups and their parent links from an uploaded spreadsheet and exports the
 * stored groups. readFile validates the header width and clears the group and group-relation
 * tables. Then, for each data row, it inserts the group and, when a parent resolves, a
 * RESOURCE_GROUP relation to that parent. syncCompare pages through stored groups 1000 at a time
 * and returns them unchanged in one block described by initMetaData.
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

public class ServiceXSFA33 extends ServiceEPBase {
	/**
	 * Rows are read up to index 5, but the header must be at least 7 columns wide; a narrower file
	 * is rejected before the clears run.
	 */
	private final int columnCount=7;
	private static final Logger logger = LoggerFactory.getLogger(ServiceXSFA33.class);

	/**
	 * 添加资源组
	 */
	public EiInfo readFile(EiInfo inInfo) throws IOException {
		MultipartFile file = (MultipartFile) inInfo.get("file");
		String msg = "";
		int sum = 0,x = 0;
		if(file!=null){
			// groupCache lives for the whole import and is passed with the dao to every
			// parent-name lookup.
			Map<String,String> groupCache = new HashMap<String,String>();
            InputStream in = file.getInputStream();
            String[][] data = ReadExcelUtils.getDataByInputStream(in, 0);// 读取数据
            if(data[0].length < columnCount){
				msg = "导入失败!当前导入文件的列数为:["+data[0].length+"]列,模板中列数为["+columnCount+"]列,请重新选择正确的导入文件.";
				inInfo.setMsg(msg);
				inInfo.setStatus(-1);
				return inInfo;
			}
			dao.delete("XSFAResource.clearResourceGroup",null);
			dao.delete("XSFAResource.clearResourceGroupRelation",null);
			Map map = new HashMap(),relationMap = new HashMap(),paramMap=new HashMap();
			//默认一行为标题
			for(int i=1;i<data.length;i++){
				map.clear();
				sum += 1;
				// Column 1 is the group id, or a new UUID when blank. Column 0 holds the English
				// name, column 2 the Chinese name, and column 3 the sort index, which falls back
				// to 0.
				map.put("resourceGroupId", StringUtils.isNotEmpty(data[i][1])?data[i][1]:XSServiceUtils.getUUID());
				map.put("resourceGroupEname", data[i][0]);
				map.put("resourceGroupCname", data[i][2]);
				map.put("resourceGroupType", "GROUP");
				map.put("sortIndex", NumberUtils.toInteger(data[i][3],0));
				map.put("recCreator", UserSession.getLoginName());
				map.put("recCreateTime", DateUtils.curDateTimeStr14());
				map.put("recRevisor", " ");
				map.put("recReviseTime", " ");
				map.put("recFlag", "0");

				try{
					dao.insert("XS05.insert", map);
					String parentId = data[i][5];
					// When column 5 gives no parent id, the parent is resolved from its English
					// name in column 4.
					if(!StringUtils.isNotEmpty(parentId)){
						String parentEname = data[i][4];
						parentId = XSFAUtils.getResourceGroupIdByGroupEname(parentEname,groupCache,dao);
					}
					// A row whose parent stays empty is still inserted and counted in x, only
					// without a relation row.
					if(StringUtils.isNotEmpty(parentId)){
						// relationMap is reused across rows, so it is cleared before each fill.
						// The member id is the group just inserted.
						relationMap.clear();
						relationMap.put("resourceMemberId", map.get("resourceGroupId"));//资源组关系信息
						relationMap.put("resourceParentId", parentId);//资源组关系信息
						relationMap.put("memberType", "RESOURCE_GROUP");
						relationMap.put("sortIndex", "0");//资源组关系信息
						relationMap.put("path", " ");//资源组关系信息
						relationMap.put("recCreator", UserSession.getLoginName());
						relationMap.put("recCreateTime", DateUtils.curDateTimeStr14());
						relationMap.put("recRevisor", " ");
						relationMap.put("recReviseTime", " ");
						relationMap.put("recFlag", "0");
						dao.insert("XS06.insert", relationMap);
					}

					x++;
				}catch(Exception e){
					// The first exception stops the loop with status -1 and the root-cause
					// message; groups inserted before it are left as they are here.
					logger.error(e);
					inInfo.setStatus(-1);
           		 	inInfo.setMsg(ExceptionUtil.getRootCauseMessage(e));
					return inInfo;
				}
	    	}
			msg += "共读取"+sum+"条记录,其中"+x+"条记录导入成功。";
			inInfo.setMsg(msg);
		}
		return inInfo;
	}

	/**
	 * 同步对比
	 * @param inInfo
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public EiInfo syncCompare(EiInfo inInfo){
		EiInfo outInfo = new EiInfo();
		Map paramMap = new HashMap();
		// The total is the first element of the count result. For example, 1500 groups are read in
		// two pages at offsets 0 and 1000 and appended in order.
		List userListAll = dao.query("XSFAResource.countGroup",paramMap);
		int size = (int)userListAll.get(0);
		int limit = 1000;
		List<Map> fullList = new ArrayList<Map>();
		for(int i=0;i<size;i+=limit){
			List<Map> userList = dao.query("XSFAResource.queryGroup",paramMap,i,limit);
			fullList.addAll(userList);
			userList = null;
		}
		EiBlock block = outInfo.addBlock("TESGROUPINFO");
		block.addBlockMeta(initMetaData());
		block.addRows(fullList);
		return outInfo;
	}

	/**
	 * Declares the exported columns ID, NAME, GROUPDESCRIPTION and GROUPTYPE; rows from queryGroup
	 * are added without renaming.
	 */
	private EiBlockMeta initMetaData() {
		EiBlockMeta eiMetadata = new EiBlockMeta();
		EiColumn eiColumn = new EiColumn("ID");
        eiColumn.setDescName("资源组ID");
        eiMetadata.addMeta(eiColumn);

		eiColumn = new EiColumn("NAME");
        eiColumn.setDescName("资源组英文名");
        eiMetadata.addMeta(eiColumn);

		eiColumn = new EiColumn("GROUPDESCRIPTION");
        eiColumn.setDescName("资源组中文名");
        eiMetadata.addMeta(eiColumn);

		eiColumn = new EiColumn("GROUPTYPE");
        eiColumn.setDescName("资源组类型");
        eiMetadata.addMeta(eiColumn);

		return eiMetadata;
	}
}
