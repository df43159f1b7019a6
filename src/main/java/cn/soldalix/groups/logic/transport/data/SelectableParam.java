/*
 * Selectable report parameter: display data, query and report types, a position, nested tab params
 * and two selection flags.
 */
package cn.soldalix.groups.logic.transport.data;

public class SelectableParam{
    public String data;
    public String queryType;
    public String extension;
    public String reportType;
    public Integer postion;
    /**
     * Boxed and set through setSelect; it is separate from the private selected flag, and the two
     * are not kept in sync.
     */
    public Boolean isSelect;
    private ReportData.ReportTab.ReportTabParams params;

    public ReportData.ReportTab.ReportTabParams getParams() {
        return params;
    }

    public void setParams(ReportData.ReportTab.ReportTabParams params) {
        this.params = params;
    }

    public void setSelect(Boolean select) {
        isSelect = select;
    }

    public void setData(String data) {
        this.data = data;
    }

    private String name;
    /**
     * Primitive, false until setSelected is called; independent of isSelect.
     */
    private boolean selected;

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
