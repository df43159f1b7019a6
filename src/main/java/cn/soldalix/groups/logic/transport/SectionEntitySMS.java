/*
 * A section-list entry for the adapter library that is either a header with the given text or an
 * item, and also holds a number string.
 */
package cn.soldalix.groups.logic.transport;

import com.chad.library.adapter.base.entity.SectionEntity;

public class SectionEntitySMS extends SectionEntity {

    private String number;

    public SectionEntitySMS(boolean isHeader, String header) {
        super(isHeader, header);
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

}
