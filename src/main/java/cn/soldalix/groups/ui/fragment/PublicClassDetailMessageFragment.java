/*
 * Lists the evaluations posted for a public class, building on SearchMessageFragment's loader and
 * list handling with refresh turned off. onCreate reads the template, parent and teacher ids and
 * the anonymous flag from the arguments. onActivityCreated takes the class id from the search
 * options. For loader 1, onLoadFinished reorders the loaded messages before passing them to the
 * base class. In anonymous mode, a count header is placed above all items. Otherwise, only
 * messages belonging to the class are kept: the teacher's own evaluation comes first under a
 * self-evaluation header, followed by a count header and the rest. When the search options carry
 * no summary, a create button opens the summary evaluation screen and closes this one.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Button;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.loader.MessageListLoader3;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.transport.data.DataRecord;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;

@FragmentName("PublicClassDetailMessageFragment")
public class PublicClassDetailMessageFragment extends SearchMessageFragment {

    private String templateId;
    private Button createButton;
    private String classId2;
    private String speakTeacherId;
    private ArrayList<String> evaluationIds;
    private boolean summaryEnabled;
    private String teacherId;
    private boolean anonymousAllowed;
    /** The class (the evaluations' parent) whose summary evaluation can be opened. */
    private String parentId;


    /**
     * Does nothing unless both a template id and a parent id were supplied. Otherwise it opens the
     * summary evaluation screen with the inherited group, class and school values and closes this
     * fragment.
     */
    private void addNotifyEntryHeader() {
        if (StringUtils.isEmpty(templateId) || null == parentId) {
            return;
        }
        Activity activity = getActivity();
        Intent intent = NormalActivity.createSummaryEvaluationIntent(activity, templateId, parentId, groupId, classId, speakTeacherId, schoolId, groupType);
        startActivity(intent);
        closeSelf();
    }


    @Override
    protected void setupShareEntry(View headerView) {
        super.setupShareEntry(headerView);
        UIAction.setEmptyIcon(headerView, R.drawable.ico_commoneuse);
        UIAction.setEmptyTextRes(headerView, R.string.empty_evaluate_content);
    }

    @Override
    protected boolean allowsRefresh() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without search options or a group id, classId2 and evaluationIds stay unset.
        if (searchOptions == null || StringUtils.isEmpty(groupId)) {
            return;
        }
        classId2 = searchOptions.getClassId();
        evaluationIds = new ArrayList<String>();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (evaluationIds != null) {
            // Clears the ids and the loader together with the view, so a recreated view starts
            // from a fresh load.
            evaluationIds.clear();
        }
        clearLoader();
    }


    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        MessageListLoader3.TopLevelMessageLoader p = new MessageListLoader3.TopLevelMessageLoader(getActivity(), schoolId, groupId, getUserId2(), isNormalType(), isFooterEnabled(), shouldFetchReadState()
                , shouldFetchCounts(), getContentUri());
        p.setExcludedTypes(getExcludedTypes());
        p.setResultListener(this);
        p.setStateListener(this);
        p.setProgressListener(this);
        p.setExtraIds(getExtraIds());
        p.setExcludeSubMessages(supportsRefresh());
        p.setTypes(pendingIds);
        // Filter type 17 switches the loader to group mode; every other type leaves it off.
        if (searchOptions != null && searchOptions.getFilterType() == 17) {
            p.setGroupMode(true);

        }
        return p;
    }

    @Override
    public void onLoadFinished(final Loader loader, final Object data) {
        switch (loader.getId()) {
            case 1: {
                ArrayList<Message2> dataItems = (ArrayList<Message2>) data;
                // An empty result hides "load more" and is passed through unchanged.
                if (dataItems == null || dataItems.isEmpty()) {
                    refreshListView.setLoadMoreVisible(false);
                    super.onLoadFinished(loader, data);
                    break;
                }
                ArrayList<Message2> itemList = new ArrayList<Message2>();
                // Anonymous mode: a synthetic row of type -1001 shows the total count, for example
                // 4 for four items, followed by all loaded items in their original order.
                if (anonymousAllowed) {
                    Message2 commentChild = new Message2();
                    commentChild.setTitle(getString(R.string.evaluation_count, dataItems.size()));
                    commentChild.setType("-1001");
                    itemList.add(0, commentChild);
                } else {
                    // 老师的评价置顶，其余评价随后
                    ArrayList<Message2> temp = new ArrayList<Message2>();
                    ArrayList<Message2> evaluation = new ArrayList<Message2>();
                    ArrayList<Message2> teacher = new ArrayList<Message2>();
                    for (Message2 msg : dataItems) {
                        // Messages whose parent id differs from the class id are dropped entirely
                        // in this mode.
                        if (StringUtils.isSameIgnoreCase(classId2, msg.getParentId())) {
                            // If no teacher id was passed in, it is taken from the user id in the
                            // JSON of the first matching message that has JSON.
                            if (StringUtils.isEmpty(teacherId)) {
                                String json = msg.getMsgJson();
                                if (!StringUtils.isEmpty(json)) {
                                    teacherId = DataRecord.parse(json).getUserId();
                                }
                            }
                            if (StringUtils.isSameIgnoreCase(msg.getFromUserId(), teacherId)) {
                                // The header row carries the teacher's user id, so the second pass
                                // keeps it with the teacher's message instead of counting it as
                                // another evaluation.
                                Message2 commentChild = new Message2();
                                commentChild.setFromUserId(msg.getFromUserId());
                                commentChild.setType("-1001");
                                commentChild.setTitle(getString(R.string.self_evaluation));
                                teacher.add(commentChild);
                                if (dataItems.size() > 1) {
                                    msg.setIsLastRecommend(true);

                                }
                                teacher.add(msg);
                                continue;
                            }
                            evaluation.add(msg);
                        }
                    }

                    temp.addAll(0, teacher);
                    temp.addAll(evaluation);

                    // 在其余评价前插入评价数量标题
                    dataItems.clear();
                    boolean hasTeacher = false;
                    boolean make = false;
                    for (Message2 result : temp) {
                        if (StringUtils.isSameIgnoreCase(result.getFromUserId(), teacherId)) {
                            dataItems.add(result);
                            hasTeacher = true;
                            continue;
                        }
                        if (!make) {
                            Message2 commentChild = new Message2();
                            commentChild.setType("-1001");
                            commentChild.setTitle(getString(R.string.evaluation_count, hasTeacher ? temp.size() - 2 : temp.size()));
                            dataItems.add(commentChild);
                            make = true;
                        }
                        dataItems.add(result);
                    }


                }
                // In non-anonymous mode itemList is still empty here, so it ends up holding just
                // the reordered dataItems.
                itemList.addAll(dataItems);
                super.onLoadFinished(loader, itemList);
                break;
            }
            default:
                super.onLoadFinished(loader, data);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (searchOptions == null || StringUtils.isEmpty(groupId)) {
            return;
        }
        speakTeacherId = searchOptions.getSpeakTeacherId();
        // A non-empty summary means one already exists, so the create button is not shown.
        summaryEnabled = !StringUtils.isEmpty(searchOptions.getSummary());
        if (!summaryEnabled) {
            createButton = (Button) view.findViewById(R.id.create_btn);
            createButton.setVisibility(View.VISIBLE);
            createButton.setText(R.string.summary_evaluation);
            createButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.create_btn) {
            addNotifyEntryHeader();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            templateId = bundle.getString("template_id");
            parentId = bundle.getString("parent_id");
            // The teacher id comes from the arguments, while speakTeacherId comes from the search
            // options in onViewCreated.
            teacherId = bundle.getString("class_speak_teacher_id");
            anonymousAllowed = bundle.getBoolean("class_is_open_anonymous", false);

        }
        messageType = "1192";
    }
}
