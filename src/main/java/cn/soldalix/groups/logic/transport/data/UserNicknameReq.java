/*
 * Request body wrapping one UserNickname; it has a setter but no getter.
 */
package cn.soldalix.groups.logic.transport.data;

public class UserNicknameReq {
	private UserNickname userNickname;
	
	public void setUserNickname(UserNickname userNickname){
		this.userNickname = userNickname;
	}
}
