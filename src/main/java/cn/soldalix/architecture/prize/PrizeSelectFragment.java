/*
 * Composes a prize-exchange message for one group member whose id and name arrive as arguments.
 * Once the activity exists, the group's info is looked up and the member's prize list and score
 * are requested. The 0x6001 response fills a three-column grid and the remaining-score line.
 * Tapping a prize records it and redraws the grid so only that prize shows its select mark. When
 * the publish flow asks for a message, buildMessage checks the count and prize, then packs them
 * into a DataRecord JSON body addressed to the member.
 */
package cn.soldalix.architecture.prize;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.PrizeManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.DataRecord;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.logic.transport.data.PrizeResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.adapter.SimpleAdapter;
import cn.soldalix.groups.ui.fragment.BasePublishFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GridSpacingDecoration;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

@FragmentName(value = "PrizeSelectFragment")
public class PrizeSelectFragment extends BasePublishFragment implements BaseQuickAdapter.OnItemClickListener {

    private RecyclerView recyclerView;

    private TextView userInfoView;
    private EditText countInput;
    /**
     * The adapter compares this by reference, so it must be an object from the adapter's current
     * data.
     */
    private PrizeResp.Prize selectedPrize;

    /**
     * Must hold a numeric id, because buildMessage converts it with Long.valueOf.
     */
    private String userId;
    private String userName;

    private PrizeSelectAdapter adapter;

    @Override
    protected int getTitleRes() {
        return R.string.prize_title;
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.prize_select_fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // These keys match the extras that newIntent writes, including their spelling.
        userId = bundle.getString("messaeg_from_user_id");
        userName = bundle.getString("messaeg_from_user_name");

        // buildMessage copies this type onto every message it builds.
        messageType = "1141";
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initHandler();

        String groupInfo = ContentQueries.GroupInfo2.findByFuId(getActivity(), ProviderUris.Group2.uri, groupNumber, getUserId2());
        // The prize response is read in the 0x6001 branch of handleResponse.
        new PrizeManager(getAppContext()).getPrizeList(groupInfo, groupNumber, userId, new WeakRefResponseListener(this));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        userInfoView = (TextView) view.findViewById(R.id.user_info);

        View choice = view.findViewById(R.id.exchange_count_item);
        TextView key = (TextView) choice.findViewById(R.id.key);
        key.setText(R.string.exchange_count);
        countInput = (EditText) choice.findViewById(R.id.value);
        // A number-only input class keeps signs and decimal points out of the count.
        countInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        countInput.setText("1");
        // Index 1 is the length of the default text "1", so the cursor starts after the digit.
        countInput.setSelection(1);


        recyclerView = (RecyclerView) view.findViewById(R.id.rv);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        adapter = new PrizeSelectAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);

        // The 10dp gap is converted to pixels before it is given to the grid decoration.
        recyclerView.addItemDecoration(new GridSpacingDecoration(KeyboardUtils.dpToPx(getContext(), 10.0F), 0));

    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        selectedPrize = (PrizeResp.Prize) adapter.getItem(position);
        // A full refresh is needed because each cell decides its select mark by comparing itself
        // to selectedPrize, so both the old and the new cell must redraw.
        this.adapter.notifyDataSetChanged();
    }


    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case 0x6001:
                PrizeResp resp = (PrizeResp) response.getData();
                // Only code 1 counts as success; a null body or any other code shows the response
                // error.
                if (resp != null && resp.getCode() == 1) {

                    List<PrizeResp.Prize> userPrizes = resp.prizes;
                    // An empty prize list leaves the grid's previous data in place.
                    if (Utility.isNotEmpty(userPrizes)) {
                        adapter.setNewData(userPrizes);
                    }

                    PrizeResp.UserScore userScore = resp.userScore;
                    if (userScore != null) {
                        userInfoView.setText(getString(R.string.user_overplus_score, userName, userScore.remainScore));
                    }
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected Message buildMessage(boolean immediatelyMsg) {
        Message message = null;
        String count = countInput.getText().toString();
        // The check works on the text: "" and "0" are rejected, while other strings such as "00"
        // pass through.
        if (StringUtils.isEmpty(count) || count.equals("0")) {
            showLongToastRes(R.string.select_count_empty_hint);
            // Returning null tells the caller that no message was built; the toast explains why.
            return message;
        }
        if (selectedPrize == null) {
            showLongToastRes(R.string.select_prize_empty_hint);
            return message;
        }

        message = newMessage();
        message.setType(messageType);

        DataRecord dataRecord = new DataRecord();
        dataRecord.setCount(count);
        dataRecord.setGroupId(groupNumber);
        dataRecord.setPrizeId(selectedPrize.id);
        dataRecord.setUserId(userId);

        // The message body is the record's JSON, holding the count, group, prize and member ids.
        message.setMsgJson(dataRecord.toJson32());


        ArrayList<Praise> toList = new ArrayList<>(1);
        Praise praise = new Praise();
        praise.setType("to");
        // Long.valueOf throws NumberFormatException if userId is not numeric, and a null userId
        // fails here too.
        praise.setUserId(Long.valueOf(userId));
        praise.setName(userName);
        toList.add(praise);
        message.setToUsers(toList);
        return message;
    }

    /**
     * The user id and name extras are read back in onCreate through getArguments.
     */
    public static Intent newIntent(Context context, String groupNumber, String userId, String userName, String groupName) {
        Intent intent = NormalActivity.createFragmentIntent(context, PrizeSelectFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("messaeg_from_user_id", userId);
        intent.putExtra("messaeg_from_user_name", userName);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    /**
     * It is an inner class so it can read selectedPrize and the fragment's context and strings.
     */
    public class PrizeSelectAdapter extends SimpleAdapter {
        public PrizeSelectAdapter() {
            super(R.layout.item_prize);
        }

        protected void convertItem(BaseRVHolderWrapper holder, PrizeResp.Prize item) {
            super.convertItem(holder, item);
            ImageView cover = (ImageView) holder.getView(R.id.cover);
            ImageLoader.loadImage(PrizeSelectFragment.this.getContext(), cover, item.logo);

            // The title shows the prize name, a line break, then the points and stock filled into
            // the prize description format.
            holder.setText(cn.soldalix.ui.R.id.title, new StringBuilder(item.name).append("\n").append(PrizeSelectFragment.this.getString(R.string.prize_des_fmt, item.integral, item.count)));
            // Reference equality: only the exact object stored by onItemClick shows the select
            // mark.
            holder.setVisible(R.id.select, selectedPrize == item);
        }

        @Override
        protected void convertItem(BaseRVHolderWrapper holder, Object item) {
            convertItem(holder, (PrizeResp.Prize) item);
        }

        /**
         * The holder is cast to BaseRVHolderWrapper, so the adapter must create holders of that
         * type.
         */
        @Override
        protected void convert(BaseViewHolder holder, Object item) {
            convertItem((BaseRVHolderWrapper) holder, (PrizeResp.Prize) item);
        }
    }

}
