/*
 * Tells whether a resource name belongs to a project the framework knows. The name is split on its
 * first underscore into a project prefix and a resource name. The prefix is checked, ignoring
 * case, against a lazily built set of project enames.
 */
package com.renrirex.xservices.xs.fa.utils;

import com.renrirex.iplat4j.core.FrameworkInfo;
import com.renrirex.iplat4j.core.util.StringUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 项目工具类
 */
public class ProjectUtils {
	/**
	 * Stays null until the first containsProject call. It is then filled once from FrameworkInfo
	 * and never refreshed.
	 */
	private static Set<String> projectSet = null;

	private static String SPILTER = "_";
	public static final String KEY_RESOURCE_NAME = "resourceName";
	public static final String KEY_PROJECT_NAME = "projectName";

	private static void initProjectSet() {
		if (projectSet == null) {
			List<Map> projectList = FrameworkInfo.getProjectList();
			projectSet = new HashSet<>();
			for (Map projectMap : projectList) {
				String project = (String) projectMap.get("projectEname");
				project = project.toUpperCase();
				projectSet.add(project);
			}

		}
	}

	public static boolean containsProject(String projectEname) {
		// Both sides are upper-cased, so "abc" and "ABC" match the same project.
		projectEname = projectEname.toUpperCase();
		initProjectSet();
		return projectSet.contains(projectEname);
	}

	public static boolean isProjectResource(String resourceName) {
		Map<String, String> resourceMap = spilterResource(resourceName);
		return isProjectResource(resourceMap);
	}

	public static boolean isProjectResource(Map<String, String> resourceMap) {
		boolean result = false;

		// A name with no underscore has no project key, so it is never a project resource.
		String projectName = resourceMap.get(KEY_PROJECT_NAME);
		if (StringUtils.isNotEmpty(projectName)) {
			result = containsProject(projectName);
		}

		return result;
	}

	public static Map<String, String> spilterResource(String resourceName) {
		Map<String, String> resourceMap = new HashMap<>();
		// The name "ABC_FORM1" gives project ABC and resource FORM1. "A_B_C" gives A and B, and
		// the rest is dropped.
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
