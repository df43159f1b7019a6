/*
 * Shows a reading task's detail screen: a header with progress, a tip, a result link and either a
 * page-count input or a start-practice button, above the task's message list inherited from
 * SearchMessageFragment. onCreate reads the "text" and "msg_id" arguments, and onActivityCreated
 * parses the text into a book, closing the screen if that fails. It then shows any cached progress
 * before requesting fresh progress from the server. Every server reply arrives in handleResponse,
 * keyed by request id. Submitting a page count sends a child message of the task; on success the
 * progress and list are refreshed.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.BookRequester;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.transport.data.BookResp;
import cn.soldalix.groups.logic.transport.data.BookResponseData;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MessageWrapper;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.CircleProgressBar;

import java.util.ArrayList;

/**
 * 读书任务详情
 */

@FragmentName("ReadTaskDetailFragment")
public class ReadTaskDetailFragment extends SearchMessageFragment implements View.OnClickListener, MGSwipeRefreshListView.OnRefreshListener {
    /**
     * Task message id from the "msg_id" argument; it keys the progress cache file and requests,
     * and is parsed with Long.parseLong as the parent id of submitted messages.
     */
    private String msgId;
    /**
     * Raw "text" argument; onActivityCreated closes the screen if it is empty or if BookResp.parse
     * yields no book.
     */
    private String text;
    /**
     * Book parsed from the text; its page count caps the submitted page number, and its id and
     * name go to the practice and book-task screens.
     */
    private BookResp.BookInfo taskInfo;
    /**
     * Header container; it stays hidden until updateProgress runs and is hidden again when a
     * progress reply fails.
     */
    private View headerView7;
    private TextView progressTipView;
    private CircleProgressBar progressBar;
    private TextView progressText;
    private TextView resultText;
    private View resultView;
    private View praxisView;
    private View inputView;

    private EditText textInput;
    /**
     * Section title row above the list; onLoadFinished shows it only when the loaded data is
     * non-empty.
     */
    private View sectionView;
    /**
     * Member type looked up in onActivityCreated; only "3" or "4" make updateProgress show the
     * input or practice row.
     */
    private String type;
    /**
     * Stays true until the reply with request id 1024 has been handled; while it is true, onResume
     * does nothing extra.
     */
    private boolean needReload = true;
    /**
     * Created lazily by t() and reused for each progress request.
     */
    private BookRequester transport;

