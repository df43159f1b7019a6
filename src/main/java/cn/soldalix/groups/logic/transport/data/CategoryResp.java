/*
 * Models a broad category-style response: Category lists under several keys, campus groupings,
 * relations, metadata, paging and sync values, approval requesters and enrolment summaries.
 * Category is the central, recursive item type, holding children, options and approval sub-lists
 * of its own kind, and it doubles as a MultiItemEntity whose view type comes from its type string.
 * The response and the item each have two JSON paths: fromJson and toJson use the shared Gson from
 * GsonUtil, while fromJson3 and toJson9 build a default Gson on each call.
 */
package cn.soldalix.groups.logic.transport.data;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import cn.soldalix.groups.utils.GsonUtil;

public class CategoryResp extends CommonResp {

    private Long categoryId;
    private List<Category> datas;
    private String title;
    private String startDate;
    private String endDate;
    private Integer count;
    private Long ts;
    /**
     * categorys and categories are two distinct JSON keys held in separate fields, each with its
     * own getter; neither is ever copied into the other.
     */
    private ArrayList<Category> categorys;
    private ArrayList<Category> categories;
    private List<GroupRelationInfo> relations;
    private List<MetaData> metaDatas;
    private Integer isAllowOrder;
    private String action;
    private String status;
    private List<CampusInfo> campus;
    /**
     * category is public and also has a getter and a setter; both routes touch the same field.
     */
    public Category category;
    /** 申请人*/
    public Category approveFrom;
    /** 申请人集合*/
    public List<Category> approveFroms;
    public MetaData methodMetaData;
    private List<Category> parents;
    private Integer allSocre;
    public Double remainScore;
    private String inBorrow;
    private String isFlag;
    /** 是否参加报名 */
    private Integer isJoin;
    /** 付费项报名结果统计*/
    public List<ParticipantSummary> enrollParticipantSummary;

