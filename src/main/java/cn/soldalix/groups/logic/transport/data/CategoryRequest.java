/*
 * Request body naming a group and an optional category to update, and carrying the Category
 * entries to send.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.ArrayList;

public class CategoryRequest {
	// 分类ID，用于更新；为空则新添。
	public String categoryId;
	public String groupId;
	public ArrayList<CategoryResp.Category> datas;

	public CategoryRequest() {
	}

	/**
	 * datas is created on first use, so a fresh request holds null until a category is added.
	 */
	public void addCategory(CategoryResp.Category category) {
		if (datas == null) {
			datas = new ArrayList<CategoryResp.Category>();
		}

		datas.add(category);
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

}
