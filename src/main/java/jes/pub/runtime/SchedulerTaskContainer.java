package jes.pub.runtime;

import java.util.List;

/**
 * A bean that hands the scheduler its tasks; asked again on every tick.
 */
public interface SchedulerTaskContainer {

	List<AbstractScheduledTask> list();
}
