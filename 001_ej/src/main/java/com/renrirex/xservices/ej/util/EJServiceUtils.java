/*
 * Merges fixed and configured project names into one single-quoted, comma-separated, upper-cased
 * string; the Dao bean is looked up when the class loads, so the Spring context must exist first.
 */
package com.renrirex.xservices.ej.util;

import com.renrirex.iplat4j.core.data.ibatis.dao.Dao;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;

import java.util.HashMap;

public class EJServiceUtils {
	private static Dao dao = (Dao) PlatApplicationContext.getApplicationContext().getBean("dao");
	
	/**
	 * Builds a comma-separated list of quoted, upper-cased project names
	 * from the built-in projects, "projectName" and "namelist".
	 */
	public static String getProjectList() {
		String project = "";
		// Using names as keys removes duplicates, and HashMap iteration leaves the output order
		// unspecified.
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("IPLAT4J", "IPLAT4J");
		map.put("XSERVICES", "XSERVICES");
		String projectEname = PlatApplicationContext.getProperty("projectName");
		if (null != projectEname && !"".equals(projectEname)) {
			projectEname = projectEname.toUpperCase();
		}
		// If projectName is unset, a null key is stored and later written as 'null'.
		map.put(projectEname, projectEname);
		String nameList = PlatApplicationContext.getProperty("namelist");
		if(!"".equals(nameList) && null != nameList) {
			nameList = nameList.toUpperCase();
			// Entries are not trimmed, so "a, b" yields 'A' and ' B'.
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
			// Drops the leading comma, turning ",'A','B'" into "'A','B'".
			project = project.substring(1,project.length());
		}
		return project;
	}

}
