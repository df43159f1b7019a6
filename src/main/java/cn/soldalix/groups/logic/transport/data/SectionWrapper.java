/*
 * Adapts any item type to the adapter library's SectionEntity, so a sectioned list can mix header
 * rows with item rows.
 */
package cn.soldalix.groups.logic.transport.data;

import com.chad.library.adapter.base.entity.SectionEntity;

public class SectionWrapper<T> extends SectionEntity<T> {

    public SectionWrapper(T t) {
        super(t);
    }


    public SectionWrapper(boolean isHeader, String header) {
        super(isHeader, header);
    }
}
