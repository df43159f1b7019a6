/*
 * Lets the user pick a template image for a message before it is sent, then sends the message with
 * that image. onCreate rebuilds the Message from the "json_string" argument. onActivityCreated
 * reshapes its recipient list, shows any cached template list and requests a fresh one, and
 * handleResponse passes a successful reply to showCategories. showCategories builds one summary
 * text from the recipients and the message content, and TemplateAdapter shows it on every template
 * row with the group name and today's date. The right title button runs submitSelection, which
 * writes the checked template's logo into the message's record JSON and then queues or publishes
 * the message.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.SendMessageProcess;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.DataRecord;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.ui.view.ScaleFixedImageView;
import cn.soldalix.groups.ui.view.SpanFactory;
import cn.soldalix.groups.utils.ClickableTextSpan;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.LinkMovementMethod;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.CheckableItemViews;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

@FragmentName(value = "SelectCommendTemplateFragment")
public class SelectCommendTemplateFragment extends PrefListFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, ClickableTextSpan.OnSpanClickListener {

    private String groupNumber;
    private String groupName;
    /**
     * Parsed from the arguments in onCreate and read by almost every later step; onCreate closes
     * the fragment when parsing gives null.
     */
    private Message message;
    /**
     * Created by the first showCategories call that has categories; later calls only swap its
     * items.
     */
    private TemplateAdapter adapter;
    /**
     * submitSelection resets this and reloads it from the checked row, so the checked position,
     * not selectCategory, decides what gets sent.
     */
    private String logo;
    /**
     * Set inside submitSelection's synchronized block and never cleared here, so the message goes
     * out at most once per fragment.
     */
    private boolean submitted;
    private String groupType;
    /**
     * Loaded in onActivityCreated; when it equals DEFAULT_FLAG the summary lists only the first
     * recipient.
     */
    private String singleUserId;
    private static String DEFAULT_FLAG = "1";

    /**
     * Id of the last category passed to selectCategory that had a non-empty logo; it is also
     * pushed into the adapter.
     */
    private long categoryId;
    @Override
    protected int getTitleRes() {
        return R.string.select_commend_template_title;
    }

    /**
     * Regroups the recipients according to the group type before they are shown.
     */
    protected void regroupRecipients() {
        final List<Praise> praises = message.getToUsers();
        if (praises == null || praises.isEmpty()) {
            return;
        }
        // Example for type "5": recipients [A(type "2", group g1), B(g1), C(g1), D(g2)] give
        // gp=[A]; the inner loop removes A, B and C with count 3, A gets extension "2", and the
        // list ends as [A, D].
        if ("5".equals(groupType)) {
            List<Praise> gp = new ArrayList<>();
            for (Praise praise : praises) {
                if (praise == null) {
                    continue;
                }
                if (!"2".equals(praise.getUserType())) {
                    continue;
                }
                gp.add(praise);
            }
            // The count includes the type "2" entry itself, because it shares its own group id and
            // is removed too. That is why one is subtracted below.
            for (Praise p : gp) {
                String groupId = p.getGroupId();
                int count = 0;
                for (Iterator<Praise> iterator = praises.iterator(); iterator.hasNext(); ) {
                    Praise praise = iterator.next();
                    if (StringUtils.nullSafeEquals(groupId, praise.getGroupId())) {
                        count++;
                        iterator.remove();
                    }
                }
                p.setExtension(String.valueOf(count - 1));
            }

            // The grouped entries are put back at the front, ahead of any recipients left over
            // from other groups.
            praises.addAll(0, gp);
            message.setToUsers(praises);
        } else {
            // For type "2" groups, entries of user type "2" are dropped and no counts are stored.
            if ("2".equals(groupType)) {
                for (Iterator<Praise> iterator = praises.iterator(); iterator.hasNext(); ) {
                    Praise p = iterator.next();
                    if ("2".equals(p.getUserType())) {
                        iterator.remove();
                    }

                }
                message.setToUsers(praises);
            }
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Recipients are regrouped before the cached list is shown, because showCategories reads
        // the counts that regroupRecipients stores in the extensions.
        if (message != null) {
            singleUserId = ContentQueries.MsgExtRecord.queryObjByMT(getActivity(), getUserId(), "t_commend_single_user");
            regroupRecipients();
            String userId = getUserId();
            String fileName = CategoryLogic.buildCategoryFileName(userId, null,
                    null, "94", null,
                    null, null, null);
            CategoryResp resp = Utility.loadCacheJson(getActivity(), userId, fileName, CategoryResp.class);
            // With no cache, or a cache without a timestamp, 0 is sent, so the server is asked for
            // the full list.
            long ts = 0;
            if (resp != null) {
                if (resp.getTs() != null) {
                    ts = resp.getTs();
                }
                showCategories(resp);
            }

            // The request always runs, even when the cache was shown. A later reply then refreshes
            // the adapter's items instead of rebuilding it.
            showProgress();
            new CategoryLogic(getActivity().getApplicationContext()).requestCommendTemplate(
                    groupNumber, "1048", getUserId(), ts,
                    new WeakRefResponseListener(this));
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // A reply can arrive after the fragment is detached; getActivity and resources would then
        // be unusable.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 1304: {
                CategoryResp resp = (CategoryResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    showCategories(resp);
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
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            groupName = bundle.getString("group_name");
            groupNumber = bundle.getString("group_number");
            groupType = bundle.getString("group_type");
            message = Message.fromJsonString(bundle.getString("json_string"));
        }

        // onActivityCreated checks for a null message again, since closeSelf may not stop the
        // lifecycle at once.
        if (message == null) {
            closeSelf();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setFragmentTitleRes(this, R.string.select_commend_template_title);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);

        listView = (ListView) view.findViewById(R.id.list);
        // Row clicks are not routed to onItemClick here. A row is checked through a tap on its
        // content text in onClick, or through its checkable layout.
        listView.setOnItemClickListener(null);
        // Single choice mode makes getCheckedItemPosition in submitSelection return the one
        // checked row.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.content) {
            // The content view's tag is its row view, set in createItemView. This maps the tap
            // back to a list position.
            View itemView = (View) v.getTag();
            if (itemView != null) {
                int pos = listView.getPositionForView(itemView);
                if (pos >= 0 && pos < listView.getCount()) {
                    listView.setItemChecked(pos, true);
                }
            }
        } else if (id == R.id.title_right_img_btn) {
            submitSelection();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectCategory((CategoryResp.Category) parent.getItemAtPosition(position));
    }

    private void submitSelection() {
        logo = null;
        // The checked position is the only source of the logo. With no row checked, or a row
        // without a logo, a toast is shown and nothing is sent.
        int pos = listView.getCheckedItemPosition();
        if (pos >= 0 && pos < listView.getCount()) {
            CategoryResp.Category category = (CategoryResp.Category) listView.getItemAtPosition(pos);
            if (category != null) {
                logo = category.getLogo();
            }
        }

        if (StringUtils.isEmpty(logo)) {
            showLongToastRes(R.string.select_commend_template_err_empty_selection);
        } else {
            if (message != null) {
                String msgJson = message.getMsgJson();
                if (!StringUtils.isEmpty(msgJson)) {
                    DataRecord dataRecord = DataRecord.parse(msgJson);
                    if (dataRecord != null) {
                        // The flag is checked and set under the lock so that two quick taps
                        // publish only one message.
                        synchronized (this) {
                            if (submitted) {
                                return;
                            }
                            submitted = true;
                            dataRecord.setLogo(logo);
                            // The logo goes into the record JSON and the JSON is written back into
                            // the message before either send path reads it.
                            message.setMsgJson(dataRecord.toJson32());

                            MessageManager messageManager = MessageManager.getInstance(getActivity().getApplicationContext());
                            // Messages with media go to the send queue by message id. Others are
                            // published directly, after their sender name and avatar are cleared.
                            if (message.getMedias() != null && !message.getMedias().isEmpty()) {
                                SendMessageProcess.getInstance(getActivity()).queueMessage(String.valueOf(message.getId()), groupNumber, getUserId());
                            } else {
                                message.setFromUserName(null);
                                message.setFromUserAvatar(null);
                                messageManager.publishMessage(message, getUserId(), null);
                            }
                            // Finishes with no result data, whichever send path was taken.
                            setResultAndFinish((Intent) null);
                        }
                    }
                }
            }
        }
    }

    private void showCategories(CategoryResp resp) {
        List<CategoryResp.Category> categories = resp.getCategorys();
        // An empty or missing category list leaves the current adapter and list untouched.
        if (categories == null || categories.isEmpty()) {
            return;
        }

        // The summary is built only on the first call, which is what makes clearing the extensions
        // below a one-time step.
        if (adapter == null) {
            List<Praise> praises = message.getToUsers();
            CharSequence summary = null;
            if (praises != null && !praises.isEmpty()) {
                int praisesLength = praises.size();
                StringBuilder sb = new StringBuilder();
                String symbol = getString(R.string.symbol_stop);
                boolean etc = false;

                int studentLength = 0;
                // o stays 1 only when every recipient has user type "class" or "group"; then the
                // class-style "etc" text is used.
                int o = 1;
                for (Praise p : praises) {
                    if ("class".equals(p.getUserType()) ||
                            "group".equals(p.getUserType())) {
                        studentLength ++;
                    } else {
                        o = 0;
                    }
                }
                int len2 = 0;
                for (Praise p : praises) {
                    if ("2".equals(p.getUserType())) {
                        try {
                            // Member counts stored on type "2" entries by regroupRecipients are added
                            // up here. Each extension is then cleared, so it is counted only on
                            // this first build.
                            len2 = len2+ Integer.parseInt(p.getExtension());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    p.setExtension(null);
                    // Each name costs its length plus one separator. Names are appended while the
                    // total stays within 20 characters. A name that does not fit is skipped and
                    // sets etc, but later shorter names can still be added.
                    int ll = p.getName().length() + symbol.length();
                    if((sb.length() + ll) <= 20){
                        sb.append(symbol);
                        sb.append(p.getName());
                    } else {
                        etc = true;
                    }
                    // With the single-user flag, only the first recipient is named. Later entries
                    // keep their extensions and are not added to len2.
                    if (!StringUtils.isEmpty(singleUserId) && DEFAULT_FLAG.equals(singleUserId)){
                        break;
                    }
                }
                // Every name was appended with a leading separator; this drops the first one, so
                // "、A、B" becomes "A、B" when the separator is "、".
                sb.delete(0,symbol.length());

                String etcText = null;
                int etcTextStart = 0;
                if (etc) {
                    sb.append("...");
                    // The clickable range starts after "...", so only the etc text is a link and
                    // the dots are not.
                    etcTextStart = sb.length();
                    if (o == 1) {
                        etcText = getString(R.string.card_message_list_commend_etc_fmt_class, String.valueOf(praisesLength));
                    } else {
                        // Example: recipients [A (type "2", extension "2"), D] give praisesLength
                        // 2, len2 2 and studentLength 0, so the count shown is 4, the same value
                        // stored as the extension type below.
                        etcText = getString(R.string.card_message_list_commend_etc_fmt, String.valueOf(praisesLength+len2-studentLength));
                    }
                    sb.append(etcText);
                }
                message.setExtensionType(String.valueOf(len2+praisesLength-studentLength));
                String content = message.getContent();
                if (!StringUtils.isEmpty(content)) {
                    sb.append(' ');
                    sb.append(content);
                }
                CharSequence cs = sb.toString();
                // A span is only needed when an etc text was added; otherwise the plain string
                // goes on directly.
                if (etcText != null) {
                    SpannableStringBuilder ssb = new SpannableStringBuilder(cs);
                    ClickableTextSpan ss = new ClickableTextSpan();
                    int c = getResources().getColor(R.color.link_text);
                    UserInfo userInfo = UserInfo.getInstance();
                    // The link colour comes from the user settings when available; otherwise the
                    // colour resource is used.
                    ss.setTextColor(userInfo != null ? userInfo.getLinkTextColor(getActivity()) : c);
                    ssb.setSpan(ss, etcTextStart, etcTextStart + etcText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    cs = ssb;
                }

                summary = Utility.buildLimitedSpannable(getActivity(), cs, SpanFactory.getFaceSize(getActivity()));
            } else {
                summary = message.getContent();
            }
            // Today's date, formatted once when the adapter is built; every row shows the same
            // date.
            String time = new SimpleDateFormat("yyyy.MM.dd").format(new Date());
            adapter = new TemplateAdapter(getActivity());
            // Both listeners must be set before setAdapter, because createItemView attaches them
            // only when it inflates a new row.
            adapter.setSpanClickListener(this);
            adapter.setClickListener(this);
            adapter.setSummary(summary);
            adapter.setTitle(groupName);
            adapter.setTime(time);
            adapter.setItems(resp.getCategorys());
            listView.setAdapter(adapter);
            // The first template starts checked, so submitting without a tap sends the first one.
            listView.setItemChecked(0, true);
        } else {
            adapter.setItems(resp.getCategorys());
            adapter.notifyDataSetChanged();
        }
    }

    private void selectCategory(CategoryResp.Category category) {
        // Categories without an id or a logo are ignored and leave the previous choice unchanged.
        if (category != null && category.getId() != null) {
            String logo = category.getLogo();
            if (!StringUtils.isEmpty(logo)) {
                categoryId = category.getId();
                this.logo = logo;
                adapter.setSelectedId(categoryId);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onSpanClick(Object value, View widget, ClickableTextSpan span) {
        // widget is the content TextView with id content, so this first checks the row whose link
        // was tapped.
        onClick(widget);
        List<Praise> praises = message.getToUsers();
        ArrayList<Praise> list = null;
        if (praises != null && !praises.isEmpty()) {
            for (Praise p : praises) {
                // Only recipients of type "to" are passed to the contact list; if there are none,
                // no screen opens.
                if (p != null && "to".equals(p.getType())) {
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    list.add(p);
                }
            }
        }

        if (list != null && !list.isEmpty()) {
            startActivity(NormalActivity.buildContactJsonIntent(getActivity(),
                    list, groupNumber));
        }
    }

    /**
     * Shows the shared summary, title and date on every row; only the cover image differs, taken
     * from each category's logo.
     */
    private class TemplateAdapter extends GenericListAdapter<CategoryResp.Category> {

        private long selectedId;

        /**
         * 构造函数
         *
         * @param context 上下文
         */
        public TemplateAdapter(Context context) {
            super(context);
        }

        @Override
        @SuppressWarnings("deprecation")
        public View createItemView(final int position, View convertView, ViewGroup parent) {
            final TemplateAdapter.ViewHolder holder;
            // Listeners and the row-view tag are set only when a row is inflated. Recycled rows
            // keep what they got then.
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.item_select_commend_template, parent, false);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.cover = (ScaleFixedImageView) convertView.findViewById(R.id.background);
                // The cover height is fixed at 0.6 times its width.
                holder.cover.setHeightScale(0.6f);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                if (spanClickListener != null) {
                    holder.content.setTag(R.id.tag_on_span_click_listener, spanClickListener);
                    holder.content.setMovementMethod(LinkMovementMethod.getInstance());
                }
                holder.content.setOnClickListener(clickListener);
                holder.content.setTag(convertView);
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.timeView = (TextView) convertView.findViewById(R.id.time);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.check);
                ((CheckableItemViews.CheckableLayout) convertView).setCheckableChild(holder.checkBox);
            } else {
                holder = (TemplateAdapter.ViewHolder) convertView.getTag();
            }

            CategoryResp.Category t = getItem(position);
            if (summary != null) {
                holder.content.setText(summary);
                final TemplateAdapter.ViewHolder h = holder;
                // A one-shot listener is added on every bind, including recycled views. After layout,
                // single-line summaries are centred. Longer ones are reset with a two-character
                // indent and left-aligned.
                holder.content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        h.content.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        // The line count is only known after layout, which is why this runs in the
                        // layout listener.
                        int lc = h.content.getLineCount();
                        if (lc == 1) {
                            h.content.setGravity(Gravity.CENTER);
                        } else {
                            // The resource is formatted with a literal "%s" so the placeholder's
                            // position can be found. Replacing it with the spannable summary keeps
                            // the link span that a formatted string would lose.
                            String f = SelectCommendTemplateFragment.this.getString(R.string.two_chinese_space, "%s");
                            int i = f.indexOf("%s");
                            SpannableStringBuilder ssb = new SpannableStringBuilder(f);
                            ssb.replace(i, i + 2, summary);
                            h.content.setText(ssb);
                            h.content.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        }
                    }
                });
            } else {
                holder.content.setText("");
            }
            // The category is stored per bind, so a recycled row carries its current item.
            holder.content.setTag(R.id.tag_obj, t);
            holder.titleView.setText(StringUtils.nullToEmpty(title));
            holder.timeView.setText(StringUtils.nullToEmpty(time));
            String logoUrl = null;
            if (t != null) {
                logoUrl = t.getLogo();
            }
            // A null logo URL is still passed on when the category is missing.
            ImageDisplayUtils.displayImage(holder.cover, ServerUrls.resolveFileUrl(logoUrl), ImageDisplayUtils.commendOptions);
            return convertView;
        }

        /** 点击事件监听器 */
        private View.OnClickListener clickListener;

        public void setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        /** 链接点击监听器 */
        private ClickableTextSpan.OnSpanClickListener spanClickListener;

        public void setSpanClickListener(ClickableTextSpan.OnSpanClickListener spanClickListener) {
            this.spanClickListener = spanClickListener;
        }

        /**
         * One summary shared by all rows, built once in showCategories.
         */
        private CharSequence summary;

        public void setSummary(CharSequence summary) {
            this.summary = summary;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTime(String time) {
            this.time = time;
        }

        private String title;

        private String time;

        public void setSelectedId(long selectedId) {
            this.selectedId = selectedId;
        }

        private class ViewHolder {
            public ScaleFixedImageView cover;
            public TextView content;
            public TextView titleView;
            public TextView timeView;
            public CheckBox checkBox;
        }
    }
}
