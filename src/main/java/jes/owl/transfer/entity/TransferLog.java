/*
 * Records one run of a transfer for a data date: a status, start and end times kept as strings,
 * and a message. setRunMsg bounds the message length, and failure() tests the status.
 */
package jes.owl.transfer.entity;

import java.io.Serializable;

public class TransferLog implements Serializable {

    private static final long serialVersionUID = -29710675767312844L;

    private String transferId;

    private String dataDate;

    /**
     * failure() compares this against the lowercase literal "failure", whereas TransferStatus
     * compares its own status against TableRunStatusEnum names.
     */
    private String runStatus;

    private String startTime;

    private String endTime;

    private String runMsg;

    public String getTransferId() {
        return transferId;
    }

    /**
     * Exact, case-sensitive match: "failure" gives true, while "FAILURE", null or any other value
     * give false. The literal sits on the left, so a null runStatus does not throw.
     */
    public boolean failure(){
        return "failure".equals(this.runStatus);
    }

    public void setTransferId(String transferId) {
        this.transferId = transferId;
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

    /**
     * Keeps at most 1000 characters. A 1200-character message is stored as its first 1000; a
     * message of exactly 1000 is kept whole, and null stays null.
     */
    public void setRunMsg(String runMsg) {
        // Length is counted in Java chars (UTF-16 units), so the bound is 1000 chars, not 1000
        // bytes.
        int leng = 1000;
        if (null != runMsg && leng < runMsg.length()) {
            this.runMsg = runMsg.substring(0, leng);
        } else {
            this.runMsg = runMsg;
        }
    }

    @Override
    public String toString() {
        return "jes.owl.transfer.entity.TransferLog " + "{" +
                "transferId='" + transferId + '\'' +
                ",dataDate='" + dataDate + '\'' +
                ",runStatus='" + runStatus + '\'' +
                ",startTime='" + startTime + '\'' +
                ",endTime='" + endTime + '\'' +
                ",runMsg='" + runMsg + '\'' +
                '}';
    }
}
