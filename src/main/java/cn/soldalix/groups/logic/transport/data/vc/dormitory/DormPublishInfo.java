/*
 * Both values are Strings with getters only, so endTime is not parsed into a date here and
 * confirmed is compared as text.
 */
package cn.soldalix.groups.logic.transport.data.vc.dormitory;

/**
 * The dormitory publication a student's copy carries as JSON: when the pick closes and whether
 * the student's dormitory is confirmed.
 */
public class DormPublishInfo {

    private String endTime;
    private String confirmed;

    public String getEndTime() {
        return endTime;
    }

    public String getConfirmed() {
        return confirmed;
    }
}
