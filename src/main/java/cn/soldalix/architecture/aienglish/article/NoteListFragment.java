/*
 * Lists the notes left on one article, page by page, with a text box at the top for writing a new
 * note and a like toggle on each row. loadNotes fetches pages, first when the activity is created
 * and then whenever the adapter asks for more. Each page reply appends rows and records the
 * current page and whether another page exists. The left title-button handler posts the box's
 * text, and the reply inserts the new note at the top. Likes change the row at once, without
 * waiting for the server.
 */
package cn.soldalix.architecture.aienglish.article;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AiEnglishRequest;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.transport.data.ArticleComment;
import cn.soldalix.groups.logic.transport.data.ArticleResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.ui.view.LikeAnimationPopup;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.IntentAutowire;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.List;

@FragmentName("NoteListFragment")
public class NoteListFragment extends SimpleListFragment<ArticleComment>
        implements BaseQuickAdapter.RequestLoadMoreListener {

    public static Intent newIntent(Context context, String groupNumber, long articleId, String studentId) {
        // Creates an Intent that hosts this fragment and lets IntentAutowire attach the group
        // number, article id and student id.
        Intent intent = createActivityIntent(context, NoteListFragment.class);
        return IntentAutowire.injectIntent(intent, NoteListFragment.class, groupNumber, articleId, studentId);
    }

    @SimpleAutowire("userId")
    public String mStudentId;

    @SimpleAutowire(value = "id")
    public Long mArticleId;

    /**
     * Last page number the server reported; loadNotes asks for the page after it.
     */
    private int currentPage = 1;
    /**
     * Set from each page reply; when false, the adapter is told that no more pages will come.
     */
    private boolean hasNextPage;
    private AiEnglishRequest articleLogic;
    private EditText commentInput;
    private LikeAnimationPopup likePopup;

    /**
     * Flips like between "1" and "0", sends the note, then moves likeCount by one in the same
     * direction and redraws the row, all without waiting for the reply. For example, a liked note
     * with count 5 becomes unliked with count 4. The popup animation plays only when liking. The
     * adapter index adds the header count because the input box is a header view.
     */
    private void onLikeClick(View likeButton, ArticleComment item, int position) {
        ArticleResp resp = new ArticleResp();
        resp.note = item;
        item.like = item.isLiked() ? "0" : "1";
        articleLogic.likeNode(resp, new WeakRefResponseListener(this));
        if (item.isLiked()) {
            item.likeCount++;
        } else {
            item.likeCount--;
        }
        if (item.isLiked()) {
            likeButton.setSelected(true);
            if (likePopup == null) {
                likePopup = new LikeAnimationPopup(getActivity());
            }
            likePopup.show(getView(), likeButton);
        } else {
            likeButton.setSelected(false);
        }
        getAdapter().notifyItemChanged(getAdapter().getHeaderLayoutCount() + position);
    }

    /**
     * Builds a note from the student, article and text and posts it; the progress dialog stays up
     * until the submitted-note reply arrives.
     */
    private void submitNote(String text) {
        ArticleComment note = new ArticleComment();
        note.userId = mStudentId;
        note.articleId = mArticleId;
        note.content = text;
        ArticleResp resp = new ArticleResp();
        resp.note = note;
        articleLogic.submitNode(resp, new WeakRefResponseListener(this));
        showProgress(R.string.submitting_data, true);
    }

    @Override
    protected void onLeftButtonClick(View v, int hint) {
        super.onLeftButtonClick(v, hint);
        String content = commentInput.getText().toString();
        // Blank text is not posted; a toast is shown instead.
        if (StringUtils.isNotBlank(content)) {
            submitNote(content);
        } else {
            showLongToastRes(R.string.principal_mail_box_content_empty);
        }
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        Request request = response.getRequestInfo();
        ArticleResp resp = (ArticleResp) response.getData();
        BaseQuickAdapter adapter = getAdapter();
        switch (request.getRequestId()) {
            // note list page
            case 15617: {
                // The load-more spinner is stopped first, so a failed page does not leave it
                // running.
                adapter.loadMoreComplete();
                if (resp == null || resp.getCode() != 1) {
                    break;
                }
                List<ArticleComment> comments = resp.notes;
                if (Utility.isNotEmpty(comments)) {
                    adapter.addData(comments);
                    // currentPage advances only when the page held notes; an empty page keeps the
                    // old value.
                    currentPage = resp.currentPage;
                }
                // The server sends hasNextPage as an int flag, and it counts as true only when it
                // equals ENABLED.
                hasNextPage = resp.hasNextPage == Constants.EnableFlag.ENABLED.intValue();
                if (!hasNextPage) {
                    adapter.loadMoreEnd();
                }
            }
            break;
            // like
            case 15618: {
                if (resp != null && resp.getCode() == 1) {
                }
            }
            break;
            // submitted note
            case 15619: {
                dismissProgress();
                if (resp == null || resp.getCode() != 1) {
                    break;
                }
                // On success the box is cleared, and the returned note goes to data index 0, just
                // under the header.
                commentInput.setText("");
                ArticleComment note = resp.note;
                if (note != null) {
                    adapter.addData(0, note);
                }
            }
            break;
            default:
                super.handleResponse(response);
        }
    }

    @Override
    protected int getItemLayout() {
        return R.layout.ai_english_article_notes_item;
    }

    @Override
    public void convertItem(BaseRVHolderWrapper holder, ArticleComment item) {
        super.convertItem(holder, item);
        holder.setText(R.id.user_name, item.userName);
        // createTime is parsed as GMT and then formatted by formatSmartDateTime for display.
        holder.setText(R.id.date, DateTimeUtil.formatSmartDateTime(getActivity(), DateTimeUtil.parseGmtTime(getActivity(), item.getCreateTime()).getTime()));
        holder.setText(R.id.like_count, String.valueOf(item.likeCount));
        holder.setText(R.id.content, item.content);
        ImageDisplayUtils.displayAvatar((ImageView) holder.getView(R.id.user_avatar), item.avatar);
        ImageButton likeButton = holder.getView(R.id.like);
        likeButton.setSelected(item.isLiked());
        Resources resources = getContext().getResources();
        // The count of a liked note uses the selected tag colour; other notes use the item colour.
        holder.setTextColor(R.id.like_count, item.isLiked() ?
                resources.getColor(R.color.model_essay_tag_select_color) :
                resources.getColor(R.color.bg_praxis_item_color));
        // Registering the like view routes its taps to onItemChildClick.
        holder.addOnClickListener(R.id.like);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        articleLogic = new AiEnglishRequest(getActivity().getApplicationContext());
        setTitle2(getString(R.string.note_title));
        // The input box is inflated against the RecyclerView without attaching it and then added
        // as the adapter header, so every data row sits one adapter position lower.
        commentInput = (EditText) LayoutInflater.from(getActivity()).inflate(R.layout.note_list_header_view, recyclerView, false);
        getAdapter().addHeaderView(commentInput);
        loadNotes(true);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemChildClick(adapter, view, position);
        // BaseQuickAdapter passes the data position here, so getItem needs no header offset;
        // onLikeClick adds it back when notifying.
        ArticleComment item = (ArticleComment) adapter.getItem(position);
        if (R.id.like == view.getId()) {
            onLikeClick(view, item, position);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        int spacing = KeyboardUtils.dpToPx(getContext(), 15.0F);
        // Side padding of 15 dp, plus a 15 dp top offset on every item including the header,
        // spaces the list.
        recyclerView.setPadding(spacing, 0, spacing, 0);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            int spacing = KeyboardUtils.dpToPx(getContext(), 15.0F);
            @Override
            public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                outRect.set(0, spacing, 0, 0);
            }
        });
        // Registers this fragment as the load-more listener, so reaching the end of the list calls
        // onLoadMoreRequested.
        getAdapter().setOnLoadMoreListener(this, recyclerView);
        getAdapter().openLoadAnimation();
    }

    public void loadNotes(boolean reload) {
        // Reload asks for page 1, otherwise currentPage + 1; for example, after page 2 has loaded,
        // the next request is for page 3. Reload does not clear the rows already shown.
        int requestPage = reload ? 0 : currentPage;
        requestPage++;
        articleLogic.getNoteList(mArticleId, mStudentId, requestPage, new WeakRefResponseListener(NoteListFragment.this));
    }

    @Override
    public void onLoadMoreRequested() {
        loadNotes(false);
    }
}
