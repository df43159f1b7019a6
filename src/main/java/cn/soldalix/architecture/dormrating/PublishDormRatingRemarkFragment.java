/*
 * Publishes a rating remark message in one of two modes set by the "ratingType" argument. In
 * "point" mode the user picks a score with an inline ClassRatingPointPicker. In the other mode the
 * select row opens a place picker (request 1) or a rating-item picker (request 2), depending on
 * mRatingBy. onCreate reads the arguments, onViewCreated binds the select row and picker, and
 * onActivityCreated sets them up for the mode. onActivityResult stores the picked place or item in
 * fields that buildMessage packs into the message JSON, and onSendSuccess then broadcasts a
 * refresh or opens the remark list.
 */
package cn.soldalix.architecture.dormrating;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.DormRatingData;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.RatingItem;
import cn.soldalix.groups.ui.fragment.BasePublishFragment;
import cn.soldalix.groups.ui.view.picker.ClassRatingPointPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.JsonObject;

import java.util.List;

@FragmentName("PublishDormRatingRemarkFragment")
public class PublishDormRatingRemarkFragment extends BasePublishFragment implements PickerBase.PickerEventListener {

    private TextView mTitle;
    private TextView mValue;
    private String mRatingType;
    private String mRatingNumber;
    private ClassRatingPointPicker mPointPicker;
    private float mScore;
    /**
     * Score bounds default to 0..10 and are replaced by the "max" and "min" arguments; only point
     * mode passes them to the picker.
     */
    private int mMaxScore=10;
    private int mMinScore=0;
    private String mCategoryId;
    private String mCategoryName;
    private String mPlaceId;
    private String mTime;
    private RatingItem mDormitoryRating;
    private String mParentGroupNumber;
    /**
     * 评分来源
     */
    private int mRatingBy = 1;

    private List<GroupRelationInfo> mGroupRelations;

    /**
     * Assigned only from the place picker result (request 1); the branch of buildMessage where
     * mRatingBy is neither point mode nor 1 reads its name.
     */
    private DormRatingData.Place place;

    @Override
    protected boolean isDraftEnabled() {
        return false;
    }

    @Override
    public void onConfirm() {
        mScore = mPointPicker.getValue();
        // whole numbers without decimals, positive values with a leading "+"
        String scoreStr = mScore == 0 ? "0" : mScore % 1 == 0
                ? mScore > 0 ? ("+" + (int)mScore) : String.valueOf((int)mScore)
                : mScore > 0 ? String.format("+%.1f", mScore) : String.format("%.1f", mScore);
        // Worked values for the formatting above: 3.0 shows "+3", -2.0 shows "-2", 2.5 shows
        // "+2.5", -0.5 shows "-0.5" and 0 shows "0".
        mValue.setText(getString(R.string.publish_group_evaluate_remark_score_fmt, scoreStr));
        mPointPicker.hide();
    }

