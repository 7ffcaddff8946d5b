package com.renrirex.xservices.ej.util;

import com.renrirex.iplat4j.core.data.ibatis.dao.Dao;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EJServiceUtils {
	private static Dao dao = (Dao) PlatApplicationContext.getApplicationContext().getBean("dao");
	
	/**
	 * Builds a comma-separated list of quoted, upper-cased project names
	 * from the built-in projects, "projectName" and "namelist".
	 */
	public static String getProjectList() {
		String project = "";
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("IPLAT4J", "IPLAT4J");
		map.put("XSERVICES", "XSERVICES");
		String projectEname = PlatApplicationContext.getProperty("projectName");
		if (null != projectEname && !"".equals(projectEname)) {
			projectEname = projectEname.toUpperCase();
		}
		map.put(projectEname, projectEname);
		String nameList = PlatApplicationContext.getProperty("namelist");
		if(!"".equals(nameList) && null != nameList) {
			nameList = nameList.toUpperCase();
			String[] projects = nameList.split(",");
			
			if(projects.length >0) {
				for (int i = 0; i < projects.length; i++) {
					map.put(projects[i], projects[i]);
				}
			}
			
		}
		for (String value : map.values()) {
			 project += ",'"+value+"'";
		}
		if(!"".equals(project)) {
			project = project.substring(1,project.length());
		}
		return project;
	}

	private static final Pattern CONDITION = Pattern.compile(
			"\\s*(?:(and|or)\\s+)?(\\w+)\\s*(=|<>|!=|>=|<=|>|<|not\\s+like|like)\\s*'((?:[^']|'')*)'\\s*", Pattern.CASE_INSENSITIVE);

	/**
	 * Splits a page's condition (field op 'value', joined by and/or) into rows of join, column, op and value,
	 * so that the statement binds each value as a parameter; any other text is refused.
	 */
	public static List getConditions(String sql) {
		List conditions = new ArrayList();
		Matcher matcher = CONDITION.matcher(sql);
		int end = 0;
		while (end < sql.length() && matcher.region(end, sql.length()).lookingAt()
				&& conditions.isEmpty() == (matcher.group(1) == null)) {
			Map condition = new HashMap();
			condition.put("join", matcher.group(1) == null ? "" : matcher.group(1));
			condition.put("column", matcher.group(2));
			condition.put("op", matcher.group(3));
			condition.put("value", matcher.group(4).replace("''", "'"));
			conditions.add(condition);
			end = matcher.end();
		}
		if (end < sql.length()) {
			throw new IllegalArgumentException("无效的查询条件: " + sql);
		}
		return conditions;
	}
}
