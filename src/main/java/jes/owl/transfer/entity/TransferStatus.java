/*
 * Tracks the run state of a table for a data date by extending TransferDataTable with a status,
 * times, a message, a row count and a run time. finish() and runnable() compare runStatus with
 * TableRunStatusEnum constant names, so the stored string must match a name exactly.
 */
package jes.owl.transfer.entity;

import jes.owl.transfer.TableRunStatusEnum;
import jes.utils.StringUtil;

public class TransferStatus extends TransferDataTable {

    private static final long serialVersionUID = -95822930437132863L;

    /**
     * 批量日期
     */
    private String dataDate;

    /**
     * 运行状态， 等待，运行，成功、失败
     */
    private String runStatus;

    /**
     * 开始时间
     */
    private String startTime;

    /**
     * 结束时间
     */
    private String endTime;

    /**
     * 异常消息
     */
    private String runMsg;

    /**
     * 数据量
     */
    private Integer dataCount;

    /**
     * 运行时间
     */
    private Long runTime;

    /**
     * True only when runStatus equals FINISH.name() exactly; lowercase "finish" or null give
     * false.
     */
    public boolean finish(){
        return StringUtil.isNotBlank(this.runStatus) && TableRunStatusEnum.FINISH.name().equals(this.runStatus);
    }

    /**
     * A blank status, WAITING or FAILURE count as runnable; FINISH or any other non-blank value
     * does not. A status outside these names is therefore neither finished nor runnable.
     */
    public boolean runnable(){
        return StringUtil.isBlank(this.runStatus)
                || TableRunStatusEnum.WAITING.name().equals(this.runStatus)
                ||TableRunStatusEnum.FAILURE.name().equals(this.runStatus);
    }

    public String getDataDate() {
        return dataDate;
    }

    public void setDataDate(String dataDate) {
        this.dataDate = dataDate;
    }

    public String getRunStatus() {
        return runStatus;
    }

    public void setRunStatus(String runStatus) {
        this.runStatus = runStatus;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getRunMsg() {
        return runMsg;
    }

    public void setRunMsg(String runMsg) {
        // Unlike TransferLog.setRunMsg, this stores the message at full length.
        this.runMsg = runMsg;
    }

    public Integer getDataCount() {
        return dataCount;
    }

    public void setDataCount(Integer dataCount) {
        this.dataCount = dataCount;
    }

    public Long getRunTime() {
        return runTime;
    }

    public void setRunTime(Long runTime) {
        this.runTime = runTime;
    }

    @Override
    public String toString() {
        // Inherited table and transfer fields are not printed.
        return "TransferStatus{" +
                "dataDate='" + dataDate + '\'' +
                ", runStatus='" + runStatus + '\'' +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", runMsg='" + runMsg + '\'' +
                ", dataCount=" + dataCount +
                ", runTime=" + runTime +
                '}';
    }
}
