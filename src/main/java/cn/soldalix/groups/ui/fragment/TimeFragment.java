/*
 * Publishes an expenditure-style record made of a type category, a start date, an optional end
 * date, an amount and a city. One DatePickerBase serves both dates, and isStartTime tells
 * onConfirm which date the picked value fills. The category and city come back from other screens
 * through onActivityResult. The category is remembered per user, group and message type through
 * UserSettings and restored in onActivityCreated. The title-bar button validates the form and
 * shows an options sheet whose choices call submitMessage. buildMessage packs the fields into a
 * DataRecord JSON, and handleResponse for request 1026 saves the city into the category and calls
 * onSendSuccess unless option 0 was chosen.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.extend.school.model.RegionResponse;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserSettings;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.DataRecord;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.picker.DatePickerBase;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.SimpleTextWatcher;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.Date;
import java.util.List;

@FragmentName("PublishExpenditureFragment")
public class TimeFragment extends BasePublishFragment
        implements PickerBase.PickerEventListener, OptionsDialog.OnItemSelectListener {
	private TextView startTimeValue;
	private View endTimeItem;
	private TextView endTimeValue;
	/**
	 * Set by onClick before the picker opens; true means the start row opened it.
	 */
	private boolean isStartTime;
	private DatePickerBase datePicker;
	private Date startDate;
	private Date endDate;
	private OptionsDialog actionSheet;
	/**
	 * Id of the last options-sheet choice; handleResponse skips onSendSuccess when it is 0.
	 */
	private int selectedAction;
	private EditText amountInput;
	private TextView categoryValue;
	/**
	 * Its extension decides whether an end time is shown and required, and its value carries the
	 * last city used.
	 */
	private CategoryResp.Category category;
	private String time;
	private TextView cityValue;
	private RegionResponse.Area selectedCity;

	private void setCategory(CategoryResp.Category category) {
		this.category = category;
		String extension = category.getExtension();
		// The end row is hidden when the extension is empty or equals the DISABLED flag, and shown
		// for any other value. Only an extension equal to ENABLED makes endDate required in
		// validateForm and written in buildMessage.
		if (StringUtils.isEmpty(extension) ||
				String.valueOf(Constants.EnableFlag.DISABLED).equals(extension)) {
			endTimeItem.setVisibility(View.GONE);
		} else {
			endTimeItem.setVisibility(View.VISIBLE);
		}
		// The category's stored value prefills the city row.
		if (cityValue != null) {
			cityValue.setText(StringUtils.nullToEmpty(category.getValue()));
		}
		categoryValue.setText(StringUtils.nullToEmpty(category.getName()));
	}

	private boolean validateForm() {
		boolean pass = true;
		// Checks run in this order, and only the first failure is reported with a toast. The
		// amount counts as empty after trimming.
		if (category == null) {
			pass = false;
			showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.trad_type));
		} else if (startDate == null) {
			pass = false;
			showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.meeting_start_time));
		} else if (String.valueOf(Constants.EnableFlag.ENABLED).equals(category.getExtension()) && endDate == null) {
			pass = false;
			showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.meeting_end_time));
		} else if (StringUtils.isEmpty(amountInput.getText().toString().trim())) {
			pass = false;
			showShortToast(getFormattedString(R.string.hint_input_what, R.string.crm_contract_amount));
		}
		return pass;
	}

	@Override
	public void onConfirm() {
		Date date = datePicker.getDate();
		if (date != null) {
			if (isStartTime) {
				// A start date later than now is rejected and the picker stays open.
				if (date.after(new Date())) {
					showShortToast(getFormattedString(R.string.time_fmt_toast, R.string.meeting_start_time));
				} else {
					datePicker.hide();
					startDate = date;
					final Activity activity = getActivity();
					startTimeValue.setText(DateTimeUtil.formatDayDate(activity, startDate));
				}
			} else {
				// The end date is checked against now and against the start date only when a start
				// date exists. onClick never opens the end picker without one.
				if (startDate != null) {
					if (date.after(new Date())) {
						showShortToast(getFormattedString(R.string.time_fmt_toast, R.string.meeting_end_time));
						return;
					}
					// For example, a start on the 10th and an end on the 9th shows a toast, and
					// the picker stays open.
					if (date.before(startDate)) {
						showLongToastRes(R.string.meeting_end_before_start_toast);
						return;
					}
				}
				datePicker.hide();
				endDate = date;
				final Activity activity = getActivity();
				endTimeValue.setText(DateTimeUtil.formatDayDate(activity, endDate));
			}
		}
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.publish_expenditure;
	}

	@Override
	public void onCancel2() {
		if (datePicker != null) {
			datePicker.hide();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initHandler();
		final Activity activity = getActivity();

        hideToolbarViews();
		UIAction.setSubTitleText(this, StringUtils.nullToEmpty(ContentQueries.GroupMember.queryName(activity, groupNumber, getUserId2(), getUserId2())));
		// Restores the last category saved for this user, group and message type. This also sets
		// end-row visibility and the city text.
		CategoryResp.Category category = UserSettings.getCategory(activity, getUserId2(), groupNumber, getMessageType());
		if (category != null) {
			setCategory(category);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!isAdded()) {
			return;
		}
		if (resultCode == Activity.RESULT_OK && data != null) {
			switch (requestCode) {
				// Category picker result: the JSON text is parsed and saved, so the next open of
				// this screen restores it.
				case 306:
					String text = data.getStringExtra("text");
					if (!StringUtils.isEmpty(text)) {
						CategoryResp.Category category = CategoryResp.Category.fromJson(text);
						if (category != null) {
							setCategory(category);
							UserSettings.setCategory(getActivity(), getUserId2(), groupNumber, getMessageType(), category);
						}
					}
					break;
				// Region picker result. The area is parsed from "text", and "provice_name" carries
				// the province name.
				case 4097:
					String content = data.getStringExtra("text");
					if (!StringUtils.isEmpty(content)) {
						String cityName = data.getStringExtra("provice_name");

						selectedCity = RegionResponse.Area.parse(content);
						if (selectedCity == null) {
							cityValue.setText("");
							break;
						}

						String areaName = StringUtils.nullToEmpty(selectedCity.getArea());

						if (selectedCity != null) {
							// The province name is put in front unless the area already contains
							// it. For example, province "Hebei" with area "Shijiazhuang" shows
							// "HebeiShijiazhuang".
							if (StringUtils.isEmpty(cityName) || areaName.contains(cityName)) {
								cityValue.setText(areaName);
							} else {
								areaName = cityName + areaName;
								cityValue.setText(areaName);
							}
						}
					}
					break;
				default:
					super.onActivityResult(requestCode, resultCode, data);
					break;
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.start_time_item) {
			isStartTime = true;
			// The start picker opens on whatever date it last held; it starts at today from
			// onViewCreated.
			datePicker.showAfterHidingKeyboard();
		} else if (id == R.id.end_time_item) {
			isStartTime = false;
			if (startDate == null) {
				showLongToastRes(R.string.meeting_start_time_toast);
			} else {
				// The end picker opens on the current end date, or on the start date when no end
				// date is set.
				Date date = endDate;
				if (date == null) {
					date = startDate;
				}
				datePicker.setDate(date);
				datePicker.showAfterHidingKeyboard();
			}
		} else if (id == R.id.category_type_view) {
			Intent intent = NormalActivity.createGroupNumberIntent(getActivity(), groupNumber);
			startActivityForResult(intent, 306);
		} else if (id == R.id.city_item) {
			Intent intent = NormalActivity.buildSchoolAreaIntent(getActivity(), "1", null, getString(R.string.select_province));
			intent.putExtra("message_type", messageType);
			startActivityForResult(intent, 4097);
		} else if (id == R.id.title_right_img_btn) {
			if (validateForm()) {
				// The sheet is built once and reused; onDestroyView clears it.
				if (actionSheet == null) {
					actionSheet = new OptionsDialog(getActivity());
					actionSheet.setItemListener(this);
					actionSheet.addResItem(0, R.string.publish_expenditure_increased);
					actionSheet.addResItem(1, R.string.submit);
					actionSheet.addResItem(2, R.string.cancel);
				}
				actionSheet.show();
			}
		} else {
			super.onClick(v);
		}
	}

	@Override
	protected Message buildMessage(boolean shareToParent) {
		Message msg = super.buildMessage(shareToParent);
		if (msg != null) {
			// Returning null stops the send when the end date is before the start date.
			if (endDate != null && endDate.before(startDate)) {
				showLongToastRes(R.string.meeting_start_before_end_toast);
				return null;
			}
			msg.setType("1111");
			msg.setCategoryId(category.getId());
			msg.setCategoryName(category.getName());

			String address = cityValue.getText().toString().trim();
			DataRecord dataRecord = new DataRecord();
			if (!StringUtils.isEmpty(address)) {
				dataRecord.setAddress(address);
			}
			// validateForm only checks that the amount is non-empty. The text watcher keeps it to
			// digits with at most two decimals, so parseDouble gets input such as "0.5".
			dataRecord.setApplyAmount(Double.parseDouble(amountInput.getText().toString().trim()));
			final Activity activity = getActivity();
			// Dates are sent as GMT-formatted strings; the end date is sent only when the category
			// extension equals ENABLED.
			dataRecord.setWipedStartDate(DateTimeUtil.formatGmtDate(activity, startDate));
			if (String.valueOf(Constants.EnableFlag.ENABLED).equals(category.getExtension())) {
				dataRecord.setWipedEndDate(DateTimeUtil.formatGmtDate(activity, endDate));
			}
			msg.setMsgJson(dataRecord.toJson32());

			// Each build gets a fresh UUID as its reference id.
			msg.setRefId(MessageManager.newUuid());
		}
		return msg;
	}

	@Override
	public void onPageChanged(int page) {
		super.onPageChanged(page);
		datePicker.hideDeferred();
	}

	@Override
	protected void handleResponse(Response response) {
		if (!isAdded()) {
			return;
		}

		int requestId = response.getRequestInfo().getRequestId();
		switch (requestId) {
			case 1026: {
				dismissProgress();
				MessageListResp resp = (MessageListResp) response.getData();
				// Only response code 1 counts as success; anything else shows the response error.
				if (resp == null || resp.getCode() != 1) {
					UIAction.showResponseError(this, getActivity(), response, 0);
				} else {
					if (selectedAction != 0) {
						List<Message> msgs = resp.getMessages();
						Message msg = Utility.isNotEmpty(msgs) ? msgs.get(0) : null;
						onSendSuccess(msg);
					}
					// Saves the current city text as the category value, so the next session
					// prefills it.
					if (category != null) {
						category.setValue(cityValue.getText().toString().trim());
						UserSettings.setCategory(getActivity(), getUserId2(), groupNumber, getMessageType(), category);
					}
				}
			}
			break;
			default:
				super.handleResponse(response);
				break;
		}
	}

	@Override
	public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
		if (dialog == actionSheet) {
			switch (item.getId()) {
				// Case 0 falls through to case 1, so both choices submit. Only the recorded id
				// differs, and handleResponse reads that id.
				case 0:
					// 增加
				case 1:
					// 提交
					submitMessage();
					selectedAction = item.getId();
					break;
				default:
					break;
			}
		}
	}

	@Override
	protected void addRecommendCheck(View view) {
	}

	@Override
	protected int getTitleRes() {
		return R.string.publish_expenditure_title;
	}

	@Override
	protected int getHintRes() {
		return R.string.expenditure_empty_hint;
	}

	@Override
	protected int getEmptyErrorRes() {
		return R.string.expenditure_empty_toast;
	}

	@Override
	protected boolean isContentRequired() {
		return false;
	}

	@Override
	protected boolean hasChapterInfo() {
		return true;
	}

	@Override
	protected boolean hasContent() {
		// The draft counts as having content when any form field is filled, in addition to the
		// base check.
		return category != null ||
				startDate != null ||
				!StringUtils.isEmpty(amountInput.getText().toString().trim()) ||
				super.hasContent();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		time = bundle.getString("time");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing and dropping the sheet makes onClick build a new one for the next view.
		if (actionSheet != null) {
			actionSheet.clear();
			actionSheet = null;
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		View categoryTypeView = view.findViewById(R.id.category_type_view);
		categoryTypeView.setOnClickListener(this);
		((TextView) categoryTypeView.findViewById(R.id.key)).setText(R.string.trad_type);
		categoryValue = (TextView) categoryTypeView.findViewById(R.id.value);
		categoryValue.setHint(R.string.hint_should);

		View startTimeView = view.findViewById(R.id.start_time_item);
		startTimeView.setOnClickListener(this);
		((TextView) startTimeView.findViewById(R.id.key)).setText(R.string.meeting_start_time);
		startTimeValue = (TextView) startTimeView.findViewById(R.id.value);
		startTimeValue.setHint(R.string.hint_should);
		endTimeItem = view.findViewById(R.id.end_time_item);
		endTimeItem.setOnClickListener(this);
		((TextView) endTimeItem.findViewById(R.id.key)).setText(R.string.meeting_end_time);
		endTimeValue = (TextView) endTimeItem.findViewById(R.id.value);
		endTimeValue.setHint(R.string.hint_should);
		amountInput = (EditText) view.findViewById(R.id.amount);
		// limit the amount to two decimals and normalize leading zeros / a lone dot
		amountInput.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().contains(".")) {
					// More than two digits after the dot are cut off, e.g. "12.345" becomes
					// "12.34" with the cursor at the end.
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString()
								.subSequence(0, s.toString().indexOf(".") + 3);
						amountInput.setText(s);
						amountInput.setSelection(s.length());
					}
				}
				// A lone "." becomes "0." with the cursor after the dot.
				if (s.toString().trim().equals(".")) {
					s = "0" + s;
					amountInput.setText(s);
					amountInput.setSelection(2);
				}

				// A leading zero is dropped unless a dot follows it, e.g. "05" becomes "5" while
				// "0.5" stays.
				if (s.toString().startsWith("0")
						&& s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2).equals(".")) {
						s = s.toString().substring(1);
						amountInput.setText(s);
						amountInput.setSelection(amountInput.getText().length());
					}
				}
			}
		});
		datePicker = (DatePickerBase) view.findViewById(R.id.date_picker);
		datePicker.setPickerEventListener(this);
		// Start value for the shared picker; the end picker later replaces it with the end or
		// start date.
		datePicker.setDate(new Date());
		View cityItemView = view.findViewById(R.id.city_item);
		((TextView) cityItemView.findViewById(R.id.key)).setText(R.string.publish_expenditure_city);
		cityItemView.setOnClickListener(this);
		cityValue = (TextView) cityItemView.findViewById(R.id.value);
		cityValue.setHint(R.string.hint_should);
	}
}
