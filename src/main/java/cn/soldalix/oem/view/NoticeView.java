/*
 * Flips through pages of notices, two per page, taken from a source the caller supplies, and opens
 * a tapped notice after loading its detail. setItems builds the pages and starts auto flipping
 * when there is more than one page. A tap stores the Message tagged on the clicked view and
 * requests its detail. onResponse opens the message page only when the reply is valid.
 */
package cn.soldalix.oem.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.TemplateListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.ViewOfficalAccountMessage;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.StringUtils;

public class NoticeView<T> extends ViewFlipper implements View.OnClickListener, Response.ResponseListener{

	private BaseFragment2 callback;

	/**
	 * Pressing a notice stops auto flipping, and lifting or cancelling moves to the next page;
	 * returning false lets the click still reach onClick.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener () {
		@Override
		public boolean onTouch (View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					NoticeView.this.stopFlipping();
					break;
				}
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL: {
					NoticeView.this.setDisplayedChild(NoticeView.this.getDisplayedChild()+1);
					break;
				}
			}
			return false;
		}
	};

	public void setItems (BaseFragment2 cb, int size, int timeSeconds, NoticeItemSource source) {
		this.callback = cb;
		setAnimateFirstView(false);
		final LayoutInflater inflater = LayoutInflater.from(getContext());
		// Each page binds positions i and i+1, so size 5 gives pages (0,1), (2,3) and (4,5); the
		// source is asked for position 5 too and must return empty text there so that slot is
		// hidden.
		for (int i = 0; i < size; i+=2) {
			final View view = inflater.inflate(R.layout.notice_item_view, this, false);
			bindItem(view, i, R.id.content1, R.id.content1, R.id.image1, source);
			bindItem(view, i+1, R.id.content2, R.id.content2, R.id.image2, source);
			NoticeView.this.addView(view);
		}

		// Auto flipping starts only with three or more items, that is, when there is more than one
		// page.
		if(size>=3) {
			setFlipInterval(timeSeconds);
			startFlipping();
		}

	}

	private void bindItem (View parent, int startPosition, int layoutResId, int textResId, int leftDrawableId, NoticeItemSource source) {
		View child = parent.findViewById(layoutResId);
		child.setOnTouchListener(touchListener);
		// The source gets the slot view itself, and onClick later reads a Message from that view's
		// tag, so the source is expected to set it.
		String str = source.getItemText(child, startPosition);
		child.setOnClickListener(this);
		if(StringUtils.isNotEmpty(str)) {
			boolean newNotice = source.isNew(startPosition);
			((TextView)parent.findViewById(textResId)).setText(str);
			((ImageView)parent.findViewById(leftDrawableId)).setImageResource(newNotice?  R.drawable.notice_dot: R.drawable.ic_newest);
		}
		// Slots with empty text are hidden; shown slots get a dot icon when the source reports
		// them as new and another icon otherwise.
		child.setVisibility(StringUtils.isNotEmpty(str)? View.VISIBLE :View.GONE);
	}

	public NoticeView (Context context) {
		super(context);
	}

	public NoticeView (Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Message from the last click; onResponse builds the page from it rather than from the reply.
	 */
	private Message currentMessage;

	@Override
	public void onClick (View v) {
		currentMessage = (Message) v.getTag();
		if (currentMessage.getId() == null) {
			return;
		}
		if (callback != null) {
			callback.showProgress(R.string.please_wait);
		}

		MessageManager.getInstance(getContext().getApplicationContext()).loadMessageDetail(String.valueOf(currentMessage.getId()), null, UserInfo.getInstance().getUserId(),
				new WeakRefResponseListener(NoticeView.this));
	}

	@Override
	public void onResponse (Response response) {
		TemplateListResp resp = (TemplateListResp) response.getData();
		// Progress is hidden on every reply.
		if (callback != null) {
			callback.hideProgress();
		}
		if (resp != null && resp.getCode() == 1) {
			Message message = resp.getMessage2();
			if (message != null) {
				String type = message.getStatus();
				Long templateId = message.getId();
				// Replies whose message has status d or no id are not opened.
				if (!"d".equals(type) && templateId != null) {
					Intent intent = ViewOfficalAccountMessage.createIntent(getContext(), null, currentMessage.getMessageType(), currentMessage.getGroupName(), currentMessage.getGroupNumber(),
							String.valueOf(currentMessage.getId()), MessageManager.getMessagesUri(currentMessage.getMessageType()), false);
					getContext().startActivity(intent);
				}
			}
		}
	}

	public interface NoticeItemSource {
		boolean isNew(int position);
		String getItemText(View view, int position);
	}
}
