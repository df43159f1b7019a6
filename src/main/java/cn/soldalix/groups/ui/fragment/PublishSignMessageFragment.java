/*
 * Composes and sends a sign message: the user picks a sign category, a position (from a live
 * location fix or from a location search screen), and optionally a client group and copied
 * members, and submitMessage then checks and sends the message. onActivityCreated reads the
 * address-check setting and restores the last category, while onClick starts pickers whose results
 * come back to onActivityResult, matched by request code. Before sending, isSignAddressAllowed and
 * checkDistance compare the position with stored company or client addresses against the
 * configured sign radius. The position field is written by both the location callback and the
 * search result, so whichever arrives last is what gets sent. The location helper made by
 * requestFreshLocation is restarted by onResume after long pauses and released in onDestroyView.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.SendMessageProcess;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.UserSettings;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.location.LocationCallbacks;
import cn.soldalix.groups.logic.location.LocationHelper;
import cn.soldalix.groups.logic.transport.data.Address;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.DataRecord;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupSelection;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.Position;
import cn.soldalix.groups.ui.BaseSearchLocation;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GeoDistance;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.PermissionHelper;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 发布签到
 */
@FragmentName("PublishSignMessageFragment")
public class PublishSignMessageFragment extends BasePublishFragment implements LocationCallbacks.LocationListener {

	/**
	 * String form of the chosen category's id. submitMessage refuses to send while it is empty,
	 * then parses it back with Long.parseLong.
	 */
	private String categoryId;
	private String categoryName;
	/**
	 * Full chosen category. Its extension decides which address set isSignAddressAllowed checks,
	 * and it is copied into the outgoing message.
	 */
	private CategoryResp.Category category;

	/**
	 * Set in onActivityCreated when the group has an app record for either "1046" or "1062". A
	 * category with extension "2" shows the client row only while this is true.
	 */
	private boolean clientEnabled = false;
	/**
	 * Client group picked through request 10009. groupId, groupNumber and groupName are always set
	 * or cleared together. groupNumber also keys the stored category and the client address
	 * lookup.
	 */
	private String groupId;
	private String groupNumber;
	private String groupName;

	/**
	 * True only when the company setting for the sign address check is enabled; isSignAddressAllowed then
	 * requires the current position to be near a configured address.
	 */
	private boolean compareAddressEnabled;

	/**
	 * Number of the record reached in the second lookup of onActivityCreated. It stays null if
	 * that chain stops earlier, and then the extension "1" address check lets the message through.
	 */
	private String companyId;

	/**
	 * The only position sent with the message. It is reused and overwritten by both a location fix
	 * and a picked search result. While it is null, submitMessage shows a toast and stops.
	 */
	private Position position;

	private TextView signTypeText;
	private TextView addressText;
	private TextView clientText;
	/**
	 * submitMessage reads this row's visibility to decide whether to attach the chosen client
	 * group, so hiding the row also drops the client.
	 */
	private View clientItem;

	private TextView membersText;
	/**
	 * Members from the member picker. selectAll true means everyone, with no explicit list. A
	 * failed parse or an empty list also falls back to selectAll.
	 */
	private List<GroupRelationInfo> selectedMembers;
	private boolean selectAll = true;

	private LocationHelper locator;

	/**
	 * firstResume skips relocation on the first onResume. locationPicked skips it on the resume
	 * right after the search screen returns, so a fresh fix cannot overwrite the address the user
	 * just picked.
	 */
	private boolean firstResume = true;
	private boolean locationPicked;

	@Override
	protected int getTitleRes() {
		return R.string.new_sign_message_title;
	}

	@Override
	protected int getHintRes() {
		return R.string.sign_content_title;
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.publish_sign_message;
	}

	@Override
    protected int getEmptyErrorRes() {
	    return R.string.please_input_sign_content;
    }

