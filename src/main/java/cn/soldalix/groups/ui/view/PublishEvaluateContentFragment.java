/*
 * A publishing screen for an evaluation comment, built on BasePublishFragment by overriding its
 * hooks. It reads the target message id, the source and the content URI from the arguments, hides
 * the extra input controls, rejects blank text and allows three images. Sending does not post a
 * new message. It rebuilds an existing one whose text is the stored content plus the new text, and
 * submits it through MessageManager.updateMessage.
 */
package cn.soldalix.groups.ui.view;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.fragment.BasePublishFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.Utility;

/**
 * 发布评论界面
 */
@FragmentName("PublishEvaluateContentFragment")
public class PublishEvaluateContentFragment extends BasePublishFragment {

	private int fromWhere;
	private String msgId;
	private Uri contentUri;

	@Override
	protected Message buildMessage(boolean send) {
		// The blank check only applies when sending: with send true, text that is empty after
		// trimming shows a toast and returns null instead of a message, and a missing edit text
		// also returns null.
		if (send) {
			android.widget.EditText et = getContentEditText();
			if (et == null) {
				return null;
			}
			if (et.getText().toString().trim().length() < 1) {
				showLongToastRes(R.string.publish_evaluate_content_err_empty_content);
				return null;
			}
		}
		return super.buildMessage(send);
	}

	@Override
	protected void addRecommendCheck(View view) {
	}

	@Override
	protected int getTitleRes() {
		return R.string.publish_evaluate_content_title;
	}

	@Override
	protected int getHintRes() {
		return R.string.publish_evaluate_content_hint_content;
	}

	@Override
	protected boolean isSendVisualRange() {
		return false;
	}

	@Override
	protected boolean hasChapterInfo() {
		return true;
	}

	@Override
	protected int getEmptyErrorRes() {
		return R.string.publish_evaluate_content_err_empty_content;
	}

	@Override
	protected int getMaxImages() {
		return 3;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle data = getArguments();
		if (data != null) {
			msgId = data.getString("msg_id");
			// from_where defaults to 1 when the argument is absent; msg_id must be a numeric
			// string for sendMessageRequest to parse.
			fromWhere = data.getInt("from_where", 1);
			contentUri = data.getParcelable("content_uri");
		}

	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// These views are looked up without null checks, so the base layout must contain every one
		// of them.
		view.findViewById(R.id.at).setVisibility(View.GONE);
		view.findViewById(R.id.tag).setVisibility(View.GONE);
		view.findViewById(R.id.record).setVisibility(View.GONE);
		view.findViewById(R.id.file).setVisibility(View.GONE);
		View visualRange = view.findViewById(R.id.visual_range);

		visualRange.setVisibility(View.GONE);

		final TitleBar t = (TitleBar) view.findViewById(R.id.title_bar);
		t.centerTitle();
	}

	@Override
	protected boolean isEditingExisting() {
		return false;
	}

	@Override
	protected void sendMessageRequest() {
		Message msg = new Message();
		// Long.parseLong throws NumberFormatException when msgId is null or not numeric.
		msg.setId(Long.parseLong(msgId));
		String userId = getCurrentUserId();
		// The stored content is read back under this message id and user, and then the
		// text typed here (pendingMessage) is appended on a new line.
		String content = ContentQueries.BaseRecord.queryColumn(getActivity(), contentUri, "content", msgId, userId);
		// Example: stored content "A" and new text "B" give "A\nB".
		msg.setContent(content + "\n" + pendingMessage.getContent());
		msg.setHomeWorkType(pendingMessage.getHomeWorkType());

		Utility.fillMessageSender(msg);
		initHandler();
		msg.setType("1005");
		MessageManager.getInstance(getActivity().getApplicationContext())
				.updateMessage(msg, userId, fromWhere, new WeakRefResponseListener(this), contentUri);
	}

}
