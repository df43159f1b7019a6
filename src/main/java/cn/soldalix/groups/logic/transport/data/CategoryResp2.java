/*
 * Response body carrying a list of categories. Each Category is a non-static inner class that
 * exposes only its name and value; its other fields have no accessors here.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class CategoryResp2 extends BaseResp {
    public class Category{
        private int sort;
        private long id;
        private String value;
        private String status;
        private int parentId;
        private String name;
        private String type;
        public String getName(){
            return name;
        }
        public String getValue(){
            return value;
        }
    }

    private List<Category> categorys;

    public List<Category> getCategorys() {
        return categorys;
    }

}
