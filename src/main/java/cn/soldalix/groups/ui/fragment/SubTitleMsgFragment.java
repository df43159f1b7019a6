/*
 * Shows a questionnaire's title, subtitle and per-question results in a ListView, with a header
 * for the questionnaire text. onCreate reads the arguments. onViewCreated sets up the title bar,
 * adds the header and attaches ResultAdapter. onActivityCreated closes the screen when msgId is
 * empty; otherwise it binds a cached detail and then requests a fresh one. A reply with request id
 * 4365 and code 1 reaches showDetail, which fills the header and hands the question items to the
 * adapter. The adapter picks one of five row layouts from each question's type string. Rows and
 * the click handlers share chartVisible, questionList and detailInfo. Subclasses tune behaviour
 * through the protected and public hooks that return fixed defaults here.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.architecture.homevisit.ResultNavigator;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.PraxisManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.EvaluationResp;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.QuestionOptionResultView;
import cn.soldalix.groups.ui.view.QuestionnaireEssayResultView;
import cn.soldalix.groups.ui.view.QuestionnaireMapResultView;
import cn.soldalix.groups.ui.view.QuestionnaireMediaView;
import cn.soldalix.groups.ui.view.QuestionnaireScoreResultView;
import cn.soldalix.groups.ui.view.QuestionnaireStaticResultView;
import cn.soldalix.groups.ui.view.chart.QuestionBarChart;
import cn.soldalix.groups.ui.view.chart.QuestionChart;
import cn.soldalix.groups.ui.view.chart.QuestionPieChart;
import cn.soldalix.groups.ui.view.chart.QuestionRadarChart;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.Collection;
import java.util.List;

@FragmentName("QuestionnaireAnswerResultFragment")
public class SubTitleMsgFragment extends BaseResponseFragment implements View.OnClickListener, QuestionnaireEssayResultView.ResultClickListener {

    /**
     * Kept so toggleChart can swap the right title button's icon later.
     */
    private View rootView;
    protected ListView listView;

    private TextView titleView;
    private TextView contentView;

    private String msgId;
    private String groupNumber;
    /**
     * Header block holding title and subtitle. It stays GONE until showDetail receives a non-null
     * questionnaire.
     */
    private View headerItemView;
    /**
     * Created lazily by getAdapter. toggleChart, bindQuestions and the map-click branch use the
     * field directly, so they depend on onViewCreated having called getAdapter first.
     */
    protected ResultAdapter adapter;
    /**
     * Flipped by the chart button. Rows draw charts only when this is true and
     * shouldShowChartButton also returns true.
     */
    private boolean chartVisible;
    /**
     * Shown under the title bar. It is also passed to the result screen when a map row is opened
     * with statistics shown.
     */
    private String subTitle;
    private String title;

    /**
     * The question list last bound. onItemClick indexes into it with the 1-based row number minus
     * one.
     */
    private List<QuestionInfo.QuestionItem> questionList;
    /**
     * The last questionnaire shown. onClick re-reads its chart flag to choose what the map result
     * screen receives.
     */
    private QuestionInfo.Question detailInfo;

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return  inflater.inflate(R.layout.pref_sub_list_divider,container,false);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();

        groupNumber = arguments.getString("group_number");
        subTitle = arguments.getString("sub_title");
        msgId = arguments.getString("msg_id");
        title = arguments.getString("title");
        // May be absent. Cache and request calls then fall back to getUserId2().
        userId = arguments.getString("userId");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        // An empty or missing title argument falls back to the string from getTitleResId.
        UIAction.setFragmentTitle(this, StringUtils.isEmpty(title) ? getString(getTitleResId()) : title);
        UIAction.setSubTitleText(this,subTitle);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        if (shouldShowChartButton()) {
            UIAction.setRightImageButton(rootView, R.drawable.icon_chart_show_btn, this);
            ImageButton imageButton = (ImageButton) view.findViewById(R.id.title_right_img_btn);
            // Caps the chart button at 35dp in both directions.
            imageButton.setMaxHeight(KeyboardUtils.dpToPx(getActivity(), 35.0F));
            imageButton.setMaxWidth(KeyboardUtils.dpToPx(getActivity(), 35.0F));
        }
        listView = (ListView) view.findViewById(R.id.list);
        // The header goes in before setAdapter, the order ListView has required on older Android
        // releases.
        addDetailHeaderView();
        setupListView(listView);
        // This is the first getAdapter call, so the adapter field exists from here on.
        listView.setAdapter(getAdapter());
    }

    /**
     * Hook for subclasses to adjust the list before the adapter is attached. It does nothing here.
     */
    protected void setupListView(ListView listView) {

    }

    /**
     * Chart hook. With false, the chart button is never added, initCharts never looks up chart
     * views, and no row draws a chart.
     */
    protected boolean shouldShowChartButton() {
        return false;
    }

    protected int getTitleResId() {
        return R.string.questionnaire_detail_title;
    }

    /**
     * Builds the questionnaire header. Passing false makes it non-selectable, and the item click
     * listener is cleared because rows handle their own clicks.
     */
    protected void addDetailHeaderView() {
        LayoutInflater lifalter = LayoutInflater.from(getActivity());
        View headerView = lifalter.inflate(R.layout.questionnaire_detail_header_view, listView, false);
        headerItemView = headerView.findViewById(R.id.item);
        headerItemView.setVisibility(View.GONE);
        titleView = (TextView) headerView.findViewById(R.id.title);
        contentView = (TextView) headerView.findViewById(R.id.content);
        listView.setOnItemClickListener(null);
        listView.addHeaderView(headerView, listView, false);
    }

    /**
     * A null questionnaire hides the header and empties the list. Otherwise title and subtitle are
     * each hidden when empty. The adapter gets two flags: statisticsState from the chart-enabled
     * flag, and showStatistics when the questionnaire type is 1. Rows use the OR of the two. For
     * example, chart enabled with type 2 gives true and false, so rows still bind in statistics
     * mode.
     */
    protected void showDetail(EvaluationResp evaluationResp) {
        detailInfo = evaluationResp.getQuestionnaire();
        ResultAdapter adapter = getAdapter();
        if (detailInfo == null) {
            headerItemView.setVisibility(View.GONE);
            adapter.setItems(null);
            adapter.notifyDataSetChanged();
            return;
        }
        String title = detailInfo.getTitle();
        String content = detailInfo.getSubTitle();

        boolean showStatistics = isChartShown(detailInfo);

        headerItemView.setVisibility(View.VISIBLE);

        if (StringUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        if (StringUtils.isEmpty(content)) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(content);
        }
        questionList = detailInfo.getItems();
        adapter.setStatisticsState(showStatistics);
        bindQuestions(detailInfo.getType().intValue() == 1, questionList);

    }

    @NonNull
    private String getDetailTypeName() {
        // Parameter shared by the cache lookup and the network request, so both address the same
        // stored detail.
        return "questionnaire_detail";
    }

    /**
     * Package-private and set from the "userId" argument. When empty, getUserId2() is used instead
     * wherever a user is needed.
     */
    String userId;
    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case 4365: {

                EvaluationResp evaluationResp = (EvaluationResp) response.getData();
                // On a missing body or a code other than 1, an error is shown and the current
                // rows, possibly from the cache, are left as they are.
                if (evaluationResp == null || evaluationResp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    break;
                }

                showDetail(evaluationResp);
            }
            break;

            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * Returns true after closing the screen, and the caller must then stop its setup. Returns
     * false when msgId is present.
     */
    protected boolean handleEmptyMsgId() {

        if (StringUtils.isEmpty(msgId)) {
            closeSelf();
            return true;
        }
        return false;
    }

    /**
     * Hook. When true, map rows are hidden, get no data and get no click listener.
     */
    public boolean isStatisticsHidden() {
        return false;
    }

    /**
     * Hook passed to every row's media view through bindMedia.
     */
    public boolean isReadOnly() {
        return false;
    }

    /**
     * The fragment is the essay click listener, so taps in essay rows reach onItemClick.
     */
    protected ResultAdapter getAdapter() {
        if (adapter == null) {
            adapter = new ResultAdapter(getActivity());
            adapter.setItemClickListener(this);
        }
        return adapter;
    }

    /**
     * Maps each question to one of five row layouts and binds its result view. Every holder caches
     * its views in the row's tag, so recycled rows skip findViewById.
     */
    public class ResultAdapter extends GenericListAdapter<QuestionInfo.QuestionItem> {
        /**
         * Set from the questionnaire's chart-enabled flag by showDetail.
         */
        private boolean statisticsState;
        /**
         * Set by bindQuestions, true when the questionnaire type is 1.
         */
        private boolean showStatistics;

        public ResultAdapter(Context context) {
            super(context);
        }

        private QuestionnaireEssayResultView.ResultClickListener itemClickListener;

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {
            QuestionInfo.QuestionItem question = getItem(position);
            int viewType = getItemViewType(position);
            switch (viewType) {
                case 0: {
                    OptionResultHolder holder;
                    if (convertView == null) {
                        holder = new OptionResultHolder();
                        convertView = getInflater().inflate(R.layout.questionnaire_result_single_item, parent, false);
                        holder.mediaView = (QuestionnaireMediaView) convertView.findViewById(R.id.questionnaire_media_view);
                        holder.optionView = (QuestionOptionResultView) convertView.findViewById(R.id.option_result_view);
                        holder.initCharts(convertView);
                        convertView.setTag(holder);
                    } else {
                        holder = (OptionResultHolder) convertView.getTag();
                    }

                    bindMedia(question, holder, position + 1);
                    holder.optionView.bindQuestion(question, statisticsState || showStatistics);

                    // If chartVisible is true but the hook is false, charts are left untouched.
                    // The chart fields are null then, so nothing can show.
                    if (chartVisible) {
                        if (shouldShowChartButton()) {
                            holder.bindChart(question);
                        }
                    } else {
                        holder.hideCharts();
                    }
                }
                break;
                case 1: {
                    EssayResultHolder holder;
                    if (convertView == null) {
                        holder = new EssayResultHolder();
                        convertView = getInflater().inflate(R.layout.questionnaire_result_essay_item, parent, false);
                        holder.mediaView = (QuestionnaireMediaView) convertView.findViewById(R.id.questionnaire_media_view);
                        holder.essayView = (QuestionnaireEssayResultView) convertView.findViewById(R.id.result_view);
                        holder.initCharts(convertView);
                        convertView.setTag(holder);
                    } else {
                        holder = (EssayResultHolder) convertView.getTag();
                    }

                    bindMedia(question, holder, position + 1);
                    // The listener is set on every bind because a recycled essay view may be
                    // reused for another question.
                    holder.essayView.setListener(itemClickListener);
                    holder.essayView.bindMode(question, statisticsState || showStatistics, position + 1);
                    if (chartVisible) {
                        if (shouldShowChartButton()) {
                            holder.bindChart(question);
                        }
                    } else {
                        holder.hideCharts();
                    }
                }
                break;

                case 2: {
                    StaticResultHolder holder;
                    if (convertView == null) {
                        holder = new StaticResultHolder();
                        convertView = getInflater().inflate(R.layout.questionnaire_result_static_item, parent, false);
                        holder.mediaView = (QuestionnaireMediaView) convertView.findViewById(R.id.questionnaire_media_view);
                        holder.staticView = (QuestionnaireStaticResultView) convertView.findViewById(R.id.result_view);
                        holder.initCharts(convertView);
                        convertView.setTag(holder);
                    } else {
                        holder = (StaticResultHolder) convertView.getTag();
                    }

                    bindMedia(question, holder, position + 1);
                    holder.staticView.bindStaticResult(question, statisticsState || showStatistics);
                    if (chartVisible) {
                        if (shouldShowChartButton()) {
                            holder.bindChart(question);
                        }
                    } else {
                        holder.hideCharts();
                    }
                }
                break;

                case 3: {
                    ScoreResultHolder holder;
                    if (convertView == null) {
                        holder = new ScoreResultHolder();
                        convertView = getInflater().inflate(R.layout.questionnaire_result_score_item, parent, false);
                        holder.mediaView = (QuestionnaireMediaView) convertView.findViewById(R.id.questionnaire_media_view);
                        holder.scoreView = (QuestionnaireScoreResultView) convertView.findViewById(R.id.result_view);
                        holder.initCharts(convertView);
                        convertView.setTag(holder);
                    } else {
                        holder = (ScoreResultHolder) convertView.getTag();
                    }
                    bindMedia(question, holder, position + 1);
                    holder.scoreView.bindScoreResult(question, statisticsState || showStatistics);
                    if (chartVisible) {
                        if (shouldShowChartButton()) {
                            holder.bindChart(question);
                        }
                    } else {
                        holder.hideCharts();
                    }
                }
                break;

                case 4: {
                    MapResultHolder holder;
                    if (convertView == null) {
                        holder = new MapResultHolder();
                        convertView = getInflater().inflate(R.layout.questionnaire_result_map_item, parent, false);
                        holder.mediaView = (QuestionnaireMediaView) convertView.findViewById(R.id.questionnaire_media_view);
                        holder.mapView = (QuestionnaireMapResultView) convertView.findViewById(R.id.map_result_view);
                        // The listener is attached once, at inflation. If isStatisticsHidden
                        // changed later, recycled rows would keep their earlier state.
                        if (!isStatisticsHidden()) {
                            holder.mapView.setOnClickListener(SubTitleMsgFragment.this);
                        }
                        holder.initCharts(convertView);
                        convertView.setTag(holder);
                    } else {
                        holder = (MapResultHolder) convertView.getTag();
                    }

                    // The adapter position, which does not count the header, stored for onClick.
                    // onClick reads it back with adapter.getItem, so the header never shifts the
                    // index.
                    holder.mapView.setTag(position);
                    bindMedia(question, holder, position + 1);
                    holder.mapView.setIsStatisticsState(statisticsState || showStatistics);
                    if (!isStatisticsHidden()) {
                        holder.mapView.setData(question);
                    }
                    holder.mapView.setVisibility(isStatisticsHidden() ? View.GONE : View.VISIBLE);
                    // Map rows never show charts, whatever the toggle.
                    holder.hideCharts();
                }
                break;
            }

            return convertView;
        }

        /**
         * Takes the already 1-based display number, not the adapter position.
         */
        private void bindMedia(QuestionInfo.QuestionItem question, BaseResultHolder holder, int position) {
            holder.mediaView.bindQuestionEditable(question, position, isReadOnly());
        }

        public void setItemClickListener(QuestionnaireEssayResultView.ResultClickListener listener) {
            itemClickListener = listener;
        }

        public void setStatisticsState(boolean showStatistics) {
            this.statisticsState = showStatistics;
        }

        public void setShowStatistics(boolean showStatistics) {
            this.showStatistics = showStatistics;
        }

        /**
         * Type "1" or "2" maps to 0 (option), "3" to 1 (essay), "4" to 2 (static), "5" to 3
         * (score) and "19" to 4 (map). Any other value, including null, falls back to 0. For
         * example, a question of type "19" gets the map layout.
         */
        @Override
        public int getItemViewType(int position) {
            QuestionInfo.QuestionItem question = getItem(position);
            String type = question.getType();

            if ("1".equals(type) || ("2".equals(type))) {
                return 0;
            } else if ("3".equals(type)) {
                return 1;
            } else if ("4".equals(type)) {
                return 2;
            } else if ("5".equals(type)) {
                return 3;
            } else if ("19".equals(type)) {
                return 4;
            }
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Must be one more than the highest value getItemViewType returns, which is 4.
            return 5;
        }


        public class OptionResultHolder extends BaseResultHolder {
            QuestionOptionResultView optionView;
        }

        public class StaticResultHolder extends BaseResultHolder {
            QuestionnaireStaticResultView staticView;
        }

        public class ScoreResultHolder extends BaseResultHolder {
            QuestionnaireScoreResultView scoreView;
        }

        public class EssayResultHolder extends BaseResultHolder {
            QuestionnaireEssayResultView essayView;
        }

        public class MapResultHolder extends BaseResultHolder {
            QuestionnaireMapResultView mapView;
        }

        /**
         * Views common to every row. The chart fields are filled only when the chart hook is true
         * and stay null otherwise, which is why hideCharts null-checks each one.
         */
        public class BaseResultHolder {
            QuestionnaireMediaView mediaView;
            QuestionRadarChart radarChart;
            QuestionPieChart pieChart;
            QuestionBarChart barChart;

            public void hideCharts() {
                if (radarChart != null) {
                    radarChart.setVisibility(View.GONE);
                }
                if (barChart != null) {
                    barChart.setVisibility(View.GONE);
                }
                if (pieChart != null) {
                    pieChart.setVisibility(View.GONE);
                }
            }

            public void initCharts(View convertView) {
                if (shouldShowChartButton()) {
                    radarChart = (QuestionRadarChart) convertView.findViewById(R.id.radar_chart);
                    barChart = (QuestionBarChart) convertView.findViewById(R.id.bar_chart);
                    pieChart = (QuestionPieChart) convertView.findViewById(R.id.pie_chart);
                }
            }

            /**
             * A chartType of 1 selects the pie chart, 2 the bar chart and 3 the radar chart. A
             * null type or a disabled hook hides all three. Any other value hides all three
             * through the equals checks and then returns before binding data. For example, type 2
             * shows only the bar chart and gives it the options; with no options, the bar chart is
             * hidden too.
             */
            public void bindChart(QuestionInfo.QuestionItem question) {
                if (question.chartType == null || !shouldShowChartButton()) {
                    hideCharts();
                    return;
                }
                radarChart.setVisibility(question.chartType.equals(3) ? View.VISIBLE : View.GONE);
                pieChart.setVisibility(question.chartType.equals(1) ? View.VISIBLE : View.GONE);
                barChart.setVisibility(question.chartType.equals(2) ? View.VISIBLE : View.GONE);
                QuestionChart chart;
                switch (question.chartType) {
                    case 1:
                        chart = pieChart;
                        break;
                    case 2:
                        chart = barChart;
                        break;
                    case 3:
                        chart = radarChart;
                        break;
                    default:
                        return;

                }
                List<QuestionInfo.QuestionOption> data = question.getOptions();
                if (Utility.isNotEmpty(data)) {
                    chart.setDatas(data);
                } else {
                    chart.setVisibility(View.GONE);
                }
            }


        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            toggleChart(!chartVisible);
        } else if (id == R.id.map_result_view) {
            // The tag is the adapter position set in createItemView.
            int position = (int) v.getTag();
            QuestionInfo.QuestionItem question = adapter.getItem(position);
            boolean showStatistics = isChartShown(detailInfo);
            // With charts enabled, the result screen gets the subtitle and no user id, so results
            // cover everyone. Otherwise it gets the current user's intro and this fragment's
            // userId.
            startActivity(ResultNavigator.newIntent(
                    getActivity(),
                    question.getName(),
                    showStatistics ? subTitle : UserInfo.getInstance().getIntro(),
                    msgId,
                    String.valueOf(question.getId()),
                    showStatistics ? null : userId));
        }
    }

    protected void loadDetailFromCache(String parameter) {
        // The cache owner is the argument user, or the current user if none was given. The keys
        // include the current user, the detail parameter and msgId. Only a cached body with code 1
        // is shown.
        EvaluationResp cache = Utility.loadCacheByKeys(
                getActivity(),
                StringUtils.isEmpty(userId)?getUserId2():userId,
                EvaluationResp.class,
                getUserId2(),
                parameter,
                msgId
        );
        if (cache != null && cache.getCode() == 1) {
            showDetail(cache);
        }
    }

    protected void requestStatistics(String parameter) {
        PraxisManager praxisManager = new PraxisManager(getActivity().getApplicationContext());
        praxisManager.getQuestionnaireDetail(StringUtils.isEmpty(userId)?getUserId2():userId, msgId, parameter, new WeakRefResponseListener(this));
    }

    /**
     * Order matters here. The screen exits first on a missing msgId. The cache is bound next, so
     * content appears before the network call. The handler is initialised before the request goes
     * out.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (handleEmptyMsgId()) {
            return;
        }
        String parameter = getDetailTypeName();
        loadDetailFromCache(parameter);
        initHandler();
        requestStatistics(parameter);
    }

    @Override
    public void onItemClick(Long questionId, int position) {
        if (questionId == null) {
            return;
        }

        // position is 1-based
        QuestionInfo.QuestionItem student = null;
        if (Utility.isNotEmpty(questionList)) {
            // The essay view receives position + 1 from the adapter, so row 3 reads index 2.
            // Nothing here checks that the index lies within questionList.
            student = questionList.get(position - 1);
        }

        // When no question is found, the next screen is opened with null question JSON.
        String studentStr = student != null ? GsonUtil.getGson().toJson(student) : null;
        startActivity(NormalActivity.openQuestionPosition(getActivity(), String.valueOf(questionId), position, msgId, studentStr));
    }


    /**
     * Swaps the button icon to match the new state and rebinds every row, so charts are shown or
     * hidden at once.
     */
    public void toggleChart(boolean show) {
        this.chartVisible = show;
        UIAction.setRightImageButton(this.rootView, this.chartVisible ? R.drawable.icon_chart_show_btn_select : R.drawable.icon_chart_show_btn, this);
        adapter.notifyDataSetChanged();
    }

    protected void bindQuestions(boolean showStatistics, List<QuestionInfo.QuestionItem> questions) {
        // Keeps questionList in step with the rows, so onItemClick indexes the same list the
        // adapter shows.
        questionList = questions;
        adapter.setItems(questionList);
        adapter.setShowStatistics(showStatistics);
        adapter.notifyDataSetChanged();
    }

    protected boolean isChartShown(QuestionInfo.Question detailInfo) {
        // A missing questionnaire or a null flag counts as charts disabled.
        return detailInfo == null || detailInfo.getChartEnabled() == null ? false : detailInfo.getChartEnabled();
    }
}