    @Override
    protected Message buildMessage(boolean addAttachment) {
        Message msg = super.buildMessage(addAttachment);
        // The rating payload is attached only when addAttachment is true, while the place id is
        // set as extension type below whenever a message exists.
        if (addAttachment && msg != null) {
            if ("point".equals(mRatingType)) {
                // Point mode takes its category only from the "category_id" argument, so that
                // argument must be numeric or parseLong throws.
                msg.setCategoryId(Long.parseLong(mCategoryId));
                JsonObject jsonObject = new JsonObject();
                // The stored score always has one decimal and no sign, e.g. 3 becomes "3.0",
                // unlike the "+3" shown on screen.
                jsonObject.addProperty("score", String.format("%.1f", mScore));
                jsonObject.addProperty("type", mCategoryName);
                jsonObject.addProperty("placeId", mPlaceId);
                msg.setMsgJson(jsonObject.toString());
                // The "time" argument travels as the message extension only when it is non-empty.
                if (!StringUtils.isEmpty(mTime)) {
                    msg.setExtension(mTime);
                }
                if (Utility.isNotEmpty(mGroupRelations)) {
                    Utility.addRecipients(msg, mGroupRelations);
                }
            } else {
                // Rating-item mode: the category comes from the argument or from the request 2
                // result, and mScore may have been filled from the picked item's dormitoryRating.
                if (mRatingBy == 1) {
                    if (StringUtils.isEmpty(mCategoryId)) {
                        showShortToastRes(R.string.publish_group_evaluate_remark_err_empty_category);
                        return null;
                    }
                    JsonObject jsonObject = new JsonObject();
                    msg.setCategoryId(Long.parseLong(mCategoryId));
                    jsonObject.addProperty("placeId", mPlaceId);
                    jsonObject.addProperty("score", String.format("%.1f", mScore));
                    jsonObject.addProperty("type", mCategoryName);
                    msg.setMsgJson(jsonObject.toString());
                } else {
                    // Dorm mode needs groupNumber, which the request 1 result sets from the picked
                    // place's groupId; returning null stops the send after the toast.
                    if (StringUtils.isEmpty(groupNumber)) {
                        showShortToastRes(R.string.publish_dorm_rating_remark_err_empty_dorm);
                        return null;
                    }
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("type", place.name);
                    msg.setMsgJson(jsonObject.toString());
                    msg.setCategoryId(Long.valueOf(mCategoryId));
                    msg.setCategoryName(mCategoryName);
                }
            }
        }
        if (msg != null) {
            // The place id comes from the "placeId" argument or the picked place, whichever was
            // set last.
            msg.setExtensionType(mPlaceId);
        }
        return msg;
    }

    @Override
    public void onPageChanged(int what) {
        super.onPageChanged(what);
        // Closes the score picker so it does not stay open over another page.
        mPointPicker.hide();
    }

