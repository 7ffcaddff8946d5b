/*
 * Imports users from an uploaded spreadsheet into the XS01 user table and exports every user as a
 * TESUSERINFO block. readFile reads sheet 0, checks the header row's width, skips login names that
 * already exist, and inserts the others with a hashed password and expiry dates taken from
 * properties. syncCompare counts all users, pages through them 1000 rows at a time, and adds them
 * under the three-column header built by initMetaData.
 */
package com.renrirex.xservices.xs.fa.service;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiBlockMeta;
import com.renrirex.iplat4j.core.ei.EiColumn;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.log.Logger;
import com.renrirex.iplat4j.core.log.LoggerFactory;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.iplat4j.core.util.DateUtils;
import com.renrirex.iplat4j.core.util.ExceptionUtil;
import com.renrirex.iplat4j.core.util.StringUtils;
import com.renrirex.iplat4j.core.web.threadlocal.UserSession;
import com.renrirex.xservices.xs.authentication.SecurityBridgeFactory;
import com.renrirex.xservices.xs.fa.utils.ReadExcelUtils;
import com.renrirex.xservices.xs.fa.utils.XSFAUtils;
import com.renrirex.xservices.xs.util.XSServiceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.web.multipart.MultipartFile;

/**
 * @Title 用户导入服务
 */
public class ServiceXSFA28 extends ServiceEPBase {
	/**
	 * Minimum width of the header row; the import reads columns 0 to 8, so narrower files are
	 * rejected before any row is read.
	 */
	private final int columnCount = 9;
	/**
	 * Static, so it is read once when the class loads; only the exact value "on" enables the
	 * configured default password.
	 */
	private static String defaultPasswordSwitch = PlatApplicationContext.getProperty("xservices.security.default.password.switch");
	private static final Logger logger = LoggerFactory.getLogger(ServiceXSFA28.class);

	public EiInfo readFile(EiInfo inInfo) throws IOException {

		MultipartFile file = (MultipartFile) inInfo.get("file");
		String msg = "";
		if (file != null) {

			InputStream in = file.getInputStream();
			// Row 0 is treated as the header; the loop below starts at row 1.
			String[][] data = ReadExcelUtils.getDataByInputStream(in, 0);

			// 判断模板文件列数是否符合
			if(data[0].length < columnCount) {
				msg = "导入失败!当前导入文件的列数为:[" + data[0].length + "]列,模板中列数为[" + columnCount
						+ "]列,请重新选择正确的导入文件.";
				inInfo.setMsg(msg);
				inInfo.setStatus(-1);
				in.close();
				return inInfo;
			}

			// sum counts every data row, while x counts only inserted rows, so rows with existing
			// login names raise sum alone.
			int sum = 0;
			int x = 0;

			// One map is reused for all rows and cleared after each insert; a skipped row only
			// sets userId and loginName, which the next row overwrites.
			Map map = new HashMap();
			for (int i = 1; i < data.length; i++) {
				sum++;
				map.put("userId", StringUtils.isNotEmpty(data[i][1]) ? data[i][1] : XSServiceUtils.getUUID());
				String loginName = data[i][0];
				map.put("loginName", loginName);
				// Existing users are skipped, not updated.
				boolean exists = XSFAUtils.userExists(loginName, dao);
				if (!exists) {
					// The initial password is the login name unless the switch is "on" and a
					// non-blank default is configured; only the encoded form is stored.
					String password = data[i][0];
		    		if("on".equals(defaultPasswordSwitch)) {
		    			String defaultPassword = PlatApplicationContext.getProperty("xservices.security.default.password");
		    			if(org.apache.commons.lang.StringUtils.isNotBlank(defaultPassword)) {
		    				password = defaultPassword;
		    			}
		    		}
					map.put("password", SecurityBridgeFactory.getSecurityPasswordEncrypt().encode(password));
					map.put("status", "1");
					map.put("userName", data[i][2]);
					map.put("gender", "1");
					map.put("mobile", StringUtils.defaultIfEmpty(data[i][6], " "));
					map.put("email", StringUtils.defaultIfEmpty(data[i][7], " "));
					map.put("userType", "COMPANY".equals(data[i][8]) ? "COMPANY" : "USER");

					// 设置时间
					String accountExpireDays = PlatApplicationContext.getProperty("xservices.security.accountExpireDays");
					String pwdExpireDays = PlatApplicationContext.getProperty("xservices.security.pwdExpireDays");
					GregorianCalendar gc = new GregorianCalendar();
					gc.setTime(new Date());
					// Field 5 is Calendar.DATE, so this adds the configured number of days to
					// today; a missing or non-numeric property makes parseInt throw outside the
					// try below.
					gc.add(5, Integer.parseInt(accountExpireDays));
					map.put("accountExpireDate", DateUtils.toDateStr8(gc.getTime()));
					gc.setTime(new Date());
					gc.add(5, Integer.parseInt(pwdExpireDays));
					map.put("pwdExpireDate", DateUtils.toDateStr8(gc.getTime()));

					// Only an exact "0" in column 3 leaves the account unlocked; blank or any
					// other value locks it.
					map.put("isLocked", "0".equals(data[i][3]) ? "0" : "1");
					map.put("sortIndex", "0");
					map.put("recCreator", UserSession.getLoginName());
					map.put("recCreateTime", DateUtils.curDateTimeStr14());
					map.put("recRevisor", " ");
					map.put("recReviseTime", " ");
					map.put("pwdReviseDate", " ");
					map.put("pwdRevisor", " ");
					map.put("archiveFlag", "0");
					map.put("userGroupEname", StringUtils.defaultIfEmpty(data[i][4], " "));

					// A failed insert stops the import at this row with status -1 and the
					// root-cause message, and later rows are not read.
					try {
						dao.insert("XS01.insert", map);
						x++;
					} catch (Exception e) {
						logger.error(e);
						inInfo.setStatus(-1);
						inInfo.setMsg(ExceptionUtil.getRootCauseMessage(e));
						return inInfo;
					}
					
					map.clear();
				}
			}
			in.close();

			// For example, 10 data rows with 3 existing login names give 共读取10条记录,其中7条记录导入成功。
			msg = msg + "共读取" + sum + "条记录,其中" + x + "条记录导入成功。";
			inInfo.setMsg(msg);

		}
		return inInfo;
	}
	
