/*
 * Shows the prize list for a contact in a group, lets the user pick one prize and exchange it, and
 * shows the user's total and remaining scores. onCreate reads the arguments, and onViewCreated
 * binds the views with the score row hidden. onActivityCreated creates the prize manager and asks
 * for the list (answered as request 4610). The confirm button sends the exchange for the selected
 * prize (answered as request 4611). A successful exchange opens the score record screen and asks
 * for the list again. The nested adapter renders each prize with its cost, its remaining count, a
 * remaining-days label and a check mark for the selected prize.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.EvaluateManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.PrizeListResult;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.ScaleFixedImageView;
import cn.soldalix.groups.ui.view.membergrid.MemberGridExtGridView;
import cn.soldalix.groups.ui.view.membergrid.MemberItemBase;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.Date;
import java.util.List;

/**
 * 兑奖列表
 * 奖品兑换
 */
@FragmentName("EvaluateConvertFragment")
public class EvaluateConvertFragment extends BaseResponseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * The contact, group id and group number come from the arguments. They are passed on to both
     * prize requests and to the score record screen.
     */
    private String contactId;
    private String subTitle;
    private String groupId;
    private String groupNumber;

    private MemberGridExtGridView gridView;
    private TextView prizeCountView;
    private Button confirmButton;
    /**
     * 奖励兑换
     */
    private EvaluateManager prizeManager;
    private PrizeAdapter adapter;

    /**
     * selectedPrizeId drives the adapter's check mark, and selectedPrize supplies the id sent on
     * confirm.
     */
    private String selectedPrizeId;
    private PrizeListResult.Prize selectedPrize;

    private View itemView;
    private TextView keyView;
    private TextView valueView;

    @Override
    @Nullable
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.evaluate_convert, container, false);
    }

    /**
     * With showUserInfo true the score row is always hidden. Otherwise it is shown only when the
     * result carries a score object with a total or remaining value, and a missing value prints as
     * empty text in its format.
     */
    protected synchronized void showConvertResult(PrizeListResult result, boolean showUserInfo) {
        if (showUserInfo) {
            itemView.setVisibility(View.GONE);
        } else {
            PrizeListResult.UserScore userScore = result.userScore;
            if (userScore == null) {
                itemView.setVisibility(View.GONE);
            } else if (!StringUtils.isEmpty(userScore.totalScore)
                    || !StringUtils.isEmpty(userScore.remainScore)) {
                itemView.setVisibility(View.VISIBLE);

                keyView.setText(getString(R.string.evaluate_conver_all_fmt, StringUtils.nullToEmpty(userScore.totalScore)));
                valueView.setText(getString(R.string.evaluate_conver_remain_fmt, StringUtils.nullToEmpty(userScore.remainScore)));
            } else {
                itemView.setVisibility(View.GONE);
            }
        }

        List<PrizeListResult.Prize> prizes = result.getPrizes();
        // The adapter is created and attached once. Later results only swap its items and refresh
        // the grid, so the current selection survives a reload.
        if (adapter == null) {
            adapter = new PrizeAdapter(getActivity());
            adapter.setItems(prizes);
            gridView.setMembers(adapter);
        } else {
            adapter.setItems(prizes);
            gridView.refresh();
        }
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // Answer to a prize list query. Code 1 renders the list with the score row; any other
            // answer shows the server error.
            case 4610: {
                PrizeListResult result = (PrizeListResult) response.getData();
                if (result != null && result.getCode() == 1) {
                    showConvertResult(result, false);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            // Answer to the exchange sent from onClick. The progress shown there is hidden first,
            // whatever the outcome.
            case 4611: {
                hideProgress();
                BaseResp result = (BaseResp) response.getData();
                if (result != null && result.getCode() == 1) {
                    showLongToastRes(R.string.evaluate_convert_success);
                    // 直接跳转
                    Context context = getActivity();
                    // On success the score record screen is opened, and the list is queried again
                    // so scores and counts reflect the exchange.
                    startActivity(NormalActivity.buildScoreRecordIntent(context, contactId, groupId, groupNumber));
                    prizeManager.queryPrizeList(getUserId(), groupNumber, "prize_list", true, 1, contactId, new WeakRefResponseListener(this));
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initHandler();
        prizeManager = new EvaluateManager(getActivity().getApplicationContext());
        prizeManager.queryPrizeList(getUserId(), groupNumber, "prize_list", true, 1, contactId, new WeakRefResponseListener(this));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Handles the back button, the confirm button and the score row, all of which register
        // this fragment as their click listener.
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.confirm) {
            // Without a selection only a toast is shown and nothing is sent.
            if (selectedPrize == null) {
                showLongToastRes(R.string.please_select_exchange_prize_toast);
            } else {
                initHandler();
                // The progress is not cancelable and stays up until request 4611 answers.
                showProgress(R.string.submitting_data, false);
                prizeManager.optimizeExchangePrize(selectedPrize.getId(), groupNumber, contactId, new WeakRefResponseListener(this));
            }
        } else if (id == R.id.item) {
            Context context = getActivity();
            // Tapping the score row opens the same score record screen as a successful exchange.
            startActivity(NormalActivity.buildScoreRecordIntent(context, contactId, groupId, groupNumber));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All four values are read here, before the views and requests that use them exist; a
        // missing key leaves its field null.
        Bundle arguments = getArguments();
        contactId = arguments.getString("contact_id");
        subTitle = arguments.getString("sub_title");
        groupId = arguments.getString("group_id");
        groupNumber = arguments.getString("group_number");

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Prizes without an id cannot be exchanged, so clicks on them are ignored.
        PrizeListResult.Prize prize = (PrizeListResult.Prize) parent.getItemAtPosition(position);
        if (prize != null && prize.getId() != null) {
            selectedPrizeId = String.valueOf(prize.getId());

            if (adapter != null) {
                // The adapter matches by the string form of the id and redraws the grid so only
                // this prize shows a check mark.
                adapter.setSelectedId(selectedPrizeId);
                gridView.refresh();
            }
            selectedPrize = prize;
            // Shows the selected prize's cost, using the same integral value as the list item.
            prizeCountView.setText(getString(R.string.evaluate_exchange_prize_count_fmt, selectedPrize.getIntegral()));
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setFragmentTitleRes(this, R.string.evaluate_convert);
        UIAction.setSubTitleText(this, subTitle);

        itemView = view.findViewById(R.id.item);
        keyView = (TextView) view.findViewById(R.id.key);
        valueView = (TextView) view.findViewById(R.id.value);
        // Hidden until a prize list with score values arrives.
        itemView.setVisibility(View.GONE);
        itemView.setOnClickListener(this);
        gridView = (MemberGridExtGridView) view.findViewById(R.id.grid);
        gridView.setOnItemClickListener(this);
        prizeCountView = (TextView) view.findViewById(R.id.prize_count);
        confirmButton = (Button) view.findViewById(R.id.confirm);
        confirmButton.setOnClickListener(this);
    }

    /**
     * Grid adapter for the prize list. setItems replaces the list without copying it, and
     * setSelectedId chooses which prize gets the check mark; neither call redraws by itself.
     */
    public static class PrizeAdapter extends MemberItemBase {

        private List<PrizeListResult.Prize> items;
        private String selectedId;

        private LayoutInflater inflater;
        private Context context;

        public PrizeAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public View getView(View view, LayoutInflater inflater, ViewGroup parent, int position) {
            // Inflates a row only when there is no view to recycle, and keeps its child views in a
            // holder on the tag so recycled rows skip the lookups.
            PrizeAdapter.ViewHolder holder = null;
            if (view == null) {
                view = this.inflater.inflate(R.layout.prize_list_item, parent, false);
                holder = new PrizeAdapter.ViewHolder();
                view.setTag(holder);

                holder.icon = (ScaleFixedImageView) view.findViewById(R.id.icon);
                holder.icon.setHeightScale(0.5625f);
                holder.nameText = (TextView) view.findViewById(R.id.name);
                holder.valueText = (TextView) view.findViewById(R.id.value);
                holder.checkBox = (ImageView) view.findViewById(R.id.checkbox);
                holder.dateContainer = view.findViewById(R.id.lave_date_item);
                holder.dateText = (TextView) view.findViewById(R.id.lave_date);
                holder.countText = (TextView) view.findViewById(R.id.count);
            } else {
                holder = (PrizeAdapter.ViewHolder) view.getTag();
            }

            PrizeListResult.Prize data = getPrize(position);
            ImageDisplayUtils.displayImage(holder.icon, ServerUrls.resolveFileUrl(data.getLogo()));
            holder.nameText.setText(StringUtils.nullToEmpty(data.getName()));

            // Formats the prize cost and colors it with the link text color, or with the user's
            // own link color when user info is available.
            int integral = data.getIntegral();
            String value = context.getString(R.string.evaluate_prize_count, integral);
            SpannableStringBuilder spannableString = new SpannableStringBuilder(value);
            int color = context.getResources().getColor(R.color.link_text);

            UserInfo userInfo = UserInfo.getInstance();
            if (userInfo != null) {
                color = userInfo.getLinkTextColor(context);
            }

            // The color span ends one character before the end of the string, so the last
            // character keeps the default color; a value of length 5 colors characters 0 to 3.
            spannableString.setSpan(new ForegroundColorSpan(color),
                    0, value.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.valueText.setText(spannableString);

            // Matching compares strings, so an id of 12 matches only a selected id of "12".
            if (selectedId != null && StringUtils.nullSafeEquals(selectedId, String.valueOf(data.getId()))) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }

            // The remaining-days label shows only when the expiry date is present and can be
            // parsed.
            if (StringUtils.isEmpty(data.getExpireDate())) {
                holder.dateContainer.setVisibility(View.GONE);
            } else {
                Date date = DateTimeUtil.parseGmtTime(context, data.getExpireDate());
                if (date == null) {
                    holder.dateContainer.setVisibility(View.GONE);
                } else {
                    int daysBetweenDates = DateTimeUtil.daysBetweenDates(context, new Date(), date);
                    // The day difference is shifted by one before it is tested and shown. A
                    // difference of 0 prints as 1, -1 prints as 0, and only -2 or less hides the
                    // label.
                    daysBetweenDates = daysBetweenDates + 1;
                    if (daysBetweenDates >= 0) {
                        holder.dateText.setText(context.getString(R.string.evaluate_lave_date_fmt, daysBetweenDates));
                        holder.dateContainer.setVisibility(View.VISIBLE);
                    } else {
                        holder.dateContainer.setVisibility(View.GONE);
                    }
                }
            }
            holder.countText.setText(context.getString(R.string.evaluate_lave_fmt, data.getCount()));
            return view;
        }

        @Override
        public Object getItem(int position) {
            return getPrize(position);
        }

        public void setSelectedId(String id) {
            this.selectedId = id;
        }

        public void setItems(List<PrizeListResult.Prize> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so getPrize is never reached for positions while no
            // items are set.
            return items == null ? 0 : items.size();
        }

        public PrizeListResult.Prize getPrize(int position) {
            return items.get(position);
        }

        static class ViewHolder {
            ScaleFixedImageView icon;
            TextView nameText;
            TextView valueText;
            ImageView checkBox;
            View dateContainer;
            TextView dateText;
            TextView countText;
        }
    }
}
