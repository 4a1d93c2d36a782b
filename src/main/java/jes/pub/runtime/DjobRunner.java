/*
 * A single daemon thread polls on a fixed delay, but does nothing until the Spring context has
 * been refreshed and this node finds its own cluster registration. The first poll that gets that
 * far marks this server's leftover RUNNING instances as failed. Each later poll claims every due
 * ISSUED row with a conditional update to RUNNING and hands it to AsynRunner. The worker then
 * resolves the bean and method, invokes it, and writes the final status, end time and message,
 * keyed by the same four columns used for the claim.
 */
package jes.pub.runtime;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import jes.pub.annotation.DjobService;
import jes.subsystem.s.AsynRunner;
import jes.subsystem.s.ClusterService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.DateUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Component;

/**
 * Runs the djobs issued to this node: every POLL_SECONDS it takes the jes_djob_instance rows planned for this server
 * (ClusterService.whoAmI) with RUN_STATUS ISSUED whose PLAN_START has come, and calls, on AsynRunner's pool, the
 * method of the registered bean: jes_djob_reg CLASS_NAME (a bean name) and DJOB_PARAMS (the method name); a DJOB_ID
 * without a jes_djob_reg row names a @DjobService bean's method as "Class.method" (simple or full class name). The
 * method gets the data date, then the running params: whole for a second parameter, split on commas for more. The
 * outcome is stored as RUN_STATUS SUCCESS or FAILURE.
 */
@Component
public class DjobRunner implements ApplicationContextAware, ApplicationListener<ContextRefreshedEvent> {
	private static Logger logger = Logger.getLogger(DjobRunner.class);

	/**
	 * Used both as the first delay and as the pause between the end of one poll and the start of
	 * the next; a poll lasting 5 s means the next one starts 25 s after it began.
	 */
	private static final int POLL_SECONDS = 20;

	@Autowired
	private ClusterService clusterService;

	@Autowired
	private AsynRunner asynRunner;

	private ApplicationContext applicationContext;

	/**
	 * Created in start and shut down in stop.
	 */
	private ScheduledExecutorService executor;

	/**
	 * Written by the context-refresh event and read on the poll thread, hence volatile; until it
	 * is set, each poll returns at once, so no bean is invoked on a context still being built.
	 */
	private volatile boolean ready;

	/**
	 * Read and written only on the single poller thread; it turns true only after the restart
	 * update has succeeded, and if that update throws, the next poll tries again.
	 */
	private boolean restartCleared;

	@Override
	public void setApplicationContext(ApplicationContext context) throws BeansException {
		// Kept for findDjobService, which looks up the @DjobService beans.
		this.applicationContext = context;
	}

	@Override
	public void onApplicationEvent(ContextRefreshedEvent event) {
		ready = true;
	}

