/*
 * Imports resource-group memberships from an uploaded spreadsheet and exports the stored
 * memberships. readFile validates the header width and clears existing memberships. For each data
 * row it resolves a member id and a parent group id, by name when the id cell is blank, and
 * inserts a relation only when both are found. syncCompare pages through stored memberships 1000
 * at a time into one block described by initMetaData.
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

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.web.multipart.MultipartFile;

public class ServiceXSFA34 extends ServiceEPBase {
	/**
	 * Rows are read up to index 6; a header narrower than 8 columns is rejected before the clear
	 * runs.
	 */
	private final int columnCount=8;
	private static final Logger logger = LoggerFactory.getLogger(ServiceXSFA34.class);

	public EiInfo readFile(EiInfo inInfo) throws IOException {
		MultipartFile file = (MultipartFile) inInfo.get("file");
		String msg = "";
		int sum = 0,x = 0;
		if (file != null) {
			// Both caches span all rows of one import: resourceCache serves RESOURCE member
			// lookups, and groupCache serves group members and parents.
			Map<String, String> groupCache = new HashMap<>(),resourceCache = new HashMap<>();
			InputStream in = file.getInputStream();
			String[][] data = ReadExcelUtils.getDataByInputStream(in, 0);// 读取数据
			if(data[0].length < columnCount){
				msg = "导入失败!当前导入文件的列数为:["+data[0].length+"]列,模板中列数为["+columnCount+"]列,请重新选择正确的导入文件.";
				inInfo.setMsg(msg);
				inInfo.setStatus(-1);
				return inInfo;
			}
			dao.delete("XSFAResource.clearResourceGroupMember", null);
			Map map = new HashMap();
			for (int i = 1; i < data.length; i++) {
				sum++;
				map.clear();
				String memberId = data[i][1];
				String memberEname = data[i][0];
				String memberType = data[i][3];
				//资源或资源组英文名
				if(!StringUtils.isNotEmpty(memberId)){
					// Column 1 was blank, so the member is looked up by the name in column 0,
					// according to the type in column 3. Any other type skips the row, which still
					// counts in sum. When an id is given, the type is stored without this check.
					if("RESOURCE".equals(memberType)){
						memberId = XSFAUtils.getResourceIdByResourceEname(memberEname,resourceCache,dao);
					}else if("RESOURCE_GROUP".equals(memberType)){
						memberId = XSFAUtils.getResourceGroupIdByGroupEname(memberEname,groupCache,dao);
					}else{
						continue;
					}
				}

				String parentId = data[i][6];
				String parentEname = data[i][5];
				// Same fallback for the parent: the id comes from column 6, or else from a lookup
				// of the group named in column 5.
				if(!StringUtils.isNotEmpty(parentId)){
					parentId = XSFAUtils.getResourceGroupIdByGroupEname(parentEname,groupCache,dao);
				}
				//两者都需要有值才进行导入赋权
				if(StringUtils.isNotEmpty(memberId)&&StringUtils.isNotEmpty(parentId)){
					// Reached only when both ids are non-empty. A row with either id still empty
					// is neither inserted nor counted in x, so 5 rows with one unresolved parent
					// report 5 read and 4 imported.
					map.put("resourceMemberId", memberId);
					map.put("resourceParentId", parentId);
					map.put("memberType", memberType);
					map.put("sortIndex", NumberUtils.toInteger(data[i][4],0));
					map.put("path", " ");
					map.put("recCreator", UserSession.getLoginName());
					map.put("recCreateTime", DateUtils.curDateTimeStr14());
					map.put("recRevisor", " ");
					map.put("recReviseTime", " ");
					map.put("recFlag", "0");

					try {
						dao.insert("XS06.insert", map);
						x++;
					} catch (Exception e) {
						// The first insert failure ends the import with status -1 and the
						// root-cause message, skipping the summary.
						logger.error(e);
						inInfo.setStatus(-1);
						inInfo.setMsg(ExceptionUtil.getRootCauseMessage(e));
						return inInfo;
					}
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
	@SuppressWarnings("unchecked")
	public EiInfo syncCompare(EiInfo inInfo){
		EiInfo outInfo = new EiInfo();
		Map paramMap = new HashMap();
		List userListAll = dao.query("XSFAResource.countMemberGroups",paramMap);
		// The first count element is the total, and pages of 1000 rows are appended unchanged; a
		// total of 0 runs no page query and yields an empty block.
		int size = (int)userListAll.get(0);
		int limit = 1000;
		List<Map> fullList = new ArrayList<Map>();
		for(int i=0;i<size;i+=limit){
			List<Map> userList = dao.query("XSFAResource.queryMemberGroups",paramMap,i,limit);
			fullList.addAll(userList);
			userList = null;
		}
		EiBlock block = outInfo.addBlock("TESGROUPACCESS");
		block.addBlockMeta(initMetaData());
		block.addRows(fullList);
		return outInfo;
	}

	private EiBlockMeta initMetaData() {
		EiBlockMeta eiMetadata = new EiBlockMeta();
		EiColumn eiColumn = new EiColumn("ACLID");
        eiColumn.setDescName("资源ID");
        eiMetadata.addMeta(eiColumn);

		eiColumn = new EiColumn("ACCESSERID");
        eiColumn.setDescName("资源组ID");
        eiMetadata.addMeta(eiColumn);

		eiColumn = new EiColumn("ACCESSERTYPE");
        eiColumn.setDescName("成员类型");
        eiMetadata.addMeta(eiColumn);

		return eiMetadata;
	}
}
