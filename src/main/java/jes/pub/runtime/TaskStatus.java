package jes.pub.runtime;

/**
 * State of a scheduled task.
 */
public enum TaskStatus {
	waiting, running
}
