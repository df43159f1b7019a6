/*
 * Request for one page of a group's users, keyed by group, user and term, with every field filled
 * through setters.
 */
package cn.soldalix.groups.logic.transport.data;

public class GroupUserPageRequest {

	private int page;

	private String groupId;

	private String userId;

	public void setPage(int page) {
		this.page = page;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

    private String termId;

    public void setTermId(String termId) {
        this.termId = termId;
    }
}
