/*
 * Category tree response: getCategory returns a CategoryGroup whose childs list holds CategoryNode
 * entries, and each node points to its parent through parentId and parentName. CategoryInfo is the
 * outgoing counterpart, filled through setters and serialised whole, nested node list included, by
 * toJsonString. Of the node fields, only isChecked can be changed, through setChecked.
 */
package cn.soldalix.groups.logic.transport.data;

import com.google.gson.Gson;

import cn.soldalix.groups.utils.GsonUtil;

import java.util.List;

/**
 * 获取微课资料的返回结果对象 
 *
 */
public class CategoryTreeResp extends BaseResp {
	
	private CategoryGroup category;
	
	

	public CategoryGroup getCategory() {
		return category;
	}


	/**
	 * CategoryGroup and CategoryNode are inner classes rather than static ones, so each instance
	 * belongs to an enclosing CategoryTreeResp.
	 */
	public class CategoryGroup {
		
		private List<CategoryNode> childs;
		
		private String name;
		
		public List<CategoryNode> getChilds() {
			return childs;
		}

		/** The child categories ({@link #getChilds}). */
		public List<CategoryNode> getChildren() {
			return childs;
		}


}
	
	public class CategoryNode {
		
		private long id;
		
		private String name;
		
		private String logo;
		
		private String value;
		
		private long parentId;
		
		private String parentName;
		
		private boolean isChecked;
		
		private String remark;
		
		private int msgCount;
		
		private String type;
		
		private int userId;
		
		private String groupId;
		
		private String status;
		
		private String pinyin;
		
		private String extension;
		
		private int sort;
		
		private String createTime;
		
		private String modifyTime;
		
		public long getId() {
			return id;
		}

		/**
		 * The flag lives on the node object itself, so a node taken from getChilds keeps its
		 * checked state inside that list.
		 */
		public void setChecked(boolean checked) {
			this.isChecked = checked;
		}

		public String getName() {
			return name;
		}
		
		public long getParentId() {
			return parentId;
		}
		
		public String getLogo() {
			return logo;
		}
		
		public String getValue() {
			return value;
		}
		
		public String getParentName() {
			return parentName;
		}
		
		public boolean isChecked() {
			return isChecked;
		}
	}
	
	public static class CategoryInfo {
		private long id;
		
		private long parentId;
		
		private String parentName;
		
		private String name;
		
		private String logo;
		
		private String pinyin;
		
		private String type;
		
		private int msgCount;
		
		private int userId;
		
		private String groupId;
		
		private String value;
		
		private String status;
		
		private int sort;
		
		private List<CategoryNode> datas;
		
		public void setDatas(List<CategoryNode> datas) {
			this.datas = datas;
		}
		
		/**
		 * Writes every set field, including the datas nodes passed to setDatas, as one JSON object
		 * through the Gson instance from GsonUtil.
		 */
		public String toJsonString() {
			Gson gson = GsonUtil.getGson();
			String weikeString = gson.toJson(this);
			return weikeString;
		}

		public void setName(String name) {
			this.name = name;
		}
		
		public void setId(long id) {
			this.id = id;
		}
		
		public void setParentId(long parentId) {
			this.parentId = parentId;
		}
		
		public void setParentName(String parentName) {
			this.parentName = parentName;
		}
		
		public void setLogo(String logo) {
			this.logo = logo;
		}
		
		public void setValue(String value) {
			this.value = value;
		}
		
	}

}
