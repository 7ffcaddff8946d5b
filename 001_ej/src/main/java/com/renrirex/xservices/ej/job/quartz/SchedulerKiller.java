/*
 * When the web application is destroyed, this listener shuts down the iplat4j_jobScheduler bean
 * first and then the bean named scheduler.
 */
package com.renrirex.xservices.ej.job.quartz;

import com.renrirex.iplat4j.core.exception.PlatException;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.quartz.Scheduler;
import org.quartz.SchedulerException;

/**
 * 
 * 通过监听器在Web容器关闭时将Scheduler首先shutdown掉。
 * @ClassName: SchedulerKiller 
 */
public class SchedulerKiller implements ServletContextListener {
	public void contextDestroyed(ServletContextEvent event) {
		// A SchedulerException here is only printed, so the second scheduler is still shut down.
		Scheduler scheduler = (Scheduler) PlatApplicationContext.getBean("iplat4j_jobScheduler");
		try {
			scheduler.shutdown();
		} catch (SchedulerException e) {
			e.printStackTrace();
		}
		
		// Lookup and shutdown share one try, so any exception, including a failed bean lookup, is
		// printed instead of escaping the listener.
		Scheduler msgSchedulser = null;
		try {
			// 关闭消息定时器
			msgSchedulser = (Scheduler) PlatApplicationContext.getBean("scheduler");
			msgSchedulser.shutdown();
			System.out.println("MSG: msgSchedulser.shutdown() successed...");
		} catch (SchedulerException e) {
			System.out.println("MSG: msgSchedulser.shutdown() failed...");
			e.printStackTrace();
		} catch (PlatException pe) {
			pe.printStackTrace();
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}
	/**
	 * No startup work; this listener acts only on shutdown.
	 */
	public void contextInitialized(ServletContextEvent event) {
	}
}
