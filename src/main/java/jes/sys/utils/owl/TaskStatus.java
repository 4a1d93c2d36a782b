package jes.sys.utils.owl;

/**
 * Status of a task run as stored in owl_task_logger.RUN_STATUS (and read from
 * owl_udf_logger.RUN_STATUS); the name is the stored text.
 */
public enum TaskStatus {
	running, success, fail, checkFail
}
