/*
 * Publishes a child's grade using the flow inherited from PublishHomeWorkGradeFragment. It wraps
 * the single submit in a list, stores answers as ratings, and reads group relations from the
 * "chat" cache before requesting the child list.
 */
package cn.soldalix.architecture.homework;

import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.HomeworkSubmit;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

@FragmentName(value = "PublishChildGradeFragment")
public class PublishChildGradeFragment extends PublishHomeWorkGradeFragment {

    @Override
    protected void sendSubmit(HomeworkSubmit homeworkSubmit) {
        // The outer HomeworkSubmit only carries a one-element list holding the passed submit. The
        // !fromVc flag is forwarded as is.
        HomeworkSubmit submit = new HomeworkSubmit();
        ArrayList<HomeworkSubmit> homeworkSubmits = new ArrayList<HomeworkSubmit>();
        homeworkSubmits.add(homeworkSubmit);
        submit.setHomeworks(homeworkSubmits);
        MessageManager.getInstance(getActivity().getApplicationContext()).
                publishHomeworkChildGrade2(getUserId2(), groupNumber, !fromVc, submit, new WeakRefResponseListener(this));
    }

    @Override
    protected void setGrades(HomeworkSubmit homeworkSubmit, List<HomeworkSubmit.HomeworkAnswer> answers) {
        homeworkSubmit.setRatings(answers);
    }


    @Override
    public void loadCachedRelations() {
        String sessionId = getUserId2();
        String fileKey = GroupManager.buildFileGroupKey(sessionId, "chat", groupNumber, null);
        GroupResp cache = Utility.loadCacheJson(getActivity(), sessionId, fileKey, GroupResp.class);
        if (cache != null) {
            int code = cache.getCode();
            // Cached relations are merged only when the cached reply's code is 1.
            if (code == 1) {
                long ts = 0;
                if (cache.getTs() != null) {
                    ts = cache.getTs();
                }
                mergeRelations(cache.getRelations());
            }
        }
    }

    @Override
    public void requestGroupRelations() {
        //请求服务器获取数据
        new GroupManager(getActivity().getApplicationContext()).getChildList(getUserId2(), groupNumber, "chat", true, 0L, new WeakRefResponseListener(this));
    }
}
