/*
 * Response body for a consumption category list: categories, each with a name, a sort value and a
 * list of metadata entries. The nested types are Serializable and have getters and setters. The
 * outer list has only a getter, so it gets a value only through the field itself, as reflective
 * JSON binding does.
 */
package cn.soldalix.groups.logic.transport.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 消费品类列表返回的 resp
 */
public class ConsumeCategoriesResp extends BaseResp {

    /**
     * Explicitly null by default and stays null until something assigns the field, so check it
     * before iterating.
     */
    private ArrayList<Category> categories = null;

    public ArrayList<Category> getCategories() {
        return categories;
    }
    
    /**
     * One category; sort is a boxed Long, so it can be null, and comparing two sorts needs a null
     * check before unboxing.
     */
    public static class Category implements Serializable {

        private String name;

        private Long sort;

        private ArrayList<MetaData> metaDatas = null;

        public ArrayList<MetaData> getMetaDatas() {
            return metaDatas;
        }

        public String getName() {
            return name;
        }

        public Long getSort() {
            return sort;
        }

        public void setMetaDatas(ArrayList<MetaData> metaDatas) {
            this.metaDatas = metaDatas;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSort(Long sort) {
            this.sort = sort;
        }

    }
    
    /**
     * Each field is a plain String or Long with no validation in its setter, so whatever value is
     * assigned is kept as is.
     */
    public static class MetaData implements Serializable {
        private String extension;

        private String key;

        private String metaType;

        private String obj;

        private Long userId;

        public String getExtension() {
            return extension;
        }

        public String getKey() {
            return key;
        }

        public String getMetaType() {
            return metaType;
        }

        public String getObj() {
            return obj;
        }

        public Long getUserId() {
            return userId;
        }

        public void setExtension(String extension) {
            this.extension = extension;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setMetaType(String metaType) {
            this.metaType = metaType;
        }

        public void setObj(String obj) {
            this.obj = obj;
        }

        public void setUserId(Long userId) {
            this.userId = userId;
        }
        
    }

}
