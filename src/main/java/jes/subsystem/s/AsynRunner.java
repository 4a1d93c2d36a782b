package jes.subsystem.s;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.PreDestroy;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

/**
 * Background threads, in three separate pools so that a thread never waits on its own pool: run (jobs, manual runs),
 * runOwl (the tasks a job thread waits for) and the calculation pool (the work a TRANSFER task waits for).
 */
@Service
public class AsynRunner {
	private static Logger logger = Logger.getLogger(AsynRunner.class);

	private ExecutorService runPool = Executors.newCachedThreadPool(new NamedThreadFactory("JES-ASYN-"));

	private ExecutorService owlPool = Executors.newCachedThreadPool(new NamedThreadFactory("OWL-TASK-"));

	private ExecutorService calcCorePool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors(),
			new NamedThreadFactory("JES-CALC-"));

	public void run(Runnable task) {
		runPool.execute(logged(task, null));
	}

	/** Runs task on the OWL task pool, its thread named description while it runs. */
	public void runOwl(Runnable task, String description) {
		owlPool.execute(logged(task, description));
	}

	/** The pool for CPU-bound work. */
	public ExecutorService getExecuteService4CalcCore() {
		return calcCorePool;
	}

	@PreDestroy
	public void shutdown() {
		runPool.shutdownNow();
		owlPool.shutdownNow();
		calcCorePool.shutdownNow();
	}

	private Runnable logged(final Runnable task, final String name) {
		return new Runnable() {
			public void run() {
				Thread t = Thread.currentThread();
				String oldName = t.getName();
				if (name != null) {
					t.setName(name);
				}
				try {
					task.run();
				} catch (Throwable e) {
					logger.error("background task failed: " + t.getName(), e);
				} finally {
					t.setName(oldName);
				}
			}
		};
	}

	private static class NamedThreadFactory implements ThreadFactory {
		private String prefix;

		private AtomicInteger count = new AtomicInteger();

		NamedThreadFactory(String prefix) {
			this.prefix = prefix;
		}

		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, prefix + count.incrementAndGet());
			t.setDaemon(true);
			return t;
		}
	}
}
