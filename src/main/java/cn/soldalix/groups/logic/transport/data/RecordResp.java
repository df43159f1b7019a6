/*
 * Response exposing two String fields, record and records, through getters only.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * 录屏信息列表信息
 */
public class RecordResp extends BaseResp {

    private String record;

    public String getRecord() {
        return record;
    }

    private String records;

    public String getRecords() {
        return records;
    }
}