    @Override
    protected void onSendSuccess(Message t) {
        if ("point".equals(mRatingType)) {
            // Local broadcast, so only receivers in this app process see the refresh action.
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("cn.soldalix.yjl.ly.action.SAVE_GROUP_EVALUATES"));
            super.onSendSuccess(t);
        } else {
            Intent intent;
            // In the non-point modes, only mRatingBy 3 falls back to the base success handling;
            // modes 1 and 2 open the remark list instead.
            if (mRatingBy == 2) {
                intent = DormRatingRemarkListFragment.newIntent(getActivity(), mParentGroupNumber, groupName,
                        String.valueOf(mCategoryId), this.mCategoryName, mParentGroupNumber, 2);
            } else if (3 == mRatingBy) {
                super.onSendSuccess(t);
                return;
            } else {
                intent = DormRatingRemarkListFragment.newIntent(getActivity(), groupNumber, this.mCategoryName
                        , null, null, mParentGroupNumber, 1);
            }
            intent.putExtra("from_where", "1");
            startActivity(intent);
        }
    }

    @Override
    protected int getTitleRes() {
        // Point mode uses its own title; every other mode shares the remark title.
        return "point".equals(mRatingType) ? R.string.publish_group_evaluate_remark_point_title : R.string.publish_group_evaluate_remark_title;
    }

    @Override
    protected int getHintRes() {
        return R.string.publish_group_evaluate_remark_hint;
    }

    @Override
    protected boolean isContentRequired() {
        // A text body is required except in point mode, where the score alone is enough.
        return !"point".equals(mRatingType);
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    protected boolean isEditingExisting() {
        return "point".equals(mRatingType);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.publish_group_evaluate_remark;
    }

    /**
     * 子类调用该方法拦截按键事件, 并决定是否将所消耗掉
     *
     * @return true 为已处理不需要再进行传递, false 交给父类处理
     */
    @Override
    public boolean onBackPressed() {
        // Back first closes an open score picker and consumes the event; only a second back
        // reaches the base class.
        if(mPointPicker != null && mPointPicker.isShowing()){
            mPointPicker.hide();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onCancel2() {
        mPointPicker.hide();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if ("point".equals(mRatingType)) {
            mTitle.setText(R.string.publish_group_evaluate_remark_point);
            mValue.setText(getString(R.string.publish_group_evaluate_remark_score_fmt, "0"));
            // The picker takes the maximum first and the minimum second.
            mPointPicker.setRange(mMaxScore, mMinScore);
            // Point mode opens the picker at once, starting from the "0" shown above.
            mPointPicker.showAfterHidingKeyboard();
        } else {
            if (mRatingBy == 2) {
                mTitle.setText(R.string.dormitory_title);
            } else {
                mTitle.setText(R.string.publish_group_evaluate_remark_category);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results arriving after the fragment is detached are dropped, since the code below
        // touches views and resources.
        if (!isAdded()) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 1: {
                    // The place sets three fields at once: groupNumber for the send check and list
                    // screen, mPlaceId for the payload and extension type, and the shown name.
                    place = data.getParcelableExtra("data");
                    groupNumber = place.groupId;
                    mPlaceId = place.id;
                    mValue.setText(StringUtils.nullToEmpty(place.name));
                    break;
                }
                case 2: {
                    // The rating item arrives as a JSON string; its id becomes mCategoryId, and
                    // its score is copied only when dormitoryRating is present, otherwise the
                    // previous mScore is kept.
                    mDormitoryRating = RatingItem.parseRating(data.getStringExtra("data"));
                    mCategoryId = String.valueOf(this.mDormitoryRating.id);
                    mCategoryName = mDormitoryRating.getName();
                    mValue.setText(StringUtils.nullToEmpty(this.mDormitoryRating.getName()));
                    if(mDormitoryRating.dormitoryRating !=null)
                    mScore = this.mDormitoryRating.dormitoryRating.getScoreValue();
                    break;
                }
                default: {
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @SuppressWarnings({"ConstantConditions"})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select: {
				if("point".equals(mRatingType)) {
					if(!mPointPicker.isShowing()){
						// The picker reopens at the last confirmed score and is not reset when
						// already showing.
						mPointPicker.setValue(mScore);
						mPointPicker.showAfterHidingKeyboard();
					}
				} else {
                    // 如果选中宿舍是,获取请选择楼栋信息
                    if (mRatingBy == 2) {
                        // Request code 1 matches the place case in onActivityResult.
                        Intent intent=DormRatingPlacesFragment.newIntent(getActivity(), mParentGroupNumber);
                        startActivityForResult(intent, 1);
                    } else {
                        //请选择评分项
                        Intent intent = DormRatingProjectsFragment.newIntent(getActivity(), mParentGroupNumber);
                        // Request code 2 matches the rating-item case; the current placeId is
                        // forwarded so the item list can depend on the chosen place.
                        intent.putExtra("ratingNumber", mRatingNumber);
                        intent.putExtra("placeId", mPlaceId);
                        startActivityForResult(intent, 2);
                    }
				}
                break;
            }
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle  bundle = getArguments();
        if (bundle != null) {
            mRatingType = bundle.getString("ratingType");
            mRatingNumber = bundle.getString("ratingNumber");
            // Without arguments the fragment keeps mRatingBy 1 and the 0..10 score range.
            mRatingBy = bundle.getInt("rating_by", 1);
            mCategoryId = bundle.getString("category_id");
            mParentGroupNumber = bundle.getString("parent_group_number");
            mMaxScore = bundle.getInt("max", 10);
            mMinScore = bundle.getInt("min", 0);
            mCategoryName = bundle.getString("category_name");
            mTime = bundle.getString("time");
            mPlaceId = bundle.getString("placeId");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hides the base publish toolbar actions this form does not offer.
        view.findViewById(R.id.face).setVisibility(View.GONE);
        view.findViewById(R.id.at).setVisibility(View.GONE);
        view.findViewById(R.id.tag).setVisibility(View.GONE);
        view.findViewById(R.id.record).setVisibility(View.GONE);
        view.findViewById(R.id.file).setVisibility(View.GONE);
        view.findViewById(R.id.apps).setVisibility(View.GONE);
        view.findViewById(R.id.visual_range).setVisibility(View.GONE);

        View select = view.findViewById(R.id.select);
        select.setOnClickListener(this);
        // mTitle is the label of the select row and mValue shows the chosen score, place or item.
        mTitle = (TextView) select.findViewById(R.id.key);
        mValue = (TextView) select.findViewById(R.id.value);
        mPointPicker = (ClassRatingPointPicker) view.findViewById(R.id.point_picker);
        mPointPicker.setPickerEventListener(this);
    }
}
