/*
 * Persists the jobs of one named queue as EJPD02 records through the platform bean "dao", which is
 * looked up again on every call. Each operation passes the job key together with the queue name
 * fixed at construction, so one store only ever touches its own queue's jobs. Single-record
 * methods catch and print any exception, so callers never see failures: load then returns null and
 * loadAllKeys an empty or partly filled set. The bulk methods simply loop over the single-record
 * ones.
 */
package com.renrirex.xservices.ej.pd;

import com.renrirex.iplat4j.core.data.ibatis.dao.Dao;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.xservices.ej.pd.domain.EJPD02;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QueueStore {
	private String queueName;

	public QueueStore(String queueName) {
		this.queueName=queueName;
	}
	
	// 删除指定key队列
		public void delete(Object key) {
			try {
				EJPD02 jobSequence = new EJPD02();
				// The key must be a Long; any other type throws ClassCastException, which is
				// caught and printed, so nothing is deleted.
				jobSequence.setJobKey((Long)key);
				jobSequence.setJobQueuename(this.queueName);
				getDao().delete("EJPD02.delete", jobSequence);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		public Dao getDao() {
			return (Dao) PlatApplicationContext.getBean("dao");
		}

		// 删除指定key队列集合
		public void deleteAll(Collection keys) {

			Iterator it = keys.iterator();
			while (it.hasNext()) {

				Object key = it.next();
				delete(key);

			}

		}

		// 存储指定key队列
		public void store(Object key, Object value) {
			try {
				// The passed job object is changed in place: its key and queue name are
				// overwritten before the insert.
				EJPD02 jobSequence = (EJPD02) value;
				jobSequence.setJobKey((Long)key);
				jobSequence.setJobQueuename(this.queueName);
				getDao().insert("EJPD02.insert", jobSequence);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// 存储指定key队列集合
		public void storeAll(Map map) {

			Set set = map.entrySet();
			Iterator it = set.iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();

				store(entry.getKey(), entry.getValue());

			}

		}

		// 载入指定key队列
		public Object load(Object key) {

			EJPD02 jobSequence = null;
			try {
				Map map = new HashMap();
				map.put("jobKey", key);
				map.put("jobQueuename",this.queueName);
				List joblist = getDao().query("EJPD02.query", map);
				// When several records match, only the first one returned is used.
				if (joblist.size() != 0) {
					jobSequence = (EJPD02) joblist.get(0);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return jobSequence;

		}

		// 载入指定key队列集合
		public Map loadAll(Collection keys) {
			Map map = new HashMap();
			Iterator it = keys.iterator();
			while (it.hasNext()) {
				Object key = it.next();

				Object job = load(key);
				// Keys with no stored record still appear in the map, mapped to null.
				map.put(key, job);

			}
			return map;

		}

		// 载入所有key集合
		public Set loadAllKeys() {
			Set keyset = new HashSet();
			try {
				Map params = new HashMap();
				// With only the queue name as a parameter, the query returns every job of this
				// queue; collecting keys into a set drops duplicates.
				params.put("jobQueuename",this.queueName);
				List joblist = getDao().query("EJPD02.query", params);
				for (int i = 0; i < joblist.size(); i++) {
					EJPD02 job = (EJPD02) joblist.get(i);
					Long key = job.getJobKey();
					keyset.add(key);

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return keyset;
		}
}