    /** fromJson */
    public static CategoryResp fromJson(String data) {
        // Any exception during parsing is printed and turned into a null result, so a malformed
        // payload gives null rather than an exception.
        CategoryResp categoryResp = null;
        try {
            categoryResp = GsonUtil.getGson().fromJson(data, CategoryResp.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return categoryResp;
    }

    /**
     * One campus with its own category list; id and name are package-private with no setter, so
     * outside code only reads the name and the categories.
     */
    public static class CampusInfo {
        String id;
        String name;
        private ArrayList<Category> categorys;

        public String getName() {
            return name;
        }

        public ArrayList<Category> getCategorys() {
            return categorys;
        }
    }

    public List<CampusInfo> getCampus() {
        return campus;
    }

    /**
     * Returns the list just stored, so the call can be used as an expression.
     */
    public List<MetaData> setMetaDatas(List<MetaData> metaDatas) {
        this.metaDatas = metaDatas;
        return this.metaDatas;
    }

    public void setCategory(Category category) {
        this.category = category;
    }


    public void setCategorys(ArrayList<Category> categorys) {
        this.categorys = categorys;
    }

    public Category getCategory() {
        return category;
    }

    public List<MetaData> getMetaDatas() {
        return metaDatas;
    }

    /**
     * Integer value, null when absent; check before unboxing. The same holds for getIsJoin and
     * getCount.
     */
    public Integer getIsAllowOrder() {
        return isAllowOrder;
    }

    public List<Category> getDatas() {
        return datas;
    }

    public String getTitle() {
        return title;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public Integer getCount() {
        return count;
    }

    /**
     * Long value, null when the response carried no ts.
     */
    public Long getTs() {
        return ts;
    }

    public ArrayList<Category> getCategorys() {
        return categorys;
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }

    public List<GroupRelationInfo> getRelations() {
        return relations;
    }

    public Integer getIsJoin() {
        return isJoin;
    }

    /**
     * Unlike fromJson, this does not catch serialization errors.
     */
    public String toJson() {
        return GsonUtil.getGson().toJson(this);
    }

    public List<Category> getParents() {
        return parents;
    }

    /**
     * A node that can nest: childs, datas, options, approveContents and approveProjects all hold
     * further Category objects. groupId and groudId are separate fields, and only groupId has
     * accessors.
     */
    public static class Category implements MultiItemEntity, Serializable {
        private Long id;
        private String groupId;
        private String groudId;
        private String name;
        private String value;
        private String type;
        private Integer count;
        private String status;
        private String pinyin;
        private String url;
        private List<Category> childs;
        private Long categoryId;
        private String categoryName;
        private Long contractId;
        private String description;
        private List<Category> datas;
        private String reviseNote;
        private String remark;
        private String categoryType;
        private String data;
        private String extension;
        private Long contractMsgId;
        private Integer isSelect;
        private String parentId;
        private String parentName;
        private String flag;
        private String readed;
        private String key;
        private String msgId;
        private Long schoolId;
        private String serialNumber;
        private String sort;
        private String userId;
        private String createTime;
        private String modifyTime;
        private List<MetaData> metaDatas;
        /** 本地数量*/
        public Integer localCount;
        /**
         * score and localCount are public Integer fields alongside their accessors, so direct
         * reads may see null.
         */
        public Integer score;
        private String unit;
        private Double wipedAmount;


        public String length;

        private String logo;


        public String content;

        public Long optionId;
        public List<Category> options;

        public Long fromId;

        public List<Category> approveContents;



        public List<Category> approveProjects;

        /** 申请人集合*/
        public List<GroupRelationInfo> approveFromPersons;

        public MealOrderInfo.BookDinnerInfo bookDinnerInfo;

        public RatingItem rule;


        /**
         * Gson uses a no-argument constructor when one exists, so this is the path taken when JSON
         * is parsed into a Category.
         */
        public Category() {
            super();
        }

        /**
         * Copies only id, name and value from the source; every other field, lists included, stays
         * at its default. A null source gives an empty Category.
         */
        public Category(Category data) {
            super();
            if (data != null) {
                id = data.getId();
                name = data.getName();
                value = data.getValue();
            }
        }

        /**
         * Sets the three identifying fields directly and leaves the rest unset.
         */
        public Category(Long id, String name, String value) {
            this.id = id;
            this.name = name;
            this.value = value;
        }

        /** fromJson */
        public static Category fromJson(String data) {
            // Same null-on-failure rule as CategoryResp.fromJson.
            Category category = null;
            try {
                category = GsonUtil.getGson().fromJson(data, Category.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return category;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void setCount(Integer count) {
            this.count = count;
        }

        public Integer getCount() {
            return count;
        }

        public Long getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(Long categoryId) {
            this.categoryId = categoryId;
        }

        public Long getSchoolId() {
            return schoolId;
        }

        public List<Category> getChilds() {
            return childs;
        }

        public void setChilds(List<Category> childs) {
            this.childs = childs;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public Long getContractId() {
            return contractId;
        }

        public void setContractId(Long contractId) {
            this.contractId = contractId;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public List<Category> getDatas() {
            return datas;
        }

        public void setDatas(List<Category> datas) {
            this.datas = datas;
        }

        public String getRemark() {
            return remark;
        }

        public String getCategoryType() {
            return categoryType;
        }

        public void setCategoryType(String categoryType) {
            this.categoryType = categoryType;
        }


        public void setWipedAmount(Double wipedAmount) {
            this.wipedAmount = wipedAmount;
        }


        public void setFlag(String flag) {
            this.flag = flag;
        }

        public void setData(String data) {
            this.data = data;
        }

        public String getData() {
            return data;
        }

        public void setExtension(String extension) {
            this.extension = extension;
        }

        public String getExtension() {
            return extension;
        }

        public void setContractMsgId(Long contractMsgId) {
            this.contractMsgId = contractMsgId;
        }

        public Long getContractMsgId() {
            return contractMsgId;
        }

        public void setIsSelect(Integer isSelect) {
            this.isSelect = isSelect;
        }

        public Integer getIsSelect() {
            return isSelect;
        }

        public String getFlag() {
            return flag;
        }

        public String getParentId() {
            return parentId;
        }

        public String getParentName() {
            return parentName;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        public void setReaded(String readed) {
            this.readed = readed;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public String getSerialNumber() {
            return serialNumber;
        }

        public void setParentName(String parentName) {
            this.parentName = parentName;
        }

        public void setScore(Integer score) {
            this.score = score;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public String getSort() {
            return sort;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getStatus() {
            return status;
        }


        public void setRemark(String remark) {
            this.remark = remark;
        }


        public void setReviseNote(String reviseNote) {
            this.reviseNote = reviseNote;
        }

        /**
         * Uses the shared Gson; exceptions are not caught.
         */
        public String toJson() {
            return GsonUtil.getGson().toJson(this);
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public int getItemType() {
            // Parses the type string as the adapter view type: "2" yields 2, while null, blank or
            // non-numeric text such as "abc" makes Integer.valueOf throw, which is logged and
            // leaves 0.
            int itemType = 0;
            try {
                itemType = Integer.valueOf(getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return itemType;
        }

        /** 本地数量*/
        public Integer getLocalCount() {
            // A null localCount reads as 0 here, though the public field itself can still be null.
            return localCount == null ? 0 : localCount.intValue();
        }
    }

    /**
     * 付费项报名结果人员统计
     */
    public static class ParticipantSummary {
        /** 结果选项名称*/
        public String name;
        /** 结果选项类型*/
        public String type;
        /** 人员列表*/
        public List<SummaryItem> datas;

        /**
         * 报名结果人员
         */
        public static class SummaryItem {
            /**
             * One summary row; type and userId are Long and stay null when not supplied.
             */
            public String url;
            public Long type;
            public String name;
            public String value;
            public Long userId;
        }
    }

    /**
     * A further Category list key, separate from categorys and categories. Among the values below,
     * lastUpdated and maxId are primitive long and read 0 when absent, while firstId, timestamp,
     * totalCount and version are wrappers that stay null.
     */
    private java.util.ArrayList<CategoryResp.Category> categoryList;
    private java.util.List<CategoryResp.Category> datas2;
    private Long firstId;
    private long lastUpdated;
    private long maxId;
    private Long timestamp;
    private Integer totalCount;
    private Long version;

    public java.util.ArrayList<CategoryResp.Category> getCategoryList() {
        return categoryList;
    }

    public java.util.List<CategoryResp.Category> getDatas2() {
        return datas2;
    }

    public Long getFirstId() {
        return firstId;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public long getMaxId() {
        return maxId;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    public Long getVersion() {
        return version;
    }

    public void setCategories(ArrayList<Category> categories) {
        this.categories = categories;
    }
    public static CategoryResp fromJson3(String json) {
        // Null, empty or whitespace-only input returns null before any parsing.
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            // A new default Gson is built on each call, so any settings GsonUtil applies do not
            // hold here. Only JsonParseException, which covers Gson's syntax and IO errors,
            // becomes null; other runtime exceptions propagate.
            return new com.google.gson.Gson().fromJson(json, CategoryResp.class);
        } catch (com.google.gson.JsonParseException e) {
            return null;
        }
    }
    /**
     * Public list with no accessor; code reads and writes it directly.
     */
    public java.util.List<Category> assetManageTypes;
    /**
     * Serializes with a default Gson, like fromJson3, rather than the shared one used by toJson.
     */
    public String toJson9() {
        return new com.google.gson.Gson().toJson(this);
    }
}
