/*
 * Decides whether a resource name starts with a known project name followed by an underscore.
 * spilterResource cuts the name at "_", and isProjectResource checks the prefix against a set of
 * upper-cased project names. That set is loaded from FrameworkInfo on the first containsProject
 * call and is kept in a static field afterwards.
 */
package com.renrirex.xservices.xs.up.utils;

import com.renrirex.iplat4j.core.FrameworkInfo;
import com.renrirex.iplat4j.core.util.StringUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>Title: ProjectUtils<／p>
 * <p>Description: 项目工具类<／p>
 */
public class ProjectUtils {

	/**
	 * Stays null until the first containsProject call fills it, so changes to the framework
	 * project list made after that call are not picked up.
	 */
	private static Set<String> projectSet = null;
	private static String SPILTER = "_";
	public static final String KEY_RESOURCE_NAME = "resourceName";
	public static final String KEY_PROJECT_NAME = "projectName";
	
	/**
	 * 初始化项目列表
	 */
	private static void initProjectSet() {
		
		if (projectSet == null) {
			List<Map> projectList = FrameworkInfo.getProjectList();
			projectSet = new HashSet<String>();
			for (Map projectMap : projectList) {
				String project = (String) projectMap.get("projectEname");
				project = project.toUpperCase();
				projectSet.add(project);
			}
		}
	}

	/**
	 * 判断项目是否存在（不区分大小写）
	 * @param projectEname
	 * @return
	 **/
	public static boolean containsProject(String projectEname) {
		// Both sides are upper-cased, so "abc" matches a project registered as "Abc".
		projectEname = projectEname.toUpperCase();
		initProjectSet();
		return projectSet.contains(projectEname);
	}
	
	/**
	 * 判断资源名是否带有已知项目前缀
	 * @param resourceName
	 * @return
	 **/
	public static boolean isProjectResource(String resourceName) {
		Map<String, String> resourceMap = spilterResource(resourceName);
		return isProjectResource(resourceMap);
	}
	
	/**
	 * 判断拆分后的资源是否带有已知项目前缀
	 * @param resourceMap
	 * @return
	 **/
	public static boolean isProjectResource(Map<String, String> resourceMap) {
		boolean result = false;
		String projectName = resourceMap.get(KEY_PROJECT_NAME);
		// A name without an underscore has no project key, and "_XS" gives an empty project; both
		// cases return false without loading the set.
		if (StringUtils.isNotEmpty(projectName)) {
			result = containsProject(projectName);
		}		
		return result;
	}	
	
	/**
	 * 按分隔符拆分为项目名和资源名，无分隔符时仅有资源名
	 */
	public static Map<String, String> spilterResource(String resourceName) {
		Map<String, String> resourceMap = new HashMap<String, String>(); 
		// Only the first two pieces are kept, so "ABC_XS_01" gives project "ABC" and resource
		// "XS", and "01" is dropped.
		String[] resource = resourceName.split(SPILTER);
		if (resource.length > 1) {
			resourceMap.put(KEY_PROJECT_NAME, resource[0]);
			resourceMap.put(KEY_RESOURCE_NAME, resource[1]);
		} else {
			resourceMap.put(KEY_RESOURCE_NAME, resourceName);
		}
		return resourceMap;
	}
}
