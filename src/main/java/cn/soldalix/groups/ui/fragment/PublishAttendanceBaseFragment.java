/*
 * Base attendance publisher. Once the activity exists, it requests the type list and today's
 * record. handleResponse fills the type adapter from request 1280 and the record text from request
 * 1062, and passes every other response to the base class. A tap on a type stores its name and
 * calls selectType, which also redraws the ticks. buildMessage refuses to build until a type is
 * picked. It then builds the base message and adds the category, the positions and the subclass's
 * data record as the message JSON.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.DataRecord;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.Position;
import cn.soldalix.groups.logic.transport.data.RecordResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the attendance (clock-in) publishers: today's record of the user (loadCommuterRecord,
 * request 1062), the group's attendance types (loadAttendanceType, request 1280) to pick one from,
 * and the message built from the pick with its category (fillCategory), positions
 * (fillPositions) and data record (createDataRecord) as its JSON.
 */
public abstract class PublishAttendanceBaseFragment extends BasePublishFragment
        implements AdapterView.OnItemClickListener {

    /** The group's attendance types. */
    protected List<CategoryResp.Category> categories;
    /** Id of the picked type (or a type the subclass adds), null before a pick. */
    protected String selectedType;
    /**
     * The picked type's name. It becomes the message's category name and the name argument of
     * createDataRecord.
     */
    protected String selectedCategoryName;
    /** Name of the picked action (e.g. sign in or sign out). */
    protected String selectedTitle;
    /** The picked action, null for a plain type. */
    protected Integer signType;
    /** Where the user clocks in, when known. */
    protected List<Position> positions = new ArrayList<Position>();

    /**
     * Created in onViewCreated. handleResponse, onItemClick and selectType all use it, so they
     * depend on the view having been built first.
     */
    private CategoryAdapter adapter;
    /**
     * Null when the layout has no R.id.record_text; handleResponse checks for that before writing
     * the record.
     */
    private TextView recordText;

    /** The data record sent as the message's JSON: type name and id, action id and name. */
    protected abstract DataRecord createDataRecord(String name, String time, String number, String addr);

    /** The cache key of the group's attendance types. */
    protected abstract String getTypeFileKey(String groupId, String userId);

    /**
     * These three title resources are applied in onViewCreated: the record section title, the
     * position row key and the type section title.
     */
    protected abstract int getRecordTitleRes();

    protected abstract int getPositionTitleRes();

    protected abstract int getTypeTitleRes();

    /** Requests the group's attendance types (answer: request 1280, CategoryResp). */
    protected abstract void loadAttendanceType(String userId, long groupId, String number);

    /** Requests today's record of the user (answer: request 1062, RecordResp). */
    protected abstract void loadCommuterRecord(String userId, String number);

    @Override
    protected int getLayoutRes() {
        return R.layout.publish_attendance;
    }

    @Override
    protected int getEmptyErrorRes() {
        return R.string.attendance_select_type_toast;
    }

    /**
     * An empty text is allowed because hasContent below counts a picked type as content.
     */
    @Override
    protected boolean isContentRequired() {
        return false;
    }

    @Override
    protected boolean hasContent() {
        return selectedType != null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setSectionTitleRes(view.findViewById(R.id.record_tip), getRecordTitleRes());
        UIAction.setSectionTitleRes(view.findViewById(R.id.type_tip), getTypeTitleRes());
        UIAction.setKeyTextRes(view.findViewById(R.id.position_item), getPositionTitleRes());
        recordText = (TextView) view.findViewById(R.id.record_text);
        ListView typeList = (ListView) view.findViewById(R.id.type_list);
        adapter = new CategoryAdapter();
        typeList.setAdapter(adapter);
        typeList.setOnItemClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getUserId2();
        initHandler();
        // The group id is parsed only when it is all digits. For example, "123" becomes 123, while
        // "g12" or null becomes 0, so no NumberFormatException can occur.
        long id = groupId != null && groupId.matches("\\d+") ? Long.parseLong(groupId) : 0L;
        loadAttendanceType(userId, id, groupNumber);
        loadCommuterRecord(userId, groupNumber);
    }

    @Override
    protected void handleResponse(Response response) {
        // Responses that arrive after the fragment is detached are dropped, since the code below
        // uses the adapter, the views and getActivity.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        // Both the request id and the data class must match. Anything else, including a 1280
        // answer with different data, goes to the base handler.
        if (requestId == 1280 && response.getData() instanceof CategoryResp) {
            CategoryResp resp = (CategoryResp) response.getData();
            // A code of 1 means success and replaces the whole list. Any other code shows the
            // response error and keeps the old list.
            if (resp.getCode() == 1) {
                categories = resp.getCategorys();
                adapter.setData(categories);
                adapter.notifyDataSetChanged();
            } else {
                UIAction.showResponseError(this, getActivity(), response, 0);
            }
        } else if (requestId == 1062 && response.getData() instanceof RecordResp) {
            RecordResp resp = (RecordResp) response.getData();
            // A failed record request is ignored silently, and a null record is shown as empty
            // text.
            if (resp.getCode() == 1 && recordText != null) {
                recordText.setText(StringUtils.nullToEmpty(resp.getRecord()));
            }
        } else {
            super.handleResponse(response);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The category name fills both the type name and the action name. Clearing signType marks
        // the pick as a plain type, so the record gets a null action id.
        CategoryResp.Category category = adapter.getItem(position);
        selectedCategoryName = category.getName();
        selectedTitle = category.getName();
        signType = null;
        // The id is stored as text because getView compares it with String.valueOf(c.getId()) to
        // decide which row to tick.
        selectType(String.valueOf(category.getId()));
    }

    /** Picks the type with the id and marks it in the list. */
    public void selectType(String s) {
        // Redrawing the rows makes getView tick the new pick and untick the old one.
        selectedType = s;
        adapter.notifyDataSetChanged();
    }

    protected CategoryAdapter getAdapter() {
        return adapter;
    }

    /** Puts the picked type on the message as its category. */
    protected void fillCategory(Message message) {
        // This needs selectedType to be non-null, which buildMessage ensures. A numeric id such as
        // "12" sets category id 12. A non-numeric id, such as one a subclass adds, sets only the
        // category name.
        if (selectedType.matches("\\d+")) {
            message.setCategoryId(Long.valueOf(selectedType));
        }
        message.setCategoryName(selectedCategoryName);
    }

    /** Puts where the user clocks in on the message. */
    protected void fillPositions(Message message) {
        // When the list is empty, the message's positions are left as the base class built them.
        if (!positions.isEmpty()) {
            message.setPositions(positions);
        }
    }

    @Override
    protected Message buildMessage(boolean validate) {
        // Without a pick, the method returns null. A toast is shown only when validate is true.
        if (selectedType == null) {
            if (validate) {
                showLongToastRes(getEmptyErrorRes());
            }
            return null;
        }
        // The type check above is the only validation; the base build is asked not to validate.
        Message message = super.buildMessage(false);
        if (message == null) {
            return null;
        }
        fillCategory(message);
        fillPositions(message);
        // The record receives, in its parameter order (name, time, number, addr): the type name,
        // the type id, the action id as text (null for a plain type) and the action name.
        DataRecord record = createDataRecord(selectedCategoryName, selectedType,
                signType == null ? null : String.valueOf(signType), selectedTitle);
        message.setMsgJson(record.toJson());
        return message;
    }

    /** The attendance types, the picked one ticked. */
    protected class CategoryAdapter extends BaseAdapter {
        /**
         * Starts empty, so getCount is 0 until the 1280 answer arrives.
         */
        private List<CategoryResp.Category> data = new ArrayList<CategoryResp.Category>();

        public void setData(List<CategoryResp.Category> list) {
            // A null list becomes empty, so getCount and getItem never work on null.
            data = list != null ? list : new ArrayList<CategoryResp.Category>();
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public CategoryResp.Category getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position; rows are identified through getItem.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused. The root of base_select_item must be a CheckedTextView, or
            // the cast fails.
            CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.base_select_item, parent, false));
            CategoryResp.Category c = getItem(position);
            row.setText(StringUtils.nullToEmpty(c.getName()));
            // Nothing is ticked while selectedType is null. After a pick, only the row whose id
            // text equals selectedType is ticked.
            row.setChecked(selectedType != null && selectedType.equals(String.valueOf(c.getId())));
            return row;
        }
    }
}