	/**
	 * 查询全部用户数据
	 * @param inInfo
	 * @return TESUSERINFO块
	 */
	@SuppressWarnings("unchecked")
	public EiInfo syncCompare(EiInfo inInfo) {
		
		// 查询TESUSERINFO所有数据用于导出
		EiInfo outInfo = new EiInfo();
		Map paramMap = new HashMap();
		
		// 用户总数量
		List userListAll = dao.query("XSFAUser.countForAllUsers", paramMap);
		// The count query returns one row whose first element is cast to Integer.
		int size = (Integer) userListAll.get(0);
		int limit = 1000;
		List<Map> fullList = new ArrayList<Map>();
		// Offsets step by the limit, so 2500 users give offsets 0, 1000 and 2000, three queries
		// whose rows are all held in fullList.
		for(int i = 0; i < size; i += limit) {
			List<Map> userList = dao.query("XSFAUser.queryForAllUsers", paramMap, i, limit);
			fullList.addAll(userList);
			userList = null;
		}
		
		EiBlock block = outInfo.addBlock("TESUSERINFO");
		// 定义表头
		block.addBlockMeta(initMetaData());
		
		block.addRows(fullList);
		
		return outInfo;
		
	}
	
	// 数据列
	private EiBlockMeta initMetaData() {
		// Declares the ID, ENAME and CNAME columns with their display names for the block's rows.
		EiBlockMeta eiMetadata = new EiBlockMeta();
		// 用户ID
		EiColumn eiColumn = new EiColumn("ID");
		eiColumn.setDescName("用户ID");
		eiMetadata.addMeta(eiColumn);
		// 用户英文名
		eiColumn = new EiColumn("ENAME");
		eiColumn.setDescName("用户英文名");
		eiMetadata.addMeta(eiColumn);
		// 用户中文名
		eiColumn = new EiColumn("CNAME");
		eiColumn.setDescName("用户中文名");
		eiMetadata.addMeta(eiColumn);
		return eiMetadata;
	}
	
}
