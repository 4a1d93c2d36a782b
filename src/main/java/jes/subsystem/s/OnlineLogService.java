/*
 * Keeps log lines per thread id in a shared ConcurrentHashMap. info, warn and error append a
 * time-stamped line, and insertFinishFlag records the finish time. getLogs returns the lines from
 * an index on, so a poller can ask again with the count it already holds. A log is created on its
 * first write or finish mark, and only then are expired finished logs purged.
 */
package jes.subsystem.s;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jes.utils.DateUtil;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

/**
 * Online logs kept in memory, one per thread id, which a page polls with getLogs until it is finished. Finished logs
 * are dropped an hour after they finish.
 */
@Service
public class OnlineLogService {
	private static Logger logger = Logger.getLogger(OnlineLogService.class);

	/**
	 * One hour: 3600 × 1000 = 3,600,000 ms.
	 */
	private static final long KEEP_MILLIS = 3600 * 1000L;

	private Map<String, OnlineLog> logs = new ConcurrentHashMap<String, OnlineLog>();

	public void info(String threadId, String msg, String userId) {
		add(threadId, "INFO", msg);
	}

	public void warn(String threadId, String msg, String userId) {
		add(threadId, "WARN", msg);
	}

	public void error(String threadId, String msg, String userId) {
		add(threadId, "ERROR", msg);
	}

	/** Marks the log finished. */
	public void insertFinishFlag(String threadId, String userId) {
		// Marking an id with no log yet creates an empty log that is already finished.
		log(threadId).finishedAt = System.currentTimeMillis();
	}

	/** The lines from index start on (each time, level, msg) and whether the log is finished. */
	public Map<String, Object> getLogs(String threadId, int start) {
		OnlineLog log = logs.get(threadId);
		List<Map<String, String>> lines = new ArrayList<Map<String, String>>();
		boolean finished = false;
		// An unknown thread id gives no lines and finished false.
		if (log != null) {
			// add appends under the same lock, so the copy never sees a list mid-change.
			synchronized (log.lines) {
				if (start < log.lines.size()) {
					lines.addAll(log.lines.subList(Math.max(start, 0), log.lines.size()));
				}
			}
			finished = log.finishedAt > 0;
		}
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("lines", lines);
		m.put("finished", finished);
		return m;
	}

	private void add(String threadId, String level, String msg) {
		logger.debug("[" + threadId + "] " + level + " " + msg);
		Map<String, String> line = new HashMap<String, String>();
		line.put("time", DateUtil.getNowTime());
		line.put("level", level);
		line.put("msg", msg == null ? "" : msg);
		OnlineLog log = log(threadId);
		synchronized (log.lines) {
			log.lines.add(line);
		}
	}

	private OnlineLog log(String threadId) {
		OnlineLog log = logs.get(threadId);
		if (log == null) {
			// Only finished logs can be purged, since an unfinished log keeps finishedAt 0.
			dropOld();
			OnlineLog created = new OnlineLog();
			// putIfAbsent keeps a log another thread stored between get and put, so both threads
			// share one list.
			log = logs.putIfAbsent(threadId, created);
			if (log == null) {
				log = created;
			}
		}
		return log;
	}

	private void dropOld() {
		long now = System.currentTimeMillis();
		for (Iterator<OnlineLog> it = logs.values().iterator(); it.hasNext();) {
			OnlineLog log = it.next();
			if (log.finishedAt > 0 && now - log.finishedAt > KEEP_MILLIS) {
				it.remove();
			}
		}
	}

	private static class OnlineLog {
		volatile long finishedAt;

		List<Map<String, String>> lines = new ArrayList<Map<String, String>>();
	}
}
