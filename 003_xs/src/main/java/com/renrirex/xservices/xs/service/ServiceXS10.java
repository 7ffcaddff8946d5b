/*
 * Stores, updates and deletes data-permission records that link an auth group, a resource and an
 * auth object to a condition definition (sqlId), and fills lookup blocks for picking groups,
 * resources, condition ids and a group's existing grants. insert, update and delete each walk the
 * rows of the "result" block in order, call the XS10 dao statements, and stop at the first failing
 * row, returning inInfo with status -1 and a message. Successful inserts and deletes are each
 * recorded as an XEye audit entry. The lookup methods run a base query that fills "result", then
 * move those rows into a differently named block (resultA, resultB, resultC). Non-admin users get
 * their login name added as a query condition.
 */
package com.renrirex.xservices.xs.service;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.log.xeye.entity.XEyeEntity;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.iplat4j.core.util.DateUtils;
import com.renrirex.xservices.xs.domain.XS02;
import com.renrirex.xservices.xs.domain.XS04;
import com.renrirex.xservices.xs.domain.XS09;
import com.renrirex.xservices.xs.domain.XS10;
import com.renrirex.xservices.xs.util.LoginUserDetails;
import com.renrirex.xservices.xs.util.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ServiceXS10 extends ServiceEPBase {

	/**
	 * Used only to record exception messages from the batch methods.
	 */
	private static final Logger logger = Logger.getLogger(ServiceXS10.class);

	@Override
	public EiInfo initLoad(EiInfo inInfo) {

		// The base load uses the XS10 domain prototype; the empty result and resultD blocks are
		// added so the client always finds both blocks.
		EiInfo outInfo = super.initLoad(inInfo, new XS10());

		outInfo.addBlock("result");
		outInfo.addBlock("resultD");

		return outInfo;
	}

	public EiInfo query(EiInfo inInfo) {

		EiInfo outInfo = super.query(inInfo, "XS10.query", new XS10());

		return outInfo;
	}

	public EiInfo delete(EiInfo inInfo) {

		// Holds the message returned to the caller, either the failure text of the first bad row
		// or the final success count.
		StringBuffer sb = new StringBuffer();
		EiBlock block = inInfo.getBlock("result");

    	// Each row must carry authResourceId, authGroupId and authObjectId; a missing one gives
    	// null, and toString then throws outside the try, so that exception leaves the method
    	// instead of becoming a status -1 reply.
    	int cntRow = block.getRowCount();
		for (int i = 0; i < cntRow; i++) {
			Map row = block.getRow(i);
			String authResourceId = row.get("authResourceId").toString();
			String authGroupId = row.get("authGroupId").toString();
			String authObjectId = row.get("authObjectId").toString();
	        // The three ids together form the key handed to XS10.delete.
	        Map m = new HashMap();
	        m.put("authResourceId", authResourceId);
	        m.put("authGroupId", authGroupId);
	        m.put("authObjectId", authObjectId);
	        
	        try {
	            dao.delete("XS10.delete", m);
	            
				// Audit entry with log id 1105, written only after the delete succeeded; the group
				// and resource names and sqlId come from the row as sent, not from the database.
				XEyeEntity eye = new XEyeEntity();
				eye.setLogId("1105");
				eye.setLogName("解除权限");
				eye.setInvokeInfo(UserSession.getUser().getUsername() + "在"
						+ DateUtils.curDateStr("yyyy-MM-dd HH:mm:ss") + "为群组： "
						+ row.get("authGroupEname") + "解除了名为： " + row.get("authResourceEname")
						+ "的数据集，条件定义ID为:" + row.get("sqlId") + "的权限过滤信息");
				// Records the status inInfo carries at this moment, which is still whatever the
				// caller sent, because status 1 is set only after the loop.
				eye.setStatus(inInfo.getStatus() + "");

				eye.set("x_xs_agi", authGroupId);
				eye.set("x_xs_on", UserSession.getUser().getUsername());
				eye.set("x_xs_age", row.get("authGroupEname"));
				eye.set("x_xs_ari", authResourceId);
				eye.set("x_xs_are", row.get("authResourceEname"));
				eye.set("x_xs_sqi", row.get("sqlId"));

				this.log(eye);

	        } catch (Exception e) {
	            // The first failure ends the batch; rows before it stay deleted and logged. If row
	            // 3 fails, the message starts "删除第3条记录失败".
	            sb.append("删除第" + (i+1) + "条记录失败\n" + e.getMessage());
	            inInfo.setStatus(-1);
	            inInfo.setMsg(sb.toString());
	            logger.error(e.getMessage());
	            return inInfo;
	        }
		}
		// Counts every row sent, e.g. 4 rows give "删除4条记录成功".
		sb.append("删除" + cntRow + "条记录成功\n");
		
		// Every failure returns early, so status is -1 here only if the caller already sent -1;
		// otherwise it becomes 1.
		if (inInfo.getStatus() != -1) {
			inInfo.setStatus(1);
        }
		inInfo.setMsg(sb.toString());

		return inInfo;
	}

	public EiInfo update(EiInfo inInfo) {

        StringBuffer sb = new StringBuffer();
        EiBlock block = inInfo.getBlock("result");
        // Collects each updated record as read back from the database.
        List returnResultList = new ArrayList();
        int len = block.getRowCount();
        for (int i = 0; i < len; i++) {
            Map row = block.getRow(i);
			// Every row needs these four keys; a null value throws before the try, so that
			// exception leaves the method.
			String authResourceId = row.get("authResourceId").toString();
			String authGroupId = row.get("authGroupId").toString();
			String authGroupType = row.get("authGroupType").toString();
			String archiveFlag = row.get("archiveFlag").toString();
            Map m = new HashMap();
            m.put("authResourceId", authResourceId);
            m.put("authGroupId", authGroupId);
            m.put("authGroupType", authGroupType);
            m.put("archiveFlag", archiveFlag);
            // Revisor is the session user; the revise time is the 14-character timestamp string
            // from DateUtils.
            m.put("recRevisor", UserSession.getUser().getUsername());
            m.put("recReviseTime", DateUtils.curDateTimeStr14());
            try {
                dao.update("XS10.update", m);
                sb.append("更新第" + (i + 1) + "条记录成功\n");
                
                // After the update, the two id keys in m are set to "" and XS10.query is run with
                // the remaining values. The first returned row is kept; an empty result makes
                // get(0) throw, and the catch then treats this row as failed.
                m.put("authResourceId", "");
                m.put("authGroupId", "");
                List updList = dao.query("XS10.query", m);
                Map newRow = (Map) updList.get(0);
                returnResultList.add(newRow);  
            } catch (Exception e) {
                // The second setMsg replaces the first, so the caller receives the exception
                // message rather than the row number text.
                sb.append("更新第" + (i + 1) + "条记录失败\n");
                inInfo.setStatus(-1);
                inInfo.setMsg(sb.toString());
                inInfo.setMsg(e.getMessage());
                logger.error(e.getMessage());
                return inInfo;
            }
        }
		
		// Same status rule as in delete: it stays -1 only if the caller sent -1.
		if (inInfo.getStatus() != -1) {
			inInfo.setStatus(1);
        }
        inInfo.setMsg(sb.toString());
       
        if (returnResultList.size() > 0) {
        }

		return inInfo;
	}

	public EiInfo insert(EiInfo inInfo) {

		StringBuffer sb = new StringBuffer();
		StringBuffer detail = new StringBuffer();
		EiBlock block = inInfo.getBlock("result");
    	int cntRow = block.getRowCount();
    	List returnResultList = new ArrayList();
    	for (int i = 0; i < cntRow; i++) {
    		// The row map itself is the insert parameter, so the creator, time, archiveFlag and
    		// revisor fields are put into it directly.
    		Map m = block.getRow(i);
    		try {
				// Reading inside the try means a missing key's NullPointerException is reported as
				// a failure of this row with status -1.
				String sqlId = m.get("sqlId").toString();
				String authResourceId = m.get("authResourceId").toString();
				String authGroupId = m.get("authGroupId").toString();
				String authObjectId = m.get("authObjectId").toString();
				// sqlId, authGroupId and authResourceId must be non-empty; authObjectId may be
				// empty. Because rows are checked one at a time, rows before an invalid one are
				// already inserted.
				if ("".equals(sqlId) || "".equals(authGroupId)
						|| "".equals(authResourceId)) {
					inInfo.setMsg("新增第" + (i + 1) + "条记录失败,授权集合，授权资源以及SQL标识均不能为空\n");
					inInfo.setStatus(-1);
					return inInfo;
				}
				// The four ids are used both for the duplicate check and for reading the new
				// record back after the insert.
				Map qmap = new HashMap();
				qmap.put("sqlId", sqlId);
				qmap.put("authResourceId", authResourceId);
				qmap.put("authGroupId", authGroupId);
				qmap.put("authObjectId",authObjectId);
				List existing = dao.query("XS10.query", qmap);
				// A duplicate ends the batch with status -1, and the id fields of this row are
				// blanked before returning.
				if (existing != null && existing.size() > 0) {
					inInfo.setMsg("新增第" + (i + 1) + "条记录失败,该记录已存在\n");
					inInfo.setStatus(-1);
					m.put("authResourceId", "");
					m.put("authGroupId", "");
					m.put("sqlId", "");
					return inInfo;
				} else {
					// New records get the session user and a 14-character timestamp; archiveFlag
					// defaults to "0" when missing or empty, and the revisor fields are set to a
					// single space.
					m.put("recCreator", UserSession.getUser().getUsername());
					m.put("recCreateTime", DateUtils.curDateTimeStr14());
					String archiveFlag = (String) m.get("archiveFlag");
					if (null == archiveFlag || "".equals(archiveFlag)) {
						archiveFlag = "0";
						m.put("archiveFlag", archiveFlag);
					}
					m.put("recRevisor", " ");
					m.put("recReviseTime", " ");
					dao.insert("XS10.insert", m);
					// The read-back row supplies authGroupEname and authResourceEname for the
					// audit text and the write-back; an empty result throws at get(0) and is
					// reported as a failure of this row.
					List updList = dao.query("XS10.query", qmap);
					Map newRow = (Map) updList.get(0);
					returnResultList.add(newRow);
					
					// Audit entry with log id 1104, recording the granting user, the group, the
					// resource and the sqlId.
					XEyeEntity eye = new XEyeEntity();
					eye.setLogId("1104");
					eye.setLogName("授予权限");
					eye.setInvokeInfo(UserSession.getUser().getUsername() + "在"
							+ DateUtils.curDateStr("yyyy-MM-dd HH:mm:ss")
							+ "为群组/组织机构： " + newRow.get("authGroupEname")
							+ "授予了名为： " + newRow.get("authResourceEname") + "的数据集，条件定义ID为:"
							+ sqlId + "的权限过滤信息");
					eye.setStatus(inInfo.getStatus() + "");

					eye.set("x_xs_agi", authGroupId);
					eye.set("x_xs_on", UserSession.getUser().getUsername());
					eye.set("x_xs_age", newRow.get("authGroupEname"));
					eye.set("x_xs_ari", authResourceId);
					eye.set("x_xs_are", newRow.get("authResourceEname"));
					eye.set("x_xs_sqi", sqlId);

					this.log(eye);
				}	
			} catch (Exception e) {
				// E.g. a failure on the second row gives "新增第2条记录失败" followed by the exception
				// text, and the row's id fields are blanked.
				sb.append("新增第" + (i + 1) + "条记录失败\n" + e.getMessage());
				m.put("authResourceId", "");
				m.put("authGroupId", "");
				m.put("sqlId", "");
				inInfo.setStatus(-1);
				inInfo.setMsg(sb.toString());
				detail.append(e.getMessage());
				logger.error(e.getMessage());
				return inInfo;
			}
        }
        sb.append("新增" + cntRow + "条记录成功\n");
		if (inInfo.getStatus() != -1) {
			inInfo.setStatus(1);
		}
		inInfo.setMsg(sb.toString());
		inInfo.setDetailMsg(detail.toString());
		// 写回新返回的记录
		if (returnResultList.size() > 0) {
			// The block then holds the database versions, which include the group and resource
			// display names, in place of the rows the client sent.
			block.setRows(returnResultList);
		}

		return inInfo;
	}

    /**
     * 根据用户名查询群组
     */
    public EiInfo queryForMemberGroups(EiInfo inInfo) {
        // The groupId condition is cleared before every search.
        inInfo.setCell("inqu_status", 0, "groupId", "");
        // The base query reads and writes the "result" block; when the client sent only resultA, a
        // result block with resultA's attributes (such as paging) is created so the query uses
        // them.
        if (null == inInfo.getBlock("result")
                && null != inInfo.getBlock("resultA")) {
            EiBlock block = new EiBlock("result");
            block.setAttr(inInfo.getBlock("resultA").getAttr());
            inInfo.setBlock(block);
        }
        String loginName = UserSession.getUser().getUsername();
        boolean isUserAdmin = LoginUserDetails.isUserAdmin(loginName);
        // 不是超管只能查询自己权限范围
        if(!isUserAdmin) {
            // Non-admins get their login name as a condition, so XS10.queryForMemberGroups can
            // limit the groups to their own scope; admins search without it.
            inInfo.set("inqu_status-0-loginName", loginName);
        }
		EiInfo outInfo = super.query(inInfo,
				"XS10.queryForMemberGroups",
				new XS02());
		// The rows are returned as resultA. Its attributes come from the input's result block,
		// which holds resultA's attributes when it was created above, or otherwise from the query
		// output.
		EiBlock block = new EiBlock("resultA");
		block.setRows(outInfo.getBlock("result").getRows());
        if (null != inInfo.getBlock("resultA")) {
            block.setAttr(inInfo.getBlock("result").getAttr());
        }
        else {
            block.setAttr(outInfo.getBlock("result").getAttr());
        }
		outInfo.setBlock(block);
		// The message is cleared so the base query's message is not shown.
		outInfo.setMsg("");
		return outInfo;
    }

    /**
     * 查询被授权资源
     */
    public EiInfo queryForMemberResource(EiInfo inInfo) {
        if (null == inInfo.getBlock("result")
                && null != inInfo.getBlock("resultB")) {
            EiBlock block = new EiBlock("result");
            block.setAttr(inInfo.getBlock("resultB").getAttr());
            inInfo.setBlock(block);
        }
        if(inInfo.getBlock("inqu_status") == null) {
            // The resource type defaults to DATAS only when no inqu_status block was sent at all.
            inInfo.set("inqu_status-0-type", "DATAS");
        }
        String loginName = UserSession.getUser().getUsername();
        boolean isUserAdmin = LoginUserDetails.isUserAdmin(loginName);
        if(!isUserAdmin) {
            inInfo.set("inqu_status-0-loginName", loginName);
        }
        // Uses statement XS06.queryResource with the XS04 prototype; the rows are moved into
        // resultB in the same way resultA is filled in queryForMemberGroups.
        EiInfo outInfo = super.query(inInfo, "XS06.queryResource", new XS04());
		EiBlock block = new EiBlock("resultB");
		block.setRows(outInfo.getBlock("result").getRows());
        if (null != inInfo.getBlock("resultB")) {
            block.setAttr(inInfo.getBlock("resultB").getAttr());
        }
        else {
            block.setAttr(outInfo.getBlock("result").getAttr());
        }
		outInfo.setBlock(block);
		outInfo.setMsg("");
		return outInfo;
    }
    /**
     * 查询条件定义ID
     */
    public EiInfo queryForSqlId(EiInfo inInfo) {
        if (null == inInfo.getBlock("result")
                && null != inInfo.getBlock("resultC")) {
            EiBlock block = new EiBlock("result");
            block.setAttr(inInfo.getBlock("resultC").getAttr());
            inInfo.setBlock(block);
        }
        if(inInfo.getBlock("inqu_status") != null) {
        	// The first query row's authSqlId is copied to sqlId so that XS09.query filters on it;
        	// an inqu_status block with no rows throws at get(0).
        	EiBlock block = inInfo.getBlock("inqu_status");
			List returnResultList = block.getRows();
        	Map q = (Map) returnResultList.get(0);
        	q.put("sqlId", q.get("authSqlId"));
        }
        // The rows are returned as resultC, with attributes taken from the input resultC when
        // present, otherwise from the query output.
        EiInfo outInfo = super.query(inInfo, "XS09.query", new XS09());
		EiBlock block = new EiBlock("resultC");
		block.setRows(outInfo.getBlock("result").getRows());
        if (null != inInfo.getBlock("resultC")) {
            block.setAttr(inInfo.getBlock("resultC").getAttr());
        }
        else {
            block.setAttr(outInfo.getBlock("result").getAttr());
        }
		outInfo.setBlock(block);
		outInfo.setMsg("");
		return outInfo;
    }

	/**
     * 根据群组查询资源授权信息
     */
    public EiInfo queryGroupResource(EiInfo inInfo) {
        // Reads the group id, resource names and types from the first query row; groupId is passed
        // to the statement as authGroupId.
        String groupId = (String) inInfo.getCell("inqu_status", 0, "groupId");
        String resourceEnames = (String) inInfo.getCell("inqu_status", 0, "resourceEnames");
        String types = (String) inInfo.getCell("inqu_status", 0, "types");
		Map selectCondition = new HashMap();
		selectCondition.put("authGroupId", groupId);
		selectCondition.put("resourceEnames", resourceEnames);
		selectCondition.put("types", types);
		// Calls the dao directly instead of the base query, so resultD holds the full list with no
		// paging attributes set.
		List<Map> lists = dao.query("XS10.queryGroupResource", selectCondition);
		inInfo.setRows("resultD", lists);
		return inInfo;
    }

}