	@Override
	protected boolean hasContent() {
		// A chosen category or a position counts as unsaved input, in addition to whatever the
		// base class checks.
		return !StringUtils.isEmpty(categoryName) || position != null || super.hasContent();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Either of the two app records is enough to allow attaching a client group.
		clientEnabled = ContentQueries.GroupAppRecord.hasAppForGroup(getActivity(), getGroupNumber(), "1046", getUserId2())
				|| ContentQueries.GroupAppRecord.hasAppForGroup(getActivity(), getGroupNumber(), "1062", getUserId2());

		// Three lookups in a chain: the group record, then the record named by its getPId with
		// "5", then the address-check setting on that record's number. If any link is missing, the
		// check stays disabled and the method returns early, so in those cases the saved category
		// is not restored either.
		ContentQueries.GroupInfo2 info2 = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(), ProviderUris.Group2.uri, getGroupNumber(), getUserId2());
		if (info2 == null) {
            compareAddressEnabled = false;
            return;
        }
		if (StringUtils.isEmpty(info2.getPId())) {
            compareAddressEnabled = false;
			return;
		}
		info2 = ContentQueries.GroupInfo2.updateContent(getActivity(), ProviderUris.Group2.uri,
                info2.getPId(), getUserId2(), "5");
		if (info2 == null) {
            compareAddressEnabled = false;
			return;
		}
		companyId = info2.getNumber();
		ContentQueries.MsgExtRecord record = ContentQueries.MsgExtRecord.findFirstByMTEx(getActivity(), companyId, "m_sign_compare_address_switch", getUserId2());
		if (record == null) {
            compareAddressEnabled = false;
			return;
		}

