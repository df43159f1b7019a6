/*
 * Publishes an evaluation remark in one of two modes, chosen by the "ratingType" argument. In
 * "point" mode the shared select row opens a ClassRatingPointPicker bounded by the "max" and "min"
 * arguments. onConfirm shows the picked score in that row, and buildMessage writes the score and
 * category name into the message JSON. In the other mode the row launches a class picker
 * (rating_by 2) or a category picker, onActivityResult stores the returned group number or
 * category id, and buildMessage returns null until that choice exists. After a send, onSendSuccess
 * either broadcasts a save action or opens the rating screen, using the same mode fields.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.picker.ClassRatingPointPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.JsonObject;

import java.util.List;

@FragmentName("PublishGroupEvaluateRemarkFragment")
public class PublishGroupEvaluateRemarkFragment extends BasePublishFragment implements PickerBase.PickerEventListener {
	/**
	 * Filled from the arguments in onCreate; categoryId is later replaced by the category picker's
	 * result.
	 */
	private String ratingType, categoryId, categoryName, parentGroupNumber;
	private String time;
	/**
	 * ratingBy 2 selects a class and any other value a category, with 3 also passing a select
	 * type. max and min default to 10 and 0 and bound the point picker.
	 */
	private int ratingBy = 1, max = 10, min;
	private TextView labelView, valueView;
	private ClassRatingPointPicker ratingPicker;
	/**
	 * Last confirmed score. It stays 0 until onConfirm runs, presets the picker when it is
	 * reopened and is serialized in buildMessage.
	 */
	private float score;
	/**
	 * 评分的项目关联的班级
	 */
	private List<GroupRelationInfo> relationInfos;

	@Override
	protected int getLayoutRes() {
		return R.layout.publish_group_evaluate_remark;
	}

	@Override
	protected boolean isEditingExisting() {
		return "point".equals(ratingType);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onViewCreated, so the row views and picker already exist. In point mode the
		// picker opens at once and the row shows "0" until a value is confirmed.
		if ("point".equals(ratingType)) {
			labelView.setText(R.string.publish_group_evaluate_remark_point);
			valueView.setText(getString(R.string.publish_group_evaluate_remark_score_fmt, "0"));
			ratingPicker.setRange(max, min);
			ratingPicker.showAfterHidingKeyboard();
		} else if (ratingBy == 2) {
			labelView.setText(R.string.publish_group_evaluate_remark_class);
		} else {
			labelView.setText(R.string.publish_group_evaluate_remark_category);
		}
	}

	@Override
	protected int getTitleRes() {
		return "point".equals(ratingType) ? R.string.publish_group_evaluate_remark_point_title :
				R.string.publish_group_evaluate_remark_title;
	}

	@Override
	protected int getHintRes() {
		return R.string.publish_group_evaluate_remark_hint;
	}

	@Override
	protected boolean isContentRequired() {
		// Text is optional only in point mode, where the score carries the remark.
		return !"point".equals(ratingType);
	}

	@Override
	protected boolean hasChapterInfo() {
		return true;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// Without arguments the defaults stay: ratingType null (category mode), ratingBy 1, max
		// 10, min 0.
		if (bundle != null) {
			ratingType = bundle.getString("ratingType");
			ratingBy = bundle.getInt("rating_by", 1);
			categoryId = bundle.getString("category_id");
			parentGroupNumber = bundle.getString("parent_group_number");
			max = bundle.getInt("max", 10);
			min = bundle.getInt("min", 0);
			categoryName = bundle.getString("category_name");
			time = bundle.getString("time");
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Hides composer extras that a remark does not use.
		view.findViewById(R.id.face).setVisibility(View.GONE);
		view.findViewById(R.id.at).setVisibility(View.GONE);
		view.findViewById(R.id.tag).setVisibility(View.GONE);
		view.findViewById(R.id.record).setVisibility(View.GONE);
		view.findViewById(R.id.file).setVisibility(View.GONE);
		view.findViewById(R.id.apps).setVisibility(View.GONE);
		view.findViewById(R.id.visual_range).setVisibility(View.GONE);

		View selectView = view.findViewById(R.id.select);
		// Clicks on this row are handled under R.id.select in onClick.
		selectView.setOnClickListener(this);
		labelView = (TextView) selectView.findViewById(R.id.key);
		valueView = (TextView) selectView.findViewById(R.id.value);
		ratingPicker = (ClassRatingPointPicker) view.findViewById(R.id.point_picker);
		ratingPicker.setPickerEventListener(this);
	}

	@Override
	public void onPageChanged(int page) {
		super.onPageChanged(page);
		ratingPicker.hideDeferred();
	}

	@Override
	protected boolean isRetryEnabled() {
		return false;
	}

	@Override
	public boolean onBackPressed() {
		// Back closes an open picker first and consumes the event, so the fragment stays open.
		if (ratingPicker != null && ratingPicker.isShowing()) {
			ratingPicker.hide();
			return true;
		}
		return super.onBackPressed();
	}

	@Override
	public void onConfirm() {
		score = ratingPicker.getValue();
		String scoreStr;
		// Zero shows "0". Whole values get a sign and no decimals, e.g. 3.0 gives "+3" and -2.0
		// gives "-2". Other values keep one decimal, e.g. 2.5 gives "+2.5".
		if (score == 0.0f) {
			scoreStr = "0";
		} else if (score % 1 == 0) {
			if (score > 0) {
				scoreStr = "+" + (int) score;
			} else {
				scoreStr = String.valueOf((int) score);
			}
		} else {
			if (score > 0) {
				scoreStr = String.format("+%.1f", score);
			} else {
				scoreStr = String.format("%.1f", score);
			}
		}
		valueView.setText(getString(R.string.publish_group_evaluate_remark_score_fmt, scoreStr));
		ratingPicker.hide();
	}

	@Override
	public void onCancel2() {
		ratingPicker.hide();
	}

	@Override
	protected Message buildMessage(boolean shareToParent) {
		Message msg = super.buildMessage(shareToParent);
		// The extra fields are added only when sharing to the parent; otherwise the base message
		// is returned as it is.
		if (shareToParent && msg != null) {
			if ("point".equals(ratingType)) {
				JsonObject json = new JsonObject();
				// Always one decimal here, so a score of 3 is stored as "3.0" although it is
				// displayed as "+3".
				json.addProperty("score", String.format("%.1f", score));
				json.addProperty("type", categoryName);
				msg.setMsgJson(json.toString());

				//评分时间
				if (!StringUtils.isEmpty(time)) {
					msg.setExtension(time);
				}

				if (Utility.isNotEmpty(relationInfos)) {
					Utility.addRecipients(msg, relationInfos);
				}
			} else {
				// Returning null stops the send, and the toast names the missing class or
				// category.
				if (ratingBy == 2) {
					if (StringUtils.isEmpty(groupNumber)) {
						showShortToastRes(R.string.publish_group_evaluate_remark_err_empty_class);
						return null;
					}
				} else {
					if (StringUtils.isEmpty(categoryId)) {
						showShortToastRes(R.string.publish_group_evaluate_remark_err_empty_category);
						return null;
					}
				}
			}
			// Reached in both modes; categoryId holds either the argument value or the id picked
			// in onActivityResult.
			msg.setCategoryId(Long.parseLong(categoryId));
		}
		return msg;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!isAdded()) {
			return;
		}

		// Results other than OK, and request codes this fragment did not start, go to the base
		// class.
		switch (resultCode) {
			case Activity.RESULT_OK:
				if (data != null) {
					switch (requestCode) {
						case 1:
							groupNumber = data.getStringExtra("group_number");
							valueView.setText(StringUtils.nullToEmpty(data.getStringExtra("group_name")));
							break;
						case 2:
							// A missing extra falls back to 0L, which gives categoryId "0".
							categoryId = String.valueOf(data.getLongExtra("category_id_long", 0L));
							valueView.setText(StringUtils.nullToEmpty(data.getStringExtra("category_name")));
							break;
						default:
							super.onActivityResult(requestCode, resultCode, data);
							break;
					}
				} else {
					super.onActivityResult(requestCode, resultCode, data);
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.select) {
			if ("point".equals(ratingType)) {
				// Reopens the picker preset to the last confirmed score; a tap while it is showing
				// is ignored.
				if (!ratingPicker.isShowing()) {
					ratingPicker.setValue(score);
					ratingPicker.showAfterHidingKeyboard();
				}
			} else {
				Intent intent;
				if (ratingBy == 2) {
					intent = NormalActivity.buildParentGroupIntent(getActivity(), parentGroupNumber, getGroupNumber());
					// Request codes 1 and 2 match the cases in onActivityResult.
					startActivityForResult(intent, 1);
				} else {
					intent = NormalActivity.buildParentGroupCategoryIntent(getActivity(), parentGroupNumber, getGroupNumber());
					if (ratingBy == 3)
						intent.putExtra("select_type", ClassRatingSelectCategoryFragment.defaultSelectType);
					startActivityForResult(intent, 2);
				}
			}
		} else {
			super.onClick(v);
		}
	}

	@Override
	protected void onSendSuccess(Message msg) {
		if ("point".equals(ratingType)) {
			LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
			// Point mode sends a local broadcast of the save action before the default success
			// handling.
			localBroadcastManager.sendBroadcast(new Intent("cn.soldalix.yjl.ly.action.SAVE_GROUP_EVALUATES"));
			super.onSendSuccess(msg);
		} else {
			Intent intent;
			if (ratingBy == 2) {
				intent = NormalActivity.openRating(getActivity(), parentGroupNumber, groupId,
						String.valueOf(categoryId), categoryName, parentGroupNumber, 2);
			} else {
				// ratingBy 3 uses only the default success handling and opens no rating screen.
				if (3 == ratingBy) {
					super.onSendSuccess(msg);
					return;
				} else {
					intent = NormalActivity.openRating(getActivity(), groupNumber, groupId, (String) null,
							(String) null, groupNumber, 1);
				}
			}
			// The other branches open the rating screen with from_where "1" and finish this
			// screen.
			intent.putExtra("from_where", "1");
			startActivityAndFinish(intent);
		}
	}
}
