/*
 * Response body that carries one UserNickname, read through its getter.
 */
package cn.soldalix.groups.logic.transport.data;

public class UserNicknameResp extends BaseResp{
	private UserNickname userNickname;
	public UserNickname getUserNickname() {
		return userNickname;
	}
}
