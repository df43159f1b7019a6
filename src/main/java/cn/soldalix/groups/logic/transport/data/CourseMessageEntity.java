/*
 * A course message that the adapter library's multi-type lists can show, taking its view type from
 * itemType and treating null as 0.
 */
package cn.soldalix.groups.logic.transport.data;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 课程消息单条返回
 */
public class CourseMessageEntity extends Message implements MultiItemEntity {

    public Integer itemType; // javaBean item type
    public int orgPos;

    @Override
    public int getItemType() {
        return itemType == null ? 0 : itemType;
    }
}
