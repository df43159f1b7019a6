/*
 * Response body pairing a title with a list of users; each User2 is a non-static inner class
 * carrying only a name and an avatar.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * 带有标题的用户列表
 */
public class TitledUserListResp extends BaseResp {
	private String title;
	private List<User2> users;

	public class User2 {
		private String name;
		private String avatar;

		public String getName() {
			return name;
		}

		public String getAvatar() {
			return avatar;
		}

	}

	public String getTitle() {
		return title;
	}

	public List<User2> getUsers() {
		return users;
	}
}
