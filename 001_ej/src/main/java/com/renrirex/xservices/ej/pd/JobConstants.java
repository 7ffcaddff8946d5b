/*
 * String constants shared by the job code: the state values written to the run log, plus several
 * key and name strings.
 */
package com.renrirex.xservices.ej.pd;

public class JobConstants {
	public static final String CONCURRENTCOUNT = "concurrentcount";
	public static final String RESULTBLOCKNAME = "result";
	public static final String EJPD01_UPDATE_TIME = "ejpd01UpdateTime";
	public static final String LAST_UPDATE_TIME = "lastUpdateTime";

	//任务状态
	public static final String RUNNING = "Running";
	/**
	 * JobCall writes only Running, Failed and End; it never sets Waiting or Timeout.
	 */
	public static final String WAITING = "Waiting";
	public static final String FAILED = "Failed";
	public static final String END = "End";
	public static final String TIMEOUT = "Timeout";
	
	public static final String IDGENERATORNAME = "idgenerator";

	public static final String RESTART_TASK = "1";
}
