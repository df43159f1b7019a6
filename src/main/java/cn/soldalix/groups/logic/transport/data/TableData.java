/*
 * Generic table model: a list of header objects plus rows that report their own selection and cell
 * strings through TableRow2.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class TableData {

    /**
     * Wildcard types let callers pass a list of any TableRow2 subtype, but code holding the result
     * cannot add elements other than null.
     */
    List<? extends TableRow2> rows;
    List<? extends Object> headers;

    public List<? extends TableRow2> getRows() {
        return rows;
    }

    public void setRows(List<? extends TableRow2> rows) {
        this.rows = rows;
    }

    public List<? extends Object> getHeaders() {
        return headers;
    }

    public void setHeaders(List<? extends Object> headers) {
        this.headers = headers;
    }

    public interface TableRow2 {
        boolean isSelected();

        List<String> getCells();
    }


}
