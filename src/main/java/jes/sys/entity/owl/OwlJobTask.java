/*
 * Adds an order number, a name and a runnable flag to the key fields inherited from OwlJobTaskKey.
 * The flag defaults to "Y" rather than null.
 */
package jes.sys.entity.owl;

public class OwlJobTask extends OwlJobTaskKey {

	private Short taskOrder;// 序号
	private String taskName;// 任务名称
	/**
	 * A new task carries "Y" until setRunnableFlag changes it, so code that tests this flag sees a
	 * value even when nothing was loaded into it.
	 */
	private String runnableFlag = "Y";// 可运行标记

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public Short getTaskOrder() {
		return taskOrder;
	}

	public void setTaskOrder(Short taskOrder) {
		this.taskOrder = taskOrder;
	}

	public String getRunnableFlag() {
		return runnableFlag;
	}

	public void setRunnableFlag(String runnableFlag) {
		this.runnableFlag = runnableFlag;
	}

}