    /**
     * Fills the header from a progress reply; it relies on the views assigned in
     * inflateRecycleView. A null progress counts as 0, and a progress of 42.5 sets the ring to 42
     * (intValue truncates) and the text to "42.5%".
     */
    private void updateProgress(BookResponseData task) {
        headerView7.setVisibility(View.VISIBLE);
        Float p = task.getProgress();
        if (p == null) {
            p = 0.0f;
        }
        progressBar.setProgress(p.intValue());
        progressText.setText(p + "%");
        progressTipView.setText(task.getProgressTip());
        resultText.setText(task.getResult());
        // A null apply flag counts as DISABLED. ENABLED shows the practice button, DISABLED shows
        // the page input, and any other value hides both.
        if ("3".equals(type) || "4".equals(type)) {
            // 是否允许申请练习
            Integer canApply = task.getApplyFlag();
            int can = canApply == null ? Constants.EnableFlag.DISABLED : canApply;
            if (Constants.EnableFlag.ENABLED.intValue() == can) {
                praxisView.setVisibility(View.VISIBLE);
                inputView.setVisibility(View.GONE);
            } else if (Constants.EnableFlag.DISABLED.intValue() == can) {
                inputView.setVisibility(View.VISIBLE);
                praxisView.setVisibility(View.GONE);
            } else {
                inputView.setVisibility(View.GONE);
                praxisView.setVisibility(View.GONE);
            }
        } else {
            inputView.setVisibility(View.GONE);
            praxisView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds two non-selectable list headers (the progress header and the section title) and
     * stores their child views in fields that updateProgress, handleResponse and onClick use
     * later.
     */
    private void inflateRecycleView() {
        ListView listView = refreshListView.getRefreshableView();
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());

        final View header = layoutInflater.inflate(R.layout.read_task_header, listView, false);
        headerView7 = header.findViewById(R.id.item_view);
        progressBar = (CircleProgressBar) headerView7.findViewById(R.id.progress);
        progressText = (TextView) headerView7.findViewById(R.id.progress_text);
        progressTipView = (TextView) headerView7.findViewById(R.id.progress_tip);
        resultText = (TextView) headerView7.findViewById(R.id.result_text);

        resultView = headerView7.findViewById(R.id.result_view);
        resultView.setOnClickListener(this);


        inputView = headerView7.findViewById(R.id.input_view);
        textInput = (EditText) headerView7.findViewById(R.id.text);

        headerView7.findViewById(R.id.update_read_task).setOnClickListener(this);
        headerView7.findViewById(R.id.read_start_praxis).setOnClickListener(this);
        praxisView = headerView7.findViewById(R.id.praxis_view);
        headerView7.setVisibility(View.GONE);


        // Passing false for isSelectable keeps header taps from being treated as list item clicks.
        listView.addHeaderView(header, null, false);

        sectionView = layoutInflater.inflate(R.layout.list_section_item, listView, false);
        sectionView.setVisibility(View.GONE);
        TextView title = (TextView) sectionView.findViewById(R.id.section_title);
        title.setText(R.string.book_task_process);
        listView.addHeaderView(sectionView, null, false);
    }

    /**
     * initHandler runs before the request so the weak-reference listener can deliver the reply to
     * handleResponse. The "task" key matches the cache file name read in onActivityCreated.
     */
    private void requestTaskProgress() {
        initHandler();
        t().fetchReadTaskList(getUserId(), msgId, "task", true, new WeakRefResponseListener(this));
    }

    /**
     * Nothing happens here when the list loads empty.
     */
    protected void onEmptyLoad() {
    }

    /** Pulling down reloads the list from its first page. */
    @Override
    public void onRefresh(MGSwipeRefreshListView view) {
        reloadCachedMessages();
    }

    /** Pulling up past the last row loads the next, older page of the list. */
    @Override
    public void onLoadMore(MGSwipeRefreshListView view) {
        loadOlderMessages2();
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies can arrive after the fragment is detached, when getActivity() would be null.
        if (!isAdded()) {
            return;
        }

        switch (response.getRequestInfo().getRequestId()) {
            // A progress reply with code 1 fills the header; otherwise the header is hidden and
            // the error is shown.
            case 7938: {
                BookResponseData task = (BookResponseData) response.getData();
                if (task != null && task.getCode() == 1) {
                    updateProgress(task);
                } else {
                    headerView7.setVisibility(View.GONE);
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
            }
            break;

            case 1024:
                // After the superclass handles this reply, needReload is cleared so that later
                // onResume calls wipe the list and load it again.
                super.handleResponse(response);
                needReload = false;
                break;

            case 7937: {
                // Dismisses the dialog opened in onClick. On code 1 the keyboard closes, progress
                // is refetched, the input is cleared and the list is reloaded. The start flag may
                // then open the book-task screen, but only when taskInfo is set.
                dismissProgress();
                MessageListResp resp = (MessageListResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    KeyboardUtils.hideSoftInput(getActivity(), textInput.getWindowToken());
                    requestTaskProgress();
                    textInput.setText("");
                    reloadCachedMessages();
                    Integer enableStart = resp.getStartFlag();
                    if (enableStart != null && enableStart == Constants.EnableFlag.ENABLED && taskInfo != null) {
                        // 可以开始练习了
                        Intent intent = NormalActivity.createBookTaskIntent(getActivity(), String.valueOf(taskInfo.getId()), taskInfo.getBookName(), msgId, groupId);
                        startActivity(intent);
                    }
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
            }

            break;

            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * The footer is always hidden when it exists.
     */
    @Override
    protected void bindFooterView(ArrayList<Message2> list, View v) {
        if (v != null) {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * This hook only builds the header views here.
     */
    @Override
    protected void showNotifyDialog() {
        inflateRecycleView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The type is read before the book is parsed because updateProgress, which may run from
        // the cache below, depends on it.
        type = ContentQueries.GroupMember.queryUserType(getActivity(), groupId, getUserId(), getUserId());
        if (StringUtils.isEmpty(text)) {
            closeSelf();
        } else {
            BookResp comment = BookResp.parse(text);
            if (comment == null) {
                closeSelf();
            } else {
                taskInfo = comment.getBook();
                if (taskInfo == null) {
                    closeSelf();
                } else {
                    String userId = getUserId();
                    // 读取缓存
                    String entryId = userId;
                    String fileName = BookRequester.buildBookFileName(userId, msgId, "task");
                    // Cached progress is shown right away; the server request that follows
                    // overwrites it through handleResponse.
                    BookResponseData task = Utility.loadCacheJson(getActivity(), entryId, fileName, BookResponseData.class);
                    if (task != null && task.getCode() == 1) {
                        updateProgress(task);
                    }
                    // 从服务器读取
                    requestTaskProgress();
                    UIAction.setSubTitleText(this, "");
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.update_read_task) {
            // 更新读书任务
            String page = textInput.getText().toString().trim();
            if (StringUtils.isEmpty(page)) {
                showShortToastRes(R.string.book_page_count_empty_tip);
                return;
            }

            int pageCount;
            try {
                pageCount = Integer.parseInt(page);
            } catch (NumberFormatException e) {
                showShortToastRes(R.string.book_page_count_tip);
                return;
            }
            if (pageCount > taskInfo.getPageCount()) {
                showShortToastRes(R.string.book_page_count_tip);
                return;
            }

            // The message is a child of the task message: it gets a new uuid, the sender and
            // member fields are filled, and the content is the page count, such as "120".
            Message message = new Message();
            message.setParentId(Long.parseLong(msgId));
            message.setUuid(MessageManager.newUuid());
            Utility.fillMessageSender(message);
            Utility.fillMessageMember(getActivity(), message, groupId, getUserId());

            message.setContent(String.valueOf(pageCount));
            message.setStatus("1");
            message.setType("1090");
            message.setSubType("process");

            initHandler();
            // The dialog cannot be cancelled and is dismissed when the submission reply arrives.
            showProgress(R.string.submitting_data, false);

            MessageWrapper wrapper = new MessageWrapper();
            wrapper.setMessage(message);

            BookRequester transport = new BookRequester(getActivity().getApplicationContext());
            transport.updateReadTask(wrapper, getUserId(), new WeakRefResponseListener(this));

        } else if (id == R.id.result_view) {
            // 查看读书结果
            Intent intent = NormalActivity.createReadResultIntent(getActivity(), msgId, groupId);
            startActivity(intent);
        } else if (id == R.id.read_start_praxis) {
            // 开始读书练习
            if (taskInfo != null) {
                Intent intent = NormalActivity.createPraxisIntent(getActivity(), groupId, msgId, "1089", msgId, String.valueOf(taskInfo.getId()), taskInfo.getBookName());
                startActivity(intent);
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Only stored here; parsing waits until onActivityCreated.
        text = bundle.getString("text");
        // 消息ID
        msgId = bundle.getString("msg_id");
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Null or empty data hides the section title and is not handed to the superclass, so the
        // list keeps its previous contents.
        ArrayList arrayList = (ArrayList) data;
        if (arrayList == null || arrayList.isEmpty()) {
            // The section view may not exist yet if the headers have not been built.
            if (sectionView != null) {
                sectionView.setVisibility(View.GONE);
            }
        } else {
            if (sectionView != null) {
                sectionView.setVisibility(View.VISIBLE);
            }
            super.onLoadFinished(loader, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Once the first list reply has been handled, each resume deletes every row at the content
        // URI, reloads the list and refetches progress.
        if (!needReload) {
            ContentResolver contentResolver = getActivity().getContentResolver();
            contentResolver.delete(getContentUri(), null, null);
            reloadCachedMessages();
            requestTaskProgress();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        // Starting a touch scroll removes focus from the page input.
        if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState && textInput != null) {
            textInput.clearFocus();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setFragmentTitleRes(this, R.string.read_task_title);
    }

    /**
     * Lazily creates one requester with the application context and reuses it.
     */
    private BookRequester t() {
        if (transport == null) {
            transport = new BookRequester(getActivity().getApplicationContext());
        }
        return transport;
    }
}
