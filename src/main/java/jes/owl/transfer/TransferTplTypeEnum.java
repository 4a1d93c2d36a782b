/*
 * Transfer template types with display labels; NORMAL is the only one.
 */
package jes.owl.transfer;

public enum TransferTplTypeEnum {

    NORMAL("普通模板");

    private String text;

    TransferTplTypeEnum(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