	@PostConstruct
	public void start() {
		// A daemon thread, so the poller does not keep the JVM alive.
		executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "JES-DJOB-RUNNER");
				t.setDaemon(true);
				return t;
			}
		});
		executor.scheduleWithFixedDelay(new Runnable() {
			public void run() {
				poll();
			}
		}, POLL_SECONDS, POLL_SECONDS, TimeUnit.SECONDS);
	}

	@PreDestroy
	public void stop() {
		// Interrupts a poll in progress; jobs already handed to AsynRunner are not touched here.
		executor.shutdownNow();
	}

	void poll() {
		if (!ready) {
			return;
		}
		try {
			ClusterService.ClusterReg me = clusterService.whoAmI();
			// While this node has no cluster registration, polling and the restart clearing both
			// wait.
			if (me == null) {
				return;
			}
			if (!restartCleared) {
				// instances this node was running when it stopped will never finish
				JdbcSupportDAO.getJdbcTemplate().update(
						"update jes_djob_instance set RUN_STATUS=?, END_TIME=?, RUN_MSG=? where PLAN_SERVER=? and RUN_STATUS=?",
						ClusterService.FAILURE, DateUtil.getNowTime(), "server restarted", me.getServerName(),
						ClusterService.RUNNING);
				restartCleared = true;
			}
			// Ordered by PLAN_START, so due instances are claimed oldest first.
			List<Map<String, Object>> rows = JdbcSupportDAO.getJdbcTemplate().queryForList(
					"select DJOB_ID, SS_ID, DATA_DATE, RUNNING_PARAMS, PLAN_START from jes_djob_instance"
							+ " where PLAN_SERVER=? and RUN_STATUS=? order by PLAN_START", me.getServerName(),
					ClusterService.ISSUED);
			// Both sides go through digits; a PLAN_START holding only a date becomes its digits
			// followed by six zeros, i.e. midnight, and counts as due from the start of that day.
			String now = digits(DateUtil.getNowTime());
			for (Map<String, Object> row : rows) {
				// Rows planned later than now stay ISSUED and are picked up by a later poll.
				if (digits((String) row.get("PLAN_START")).compareTo(now) > 0) {
					continue;
				}
				// These four columns form the instance key in every update here; the array is
				// final so the Runnable can read it.
				final Object[] key = { row.get("DJOB_ID"), row.get("SS_ID"), row.get("DATA_DATE"), row.get("RUNNING_PARAMS") };
				// The RUN_STATUS=ISSUED condition makes the claim conditional: if the row has left
				// ISSUED since the select, the update counts 0 and the job is not started again.
				int taken = JdbcSupportDAO.getJdbcTemplate().update(
						"update jes_djob_instance set RUN_STATUS=?, BEGIN_TIME=? where DJOB_ID=? and SS_ID=? and DATA_DATE=?"
								+ " and RUNNING_PARAMS=? and RUN_STATUS=?", ClusterService.RUNNING, DateUtil.getNowTime(),
						key[0], key[1], key[2], key[3], ClusterService.ISSUED);
				if (taken == 1) {
					asynRunner.run(new Runnable() {
						public void run() {
							runDjob((String) key[0], (String) key[1], (String) key[2], (String) key[3]);
						}
					});
				}
			}
		} catch (Throwable e) {
			// Any failure, database errors included, is logged and swallowed; an exception
			// escaping run would cancel every later execution of scheduleWithFixedDelay.
			logger.error("djob poll failed", e);
		}
	}

	/** The 14 digits yyyyMMddHHmmss of a date-time text (missing ones as 0). */
	private static String digits(String time) {
		// Keeps only the digits, then pads with zeros or cuts to 14, so "12:30" becomes
		// 12300000000000; null gives fourteen zeros, which is never later than now, so the row
		// counts as due.
		String d = time == null ? "" : time.replaceAll("[^0-9]", "");
		return (d + "00000000000000").substring(0, 14);
	}

	private void runDjob(String djobId, String ssId, String dataDate, String runningParams) {
		// Starts as success; only an exception from invoke switches it to FAILURE.
		String status = ClusterService.SUCCESS;
		String msg = "";
		try {
			logger.info("djob start: " + djobId + " [" + runningParams + "] " + dataDate);
			invoke(djobId, dataDate, runningParams);
			logger.info("djob done: " + djobId + " [" + runningParams + "] " + dataDate);
		} catch (Throwable e) {
			// Method.invoke wraps the job's own exception in InvocationTargetException, so the
			// cause is unwrapped for the log and RUN_MSG; lookup errors such as
			// NoSuchMethodException are kept as they are.
			Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
			logger.error("djob failed: " + djobId + " [" + runningParams + "] " + dataDate, cause);
			status = ClusterService.FAILURE;
			// RUN_MSG gets the cause's toString, its class name and message, passed through
			// safeCut with a limit of 1000.
			msg = StringUtil.safeCut(String.valueOf(cause), 1000);
		}
		// Runs after either outcome and has no RUN_STATUS condition; if it throws, the row stays
		// RUNNING until the restart step in poll marks it failed after this node restarts.
		JdbcSupportDAO.getJdbcTemplate().update(
				"update jes_djob_instance set RUN_STATUS=?, END_TIME=?, RUN_MSG=? where DJOB_ID=? and SS_ID=? and DATA_DATE=?"
						+ " and RUNNING_PARAMS=?", status, DateUtil.getNowTime(), msg, djobId, ssId, dataDate,
				runningParams);
	}

	private void invoke(String djobId, String dataDate, String runningParams) throws Exception {
		Object bean;
		String methodName;
		List<Map<String, Object>> regs = JdbcSupportDAO.getJdbcTemplate().queryForList(
				"select CLASS_NAME, DJOB_PARAMS from jes_djob_reg where DJOB_ID=?", djobId);
		// A jes_djob_reg row takes precedence, and only the first one is used: CLASS_NAME names a
		// service bean and DJOB_PARAMS the method.
		if (!regs.isEmpty()) {
			bean = JdbcSupportDAO.getServiceBean((String) regs.get(0).get("CLASS_NAME"));
			methodName = (String) regs.get(0).get("DJOB_PARAMS");
		} else {
			int dot = djobId.lastIndexOf('.');
			// Without a registration, the id is split at its last dot, so pkg.JobSvc.run gives
			// class pkg.JobSvc and method run; an id with no dot, or whose only dot comes first,
			// is reported as not registered.
			bean = dot > 0 ? findDjobService(djobId.substring(0, dot)) : null;
			if (bean == null) {
				throw new IllegalArgumentException("djob not registered: " + djobId);
			}
			methodName = djobId.substring(dot + 1);
		}
		Method method = null;
		// Takes the first public method of that name with at least one parameter; between
		// overloads, the winner depends on the order of getMethods, which is not fixed.
		for (Method m : bean.getClass().getMethods()) {
			if (m.getName().equals(methodName) && m.getParameterTypes().length >= 1) {
				method = m;
				break;
			}
		}
		if (method == null) {
			throw new NoSuchMethodException(bean.getClass().getName() + "." + methodName);
		}
		Class<?>[] types = method.getParameterTypes();
		Object[] args = new Object[types.length];
		// The first parameter always receives the data date.
		args[0] = dataDate;
		// With exactly two parameters, the whole running params, commas included, go to the
		// second.
		if (types.length == 2) {
			args[1] = convert(runningParams, types[1]);
		} else if (types.length > 2) {
			// The split is limited so the last parameter takes any extra commas: with 3 parameters
			// and "a, b, c" the parts trim to a and "b, c"; parameters with no part left get null.
			String[] parts = StringUtil.nvl(runningParams).split(",", types.length - 1);
			for (int i = 1; i < types.length; i++) {
				args[i] = convert(i - 1 < parts.length ? parts[i - 1].trim() : null, types[i]);
			}
		}
		method.invoke(bean, args);
	}

	private Object findDjobService(String className) {
		for (Object bean : applicationContext.getBeansWithAnnotation(DjobService.class).values()) {
			// getTargetClass looks behind an AOP proxy, so the written class name matches rather
			// than a generated one.
			Class<?> c = AopUtils.getTargetClass(bean);
			// A simple name can match more than one bean; the first one found is used.
			if (c.getName().equals(className) || c.getSimpleName().equals(className)) {
				return bean;
			}
		}
		return null;
	}

	/**
	 * Only String and Boolean parameters are accepted: a blank value gives a null Boolean, "true"
	 * in any case gives TRUE and other text FALSE, while primitive boolean is Boolean.TYPE and so
	 * is rejected.
	 */
	private static Object convert(String value, Class<?> type) {
		if (type == String.class) {
			return value;
		}
		if (type == Boolean.class) {
			return StringUtil.isBlank(value) ? null : Boolean.valueOf(value.trim());
		}
		throw new IllegalArgumentException("djob parameter type not supported: " + type.getName());
	}
}
