package jes.pub.runtime;

import java.time.LocalTime;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import jes.subsystem.s.AsynRunner;
import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;
import jes.utils.DateUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Component;

/**
 * The scheduler: once a minute, once the context is up, it asks every SchedulerTaskContainer bean for its tasks and
 * starts each due one on AsynRunner's pool (runTask, then wirteLogger), with status running while it runs. Tasks are
 * told apart by their task id, as containers hand out new task objects on each call.
 */
@Component
public class JesScheduler implements ApplicationContextAware, ApplicationListener<ContextRefreshedEvent> {
	private static Logger logger = Logger.getLogger(JesScheduler.class);

	@Autowired
	private AsynRunner asynRunner;

	private ApplicationContext applicationContext;

	private ScheduledExecutorService executor;

	private volatile boolean ready;

	private Set<String> runningTaskIds = ConcurrentHashMap.newKeySet();

	@Override
	public void setApplicationContext(ApplicationContext context) throws BeansException {
		this.applicationContext = context;
	}

	@Override
	public void onApplicationEvent(ContextRefreshedEvent event) {
		ready = true;
	}

	@PostConstruct
	public void start() {
		executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "JES-SCHEDULER");
				t.setDaemon(true);
				return t;
			}
		});
		executor.scheduleAtFixedRate(new Runnable() {
			public void run() {
				tick();
			}
		}, 60 - LocalTime.now().getSecond(), 60, TimeUnit.SECONDS);
		logger.info("scheduler started");
	}

	@PreDestroy
	public void stop() {
		executor.shutdownNow();
		logger.info("scheduler stopped");
	}

	/** One pass over the tasks of every container. */
	void tick() {
		if (!ready) {
			return;
		}
		try {
			Map<String, SchedulerTaskContainer> containers = applicationContext.getBeansOfType(SchedulerTaskContainer.class);
			for (SchedulerTaskContainer container : containers.values()) {
				for (AbstractScheduledTask task : container.list()) {
					try {
						startIfDue(task);
					} catch (Throwable e) {
						logger.error("scheduling failed: " + task.getTaskId(), e);
					}
				}
			}
		} catch (Throwable e) {
			logger.error("scheduler pass failed", e);
		}
	}

	private void startIfDue(final AbstractScheduledTask task) throws Throwable {
		final String taskId = task.getTaskId();
		if (task.getStatus() == TaskStatus.running || runningTaskIds.contains(taskId)) {
			return;
		}
		final String dataDate = DateUtil.getOffsetDay(task.getOffsetDay());
		if (!isDue(task.getFrequenceType(), task.getStartTime(), dataDate, DateUtil.getNow("HH:mm"))
				|| task.checkRunned(dataDate)) {
			return;
		}
		if (!runningTaskIds.add(taskId)) {
			return;
		}
		logger.info("starting " + taskId + ", dataDate " + dataDate);
		asynRunner.run(new Runnable() {
			public void run() {
				task.setStatus(TaskStatus.running);
				try {
					ScheduledTaskResult result = task.runTask(dataDate);
					task.wirteLogger(dataDate, result);
				} catch (Throwable e) {
					logger.error("task failed: " + taskId + ", dataDate " + dataDate, e);
				} finally {
					task.setStatus(TaskStatus.waiting);
					runningTaskIds.remove(taskId);
				}
			}
		});
	}

	/**
	 * True when dataDate is a data date of the frequency (the last day of its period) and the time of day nowTime
	 * (HH:mm) has reached startTime (HH:mm; blank: midnight).
	 */
	public static boolean isDue(FrequenceType frequenceType, String startTime, String dataDate, String nowTime) {
		if (frequenceType == null || !dataDate.equals(Frequence.getInstance(dataDate, frequenceType).getDataDate())) {
			return false;
		}
		return minutes(nowTime) >= minutes(startTime);
	}

	private static int minutes(String time) {
		if (StringUtil.isBlank(time)) {
			return 0;
		}
		String[] hm = time.trim().split(":");
		return Integer.parseInt(hm[0].trim()) * 60 + (hm.length > 1 ? Integer.parseInt(hm[1].trim()) : 0);
	}
}