		// The check turns on only when the setting's stored string equals the string form of
		// EnableFlag.ENABLED. Any other value, including null, turns it off.
		compareAddressEnabled = String.valueOf(Constants.EnableFlag.ENABLED).equals(record.getObj());
        // The last category is stored per user, per groupNumber field value and per message type.
        // A null result leaves the category unchosen.
        CategoryResp.Category category = UserSettings.getCategory(getActivity(), getUserId2(), groupNumber, getMessageType());
        if (category != null) {
            this.category = category;
			categoryId = String.valueOf(category.getId());
            categoryName = category.getName();
            signTypeText.setText(StringUtils.nullToEmpty(categoryName));

            String extension = category.getExtension();
            // Extension "1" hides the client row. Extension "2" shows it only when clientEnabled
            // is true. Any other extension leaves the visibility as it was, which is GONE after
            // onViewCreated.
            if ("1".equals(extension)) {
                clientItem.setVisibility(View.GONE);
            } else {
                if ("2".equals(extension) && clientEnabled) {
                    clientItem.setVisibility(View.VISIBLE);
                }
            }
        }
	}

	@Override
	public void onClick(View v) {
		// Each row launches its own picker with a distinct request code, and onActivityResult
		// dispatches on that code.
		int id = v.getId();
		if (id == R.id.sign_type_item) {
			Intent intent = NormalActivity.createCategoryIntent(getActivity(), getGroupNumber(), categoryId, categoryName);
			startActivityForResult(intent, 32768);

		} else if (id == R.id.sign_address_item) {

            Intent intent = BaseSearchLocation.newIntent(getActivity());
            intent.putExtra("title", getString(R.string.sign_address_title));
            startActivityForResult(intent, 32769);

		} else if (id == R.id.person_select_item) {
			// The current selection is passed as a list of user ids with duplicates removed, so
			// the picker can preselect them. The list stays null when nothing is selected.
			ArrayList<String> selectedArray = null;
			if (selectedMembers != null && !selectedMembers.isEmpty()) {
				selectedArray = new ArrayList<>();
				for (GroupRelationInfo i : selectedMembers) {
					String userId = i.getUserId();
					if (!selectedArray.contains(userId)) {
						selectedArray.add(userId);
					}
				}
			}
			Intent intent = GroupMembers.createIntent(getActivity(),
					getGroupId(), getGroupNumber(), getGroupName(), true, selectedArray, null);
			// Select type 7 and the current selectAll flag are passed so the picker opens in the
			// same state the user left it in.
			GroupMembers.putSelectType(intent, 7);
			GroupMembers.putSelectAll(intent, selectAll);
			startActivityForResult(intent, 305);

        } else if (id == R.id.client_item) {
            Intent intent = NormalActivity.createSimpleIntent(getActivity(), getGroupId(), getGroupNumber(), getGroupName());
            startActivityForResult(intent, 10009);
        } else {
            super.onClick(v);
        }
    }

    /** A sign message always carries the user's location. */
    protected boolean requiresLocation() {
        return true;
    }

	/**
	 * Starts a fresh location request and keeps the helper so onResume and
	 * onDestroyView can reach it.
	 */
	protected void requestFreshLocation(){
		// 更新地理位置信息
		locator = new LocationHelper(getActivity(), false, this);
		// prepare is called before startLocation. The result arrives in onLocationResult through
		// this fragment as the listener.
		locator.prepare();
		locator.startLocation();
	}
	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		super.onPermissionsDenied(requestCode, perms);
		// A location request starts even after a permission denial, once the base handling has
		// run.
		requestFreshLocation();
	}

	@Override
    public void onLocationResult(int requestCode, LocationCallbacks.LocationResult result) {
        // Late fixes are dropped once the fragment is detached or before the address row exists,
        // and null results are ignored.
        if (!isAdded()) {
            return;
        }
        if (result == null) {
			return;
		}

        if (addressText == null) {
            return;
        }
		// The existing position object is updated in place, so a fix replaces latitude, longitude
		// and address together.
		if (position == null) {
			position = new Position();
		}
		position.setLatitude(String.valueOf(result.getLatitude()));
		position.setLongitude(String.valueOf(result.getLongitude()));
		position.setAddress(result.getAddress());
		addressText.setText(StringUtils.nullToEmpty(position.getAddress()));
	}

	@Override
	protected void submitMessage() {
		// Guards against a second submit while one is in flight, since setSubmitting(true) is set
		// further down.
		if(isSubmitting()) {
            return;
        }

		// The checks run in order: category, position, the address-distance check, then
		// buildMessage. Each failing step shows its own toast and stops, and the address check
		// shows its toasts itself.
		if (StringUtils.isEmpty(categoryId)) {
			showLongToastRes(R.string.please_select_sign_type);
			return;
		}

		if (position == null) {
			showLongToastRes(R.string.please_select_sign_address);
			return;
		}

		if (!isSignAddressAllowed()) {
			return;
		}

		Message message = buildMessage(true);
		if (message == null) {
			return;
		}

		hideKeyboard();

        // The category name serves as both the title and the category name of the message.
        message.setTitle(categoryName);
		message.setCategoryId(Long.parseLong(categoryId));
		message.setCategoryName(categoryName);

        ArrayList<Position> positions = new ArrayList<>(1);
        positions.add(position);
        message.setPositions(positions);
        message.setGroupNumber(getGroupNumber());
        message.setDeviceModel(Build.MODEL);
        // The category extension is copied into the message so it travels with it.
        message.setExtension(category.getExtension());

		Utility.fillMessageSender(message);

        fillSignature(message);

        // The client group is attached only when the client row is visible and both groupId and
        // groupNumber are set. It is sent as a DataRecord holding one GroupInfo, serialised with
        // toJson32.
        if (clientItem.getVisibility() == View.VISIBLE
                && !StringUtils.isEmpty(groupId)
                && !StringUtils.isEmpty(groupNumber)) {
            GroupInfo info = new GroupInfo();
            info.setId(Long.parseLong(groupId));
            info.setGroupIdAlt(groupNumber);
            info.setName(groupName);
            ArrayList<GroupInfo> infos = new ArrayList<>(1);
            infos.add(info);

            DataRecord dataRecord = new DataRecord();
            dataRecord.setClients(infos);
            message.setMsgJson(dataRecord.toJson32());
        }

        // 发消息
        MessageManager messageManager = MessageManager.getInstance(getActivity().getApplicationContext());
        String userId = getUserId2();
		// The message is saved locally before it is sent. If saving returns null, the method stops
		// before setSubmitting, so the user can try again.
		ContentQueries.BaseRecord baseRecord = messageManager.saveLocalMessage(message, userId);
        if (baseRecord == null) {
            return;
        }

		setSubmitting(true);

		// A message with no media is sent at once. A message with media is handed to the
		// SendMessageProcess queue, keyed by the saved record's message id and group number.
		List<Media> medias = message.getMedias();
        if (medias == null || medias.isEmpty()) {
			sendMessage(messageManager, message, userId);
		} else {
			SendMessageProcess.getInstance(getActivity()).queueMessage(baseRecord.getMsgId(),
					baseRecord.getGNo(), userId);
		}
		// finishSend runs on both the direct path and the queued path.
		finishSend();
	}

	/**
	 * Returns true when the check is off or the extension is neither "1" nor "2". For "1", company
	 * addresses are used: a null companyId passes, and null records fail with a toast. For "2",
	 * the chosen client group's addresses are used: an empty groupNumber passes, and null or empty
	 * records fail with a toast.
	 */
	private boolean isSignAddressAllowed(){
		if (compareAddressEnabled) {
			String extension = category.getExtension();
			String userId = getUserId2();
			if ("1".equals(extension)) {
				if (companyId == null) {
					return true;
				}
				List<ContentQueries.MsgExtRecord> records = ContentQueries.MsgExtRecord.queryEntities(getActivity(), companyId,
						new String[]{"m_school_address"}, userId);
				if (records == null) {
					showLongToastRes(R.string.sign_in_fail_company_un_setting);
					return false;
				} else {
					// An empty but non-null company list reaches checkDistance, finds no address
					// in range, and fails with the company toast.
					return checkDistance(records, true);
				}
			} else if ("2".equals(extension)) {
				if (StringUtils.isEmpty(groupNumber)) {
					return true;
				}

				List<ContentQueries.MsgExtRecord> records = ContentQueries.MsgExtRecord.queryEntities(getActivity(), groupNumber,
						new String[]{"m_client_address"}, userId);
				if (records == null || records.isEmpty()) {
					showLongToastRes(R.string.sig_in_fail_client_un_setting);
					return false;
				} else {
					return checkDistance(records, false);
				}
			}
		}
		return true;
	}

	/**
	 * Passes as soon as one stored address lies strictly closer than the sign radius from
	 * UserManager. Blank or unparseable entries are skipped. For example, with a radius of 500 and
	 * addresses at distances 820 and 310, the second one passes. A distance of exactly 500 fails.
	 */
	private boolean checkDistance(List<ContentQueries.MsgExtRecord> addressRecords, boolean company) {
		int minDistance = UserManager.getSignMapArea(getActivity(), getUserId2());
		// The position keeps latitude and longitude as strings, so they are parsed back to doubles
		// here.
		double rLatitude = Double.parseDouble(position.getLatitude());
		double rLongitude = Double.parseDouble(position.getLongitude());
		for (ContentQueries.MsgExtRecord ms : addressRecords) {
			String address = ms.getObj();
			if (StringUtils.isEmpty(address)) {
				continue;
			}
			Address temp = Address.parse(address);
			if(temp == null) {
			    continue;
            }
			double distance = GeoDistance.haversineDistance(temp.latitude, temp.longtitude, rLatitude, rLongitude);
            if (distance < minDistance) {
				return true;
			}
		}

		if (company) {
			showLongToastRes(R.string.sign_in_fail_company);
		} else {
			showLongToastRes(R.string.sign_in_fail_client);
		}
		return false;
	}
	/**
	 * Uptime at the last pause, used by onResume to measure how long the fragment was away.
	 */
	private long sigTime;
	@Override
	public void onPause() {
		super.onPause();
		// uptimeMillis does not advance during deep sleep, so time the device spends asleep does
		// not count toward the relocation threshold.
		sigTime = SystemClock.uptimeMillis();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (firstResume) {
			firstResume = false;
			return;
		}
		if (locationPicked) {
			locationPicked = false;
			return;
		}
		// 暂停超过5分钟后重新定位
		if ((SystemClock.uptimeMillis() - sigTime) > 5 * 60 * 1000 && locator != null) {
			// Relocation needs more than 300000 ms since the pause and an existing locator. For
			// example, a pause at 1000000 and a resume at 1400000 gives 400000, which triggers a
			// new fix.
			locator.startLocation();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (locator != null) {
			// Releases the helper created in requestFreshLocation. It is skipped if no request was
			// ever started.
			locator.release();
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		View typeItem = view.findViewById(R.id.sign_type_item);
		typeItem.setOnClickListener(this);
		UIAction.setKeyTextRes(typeItem, R.string.sign_type_title);
		signTypeText = (TextView) typeItem.findViewById(R.id.value);
		UIAction.setValueHintRes(typeItem, R.string.hint_should);

		clientItem = view.findViewById(R.id.client_item);
		clientItem.setOnClickListener(this);
		// The client row starts hidden and appears only after a category with extension "2" is
		// chosen while clientEnabled is true.
		clientItem.setVisibility(View.GONE);
		clientText = (TextView) clientItem.findViewById(R.id.value);
		UIAction.setKeyTextRes(clientItem, R.string.publish_sign_client);
		UIAction.setValueHintRes(clientItem, R.string.hint_optional);

		View selectItem = view.findViewById(R.id.person_select_item);
		selectItem.setOnClickListener(this);
		UIAction.setKeyTextRes(selectItem, R.string.approval_cc_title);
		// The copy-to member row is hidden here, and nothing in this class makes it visible again.
		selectItem.setVisibility(View.GONE);
		membersText = (TextView) selectItem.findViewById(R.id.value);

		View addressItem = view.findViewById(R.id.sign_address_item);
		addressItem.setOnClickListener(this);
		addressText = (TextView) addressItem.findViewById(R.id.value);
		UIAction.setKeyTextRes(addressItem, R.string.sign_address_title);
		// The location permissions are requested as soon as the view exists. With
		// setFinishOnCancel(true), cancelling the permission prompt finishes the screen.
		PermissionHelper.getInstance().setFinishOnCancel(true)
				.requestPermissionsFromFragment(this, "android.permission.ACCESS_FINE_LOCATION",
						"android.permission.ACCESS_COARSE_LOCATION");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results arriving after detach are dropped. Non-OK results go to the base class
		// unchanged.
		if (!isAdded()) {
			return;
		}
		if (resultCode != Activity.RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		switch (requestCode) {
			case 32769: {
				// Set even when data is null, so the next onResume skips relocation whenever the
				// search screen returned OK.
				locationPicked = true;
				if (data != null) {
					// Missing extras default to 0 for both coordinates.
					double longitude = data.getDoubleExtra("longitude", 0);
					double latitude = data.getDoubleExtra("latitude", 0);
					String address = data.getStringExtra("address");
					addressText.setText(StringUtils.nullToEmpty(address));
					if (position == null) {
						position = new Position();
					}
					position.setLongitude(String.valueOf(longitude)); // 经度
					position.setLatitude(String.valueOf(latitude)); // 纬度
					position.setAddress(address);
				}
			}
			break;


			case 32768: {

				if (data != null) {
					String value = data.getStringExtra("text");
					if (!StringUtils.isEmpty(value)) {
						// The category arrives as JSON in "text". A parsed category is saved
						// through UserSettings so the next compose screen can restore it.
						CategoryResp.Category category = CategoryResp.Category.fromJson(value);
						if(category != null) {
                            categoryId = String.valueOf(category.getId());
                            categoryName = category.getName();
                            signTypeText.setText(StringUtils.nullToEmpty(categoryName));

                            String extension = category.getExtension();
                            if ("1".equals(extension)) {
                                clientItem.setVisibility(View.GONE);
                            } else {
                                if ("2".equals(extension) && clientEnabled) {
                                    clientItem.setVisibility(View.VISIBLE);
                                }
                            }
                            this.category = category;
                            UserSettings.setCategory(getActivity(), getUserId2(), groupNumber, getMessageType(), this.category);
                        }
					}
				}

			}
			break;

			case 305: {
				String gno = getGroupNumber();
				String userId = getUserId2();
                String messageType = getMessageType();

                // No data, an empty "text" or an empty parsed list all reset the selection to
                // everyone and store a GroupSelection with selectAll true. The empty-text branch
                // returns straight from the method.
                if (data == null) {
                    selectedMembers = null;
                    membersText.setText(R.string.publish_notice_members_all);
                    selectAll = true;
                    GroupSelection groupSelection = new GroupSelection();
                    groupSelection.setSelectAll(selectAll);
                    UserSettings.setCcPersonCache(getActivity(), userId, gno, messageType, messageType, groupSelection);
				} else {
					String recipients = data.getStringExtra("text");
					if (StringUtils.isEmpty(recipients)) {
						selectedMembers = null;
						membersText.setText(R.string.publish_notice_members_all);
						selectAll = true;
						GroupSelection groupSelection = new GroupSelection();
						groupSelection.setSelectAll(selectAll);
						UserSettings.setCcPersonCache(getActivity(), userId, gno, messageType, messageType, groupSelection);
						return;
					}

					// The picker's own select_all flag overrides any member list it also returned.
					selectAll = data.getBooleanExtra("select_all", false);

					Type type = new TypeToken<ArrayList<GroupRelationInfo>>() {
					}.getType();
					ArrayList<GroupRelationInfo> infos = null;
					// A parse failure leaves infos null, which the next check treats as selecting
					// everyone.
					try {
						infos = GsonUtil.getGson().fromJson(recipients, type);
					} catch (Exception e) {
						//ignore
					}
					selectedMembers = infos;
					if(selectAll || selectedMembers== null ||  selectedMembers.isEmpty()){
						membersText.setText(R.string.publish_notice_members_all);
						selectAll = true;
						GroupSelection groupSelection = new GroupSelection();
						groupSelection.setSelectAll(selectAll);
						UserSettings.setCcPersonCache(getActivity(), userId, gno, messageType, messageType, groupSelection);
					}else {
						// The row shows the member count, and the explicit list is stored together
						// with selectAll, which is false here.
						membersText.setText(getString(R.string.publish_notice_members_fmt, selectedMembers.size()));
						GroupSelection groupSelection = new GroupSelection();
						groupSelection.setInfos(selectedMembers);
						groupSelection.setSelectAll(selectAll);
						UserSettings.setCcPersonCache(getActivity(), userId, gno, messageType, messageType, groupSelection);
					}
				}

			}
			break;

			case 10009:
            if (data != null) {
                String groupId1 = data.getStringExtra("group_id");
                String groupNumber1 = data.getStringExtra("group_number");
                String groupName1 = data.getStringExtra("group_name");

                // An empty group number clears the client and the label. Any other value replaces
                // all three fields.
                if (StringUtils.isEmpty(groupNumber1)) {
                    this.groupId = null;
                    this.groupNumber = null;
                    this.groupName = null;

                    clientText.setText("");
                } else {
                    this.groupId = groupId1;
                    this.groupNumber = groupNumber1;
                    this.groupName = groupName1;
                    clientText.setText(StringUtils.nullToEmpty(groupName1));
                }
            } else {
                this.groupId = null;
                this.groupNumber = null;
                this.groupName = null;

                clientText.setText("");
            }
			break;
			default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
		}
	}
}
