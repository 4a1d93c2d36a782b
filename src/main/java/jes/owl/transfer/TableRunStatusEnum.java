/*
 * Run states a table block can show, each with a display label and a style class; the labels serve
 * as both block types and meta names in TableRunBlocksDataModel.
 */
package jes.owl.transfer;

public enum TableRunStatusEnum {

    SOURCE("数据源", "blocks-bg-olive"),
    WAITING("等待运行", "blocks-bg-yellow"),
    RUNNING("正在运行", "blocks-bg-green"),
    PARTLY("部分完成", "blocks-bg-teal"),
    FINISH("已完成", "blocks-bg-blue"),
    FAILURE("失败", "blocks-bg-red"),
    UNDEFINED("未知", null);

    private String text;

    private String cls;

    TableRunStatusEnum(String text, String cls) {
        this.text = text;
        this.cls = cls;
    }

    public String getText() {
        return text;
    }

    public String getCls() {
        return cls;
    }
}
