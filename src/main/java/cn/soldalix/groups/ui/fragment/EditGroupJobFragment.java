/*
 * Same nickname editor flow, but the submitted text is written to the member's job field.
 */
package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.extend.school.model.UserData.UserInfo;
import cn.soldalix.groups.utils.FragmentName;

@FragmentName("EditGroupJobFragment")
public class EditGroupJobFragment extends EditGroupNickNameFragment {

	@Override
	protected void applyValue(UserInfo userInfo2, String result) {
		userInfo2.setJob(result);
	}
}
