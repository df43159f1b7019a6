/*
 * Lets the user build a list of keyword tags. It starts from a JSON string array passed in the
 * "text" argument and returns the edited list as JSON under the same extra when the right title
 * button is tapped. One paged tag request with an empty keyword fills a cloud of tags in
 * allTagView, and typing in addEdit issues keyword searches whose pages fill the list below it. A
 * tag can come from tapping the cloud, tapping a search result, or committing typed text with the
 * Done key or a tap on the root view. Every route goes through addTag, which keeps selectedTags,
 * the chip views in addTagView and addedKeywords in step; removeTag undoes all three and clears
 * the matching cloud highlight.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.MediaListResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.ui.view.keywordview.FlowLayout;
import cn.soldalix.groups.ui.view.keywordview.KeywordItem;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.SimpleTextWatcher;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import retrofit2.Call;

@FragmentName(value = "AddModelEssayKeyWordFragment")
public class AddModelEssayKeyWordFragment extends BaseResponseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener, MGSwipeRefreshListView.OnRefreshListener {
    //已添加的标签列表
    private ArrayList<KeywordItem> selectedTags;
    //自定义标签列表
    private List<String> addedKeywords;
    //添加的标签
    private FlowLayout addTagView;
    //输入框
    private EditText addEdit;
    //搜索结果列表
    private ArrayList<String> resultList;
    private TagAdapter adapter;
    private MessageManager service;
    //搜索结果列表
    private MGSwipeRefreshListView listView;
    private View rootView;
    /**
     * In-flight search request. Each new search or cleared query cancels it first, and
     * onDestroyView cancels and drops it.
     */
    private Call<MediaListResp> call;
    /**
     * Next-page token from the last search response. An empty string asks for the first page, and
     * clearSuggestions resets it to null.
     */
    private String pageToken;
    /**
     * Keyword of the last search, reused by onLoadMore so further pages stay on the same query.
     */
    private String currentKeyword;

    //全部标签
    private FlowLayout allTagView;
    /**
     * Deduplicated tag texts in the order their chips were added to allTagView. Position i here is
     * child i of allTagView, which addTag and removeTag rely on when they highlight cloud entries.
     */
    private List<String> suggestions;
    //标签滚动区域
    private ScrollView scrollView;
    /**
     * Height cap in pixels for the tag scroll area. It stays 0 until addTag first sees the root
     * view grow, and is fixed from then on.
     */
    private int maxHeight;
    /**
     * Root view height measured when the first chip is added.
     */
    private int baseHeight;
    /**
     * How far the root view has grown since baseHeight was taken.
     */
    private int heightDelta;
    /**
     * Set once maxHeight has been derived, so the cap is computed only once.
     */
    private boolean limitApplied;

    /**
     * Linear search of selectedTags by exact text. It returns the position, which equals the
     * chip's child index in addTagView, or -1 when no chip has that text.
     */
    private int indexOfTag(String tagContent) {
        int N = selectedTags.size();
        for (int i = 0; i < N; i++) {
            if (tagContent.equals(selectedTags.get(i).text)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 处理搜索的结果
     */
    @Override
    protected void handleResponse(Response response) {
        // Responses can arrive after the fragment is detached, when its views may be gone, so they
        // are dropped.
        if (!isAdded()) {
            return;
        }

        Request requestInfo = response.getRequestInfo();
        // Both the full tag load and keyword searches go through getEssayTagListPaged. The request
        // id decides whether the data feeds the search list (1069) or the tag cloud (1067).
        switch (requestInfo.getRequestId()) {
            case 1069:
                MediaListResp resp = (MediaListResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    listView.setVisibility(View.VISIBLE);
                    List<String> list = resp.getList();
                    if (list != null && !list.isEmpty()) {
                        // The token is replaced only when the server gives one, so a missing next
                        // page leaves the old token in place.
                        if (resp.getNextPage() != null) {
                            pageToken = String.valueOf(resp.getNextPage());
                        }
                        listView.finishRefresh();
                        // Fewer than 20 items is treated as the last page: load-more is turned off
                        // and the footer shows its end state.
                        if (list.size() < 20) {
                            listView.setCanLoadMore(false);
                            listView.setNoMore(null);
                        } else {
                            listView.setCanLoadMore(true);
                        }
                        if (resultList == null) {
                            resultList = new ArrayList<>();
                        }
                        // Page 0 is a fresh query, so earlier results are replaced rather than
                        // appended; later pages extend the list.
                        if (requestInfo.getPage() == 0) {
                            resultList.clear();
                        }
                        resultList.addAll(list);
                        adapter = getAdapter();
                        adapter.setItems(resultList);
                        listView.setAdapter(adapter);
                    } else {
                        // An empty page hides the load-more footer. An empty first page also clears
                        // the results of the previous keyword.
                        if (requestInfo.getPage() == 0 && resultList != null) {
                            resultList.clear();
                            getAdapter().notifyDataSetChanged();
                        }
                        listView.setNoMore("");
                        listView.setLoadMoreVisible(false);
                    }
                }

                break;
            case 1067: {
                MediaListResp resp2 = (MediaListResp) response.getData();
                if (resp2 != null && resp2.getCode() == 1) {
                    suggestions = resp2.getList();
                    if (suggestions != null && !suggestions.isEmpty()) {
                        //去除空标签
                        suggestions.remove("");
                        //去除相同的标签
                        HashSet<Object> set = new HashSet<>();
                        // The HashSet drops repeats while mGroups keeps first-seen order, e.g. [a,
                        // b, a, c] becomes [a, b, c]. The list is then refilled in place, so
                        // suggestions stays the same object.
                        List<String> mGroups = new ArrayList<>();
                        for (Object str : suggestions) {
                            if (set.add(str))
                                mGroups.add((String) str);
                        }
                        suggestions.clear();
                        suggestions.addAll(mGroups);
                        // showSuggestions appends one cloud chip per entry, so positions in
                        // suggestions and allTagView children line up.
                        showSuggestions();
                    }
                }
            }
            break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_model_essay_key_word_view, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Either order of arrival works out. If suggestions already exist, addTag highlights
        // matching cloud chips; otherwise showSuggestions later highlights entries already in
        // addedKeywords.
        loadTags();
        // Posted to run on a later pass of the UI thread, so rootView has been measured by the
        // time addTag reads its height.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                if (addedKeywords != null && !addedKeywords.isEmpty()) {
                    // Passing true with index -1 marks each restored tag as not tied to a cloud
                    // position, so removeTag later finds its cloud chip by text.
                    for (int i = 0, N = addedKeywords.size(); i < N; i++) {
                        // Saved tags are matched to suggestions by text, since saved order need
                        // not match suggestion order.
                        if (!StringUtils.isEmpty(addedKeywords.get(i)))
                            addTag(addedKeywords.get(i), true, -1);
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh(MGSwipeRefreshListView view) {
        //do nothing
    }

    @Override
    public void onLoadMore(MGSwipeRefreshListView view) {
        // Continues the last query from the stored page token.
        searchKeyword(currentKeyword, pageToken);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
            case R.id.title_right_img_btn:
                // Serializes addedKeywords, which holds each text once in the order its tag was
                // added; the caller gets it back as the "text" extra.
                String result = new Gson().toJson(addedKeywords);
                if (!StringUtils.isEmpty(result)) {
                    Intent intent = new Intent();
                    intent.putExtra("text", result);
                    setResultAndFinish(intent);
                }
                break;
            case R.id.root_view:
                if (addTagView != null) {
                    // Tapping outside first clears the armed state (the "  X" suffix) of any chip,
                    // then commits typed text.
                    int count = addTagView.getChildCount();
                    if (count > 0) {
                        for (int i = 0; i < count; i++) {
                            View child = addTagView.getChildAt(i);
                            if (child != null && child.isSelected()) {
                                deselectAllTags();
                            }
                        }
                    }
                }

                //处理手动输入文字的情况
                String addText = addEdit.getEditableText().toString().trim();
                // Typed text becomes a tag only if no chip has the same text, and the field is
                // cleared either way.
                if (addText.length() > 0) {
                    int pos = indexOfTag(addText);
                    if (pos < 0) {
                        addTag(addText, true, -1);
                    }
                    addEdit.setText("");
                }
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        // Arguments must be present. A non-empty "text" is parsed as a JSON array of strings;
        // otherwise addedKeywords stays null until the first tag is added.
        String text = data.getString("text");
        if (!StringUtils.isEmpty(text)) {
            addedKeywords = new Gson().fromJson(text, new TypeToken<List<String>>() {
            }.getType());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // All tag and result state is dropped with the view, and any running search is cancelled
        // so no response arrives for it.
        if (selectedTags != null) {
            selectedTags.clear();
            selectedTags = null;
        }
        if (call != null) {
            call.cancel();
            call = null;
        }
        if (addedKeywords != null) {
            addedKeywords.clear();
            addedKeywords = null;
        }
        if (resultList != null) {
            resultList.clear();
            resultList = null;
        }
        pageToken = null;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only the Done action is consumed; other actions return false so the editor's default
        // handling still runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            String addText = addEdit.getEditableText().toString().trim();
            if (addText.length() > 0) {
                int pos = indexOfTag(addText);
                if (pos < 0) {
                    addTag(addText, true, -1);
                }
                addEdit.setText("");
            }
            handled = true;
        }
        return handled;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A picked result is added as a typed-style tag, not tied to a cloud position. Clearing
        // the field then fires the text watcher, which hides the result list.
        String item = (String) parent.getItemAtPosition(position);
        if (!StringUtils.isEmpty(item)) {
            addTag(item, true, -1);
            addEdit.setText("");
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.publish_model_essay_key_word);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        if (selectedTags == null) {
            selectedTags = new ArrayList<>();
        }
        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);//标签滚动区域
        rootView = view.findViewById(R.id.root_view);
        rootView.setOnClickListener(this);
        allTagView = (FlowLayout) view.findViewById(R.id.all_tag_view);//全部标签区域
        addTagView = (FlowLayout) view.findViewById(R.id.add_tag_view);
        addEdit = (EditText) view.findViewById(R.id.add_edit);
        // Limits input to 20 units, where non-ASCII characters count double, so about 10 CJK
        // characters fit.
        addEdit.setFilters(new InputFilter[]{new CharLimitFilter(20)});
        addEdit.setOnEditorActionListener(this);
        addEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit either starts a first-page search for the trimmed text or, when the
                // text is blank, cancels and hides the results.
                String text = editable.toString().trim();
                if (text.trim().length() < 1) {
                    clearSuggestions();
                } else {
                    suggest(text);
                }
            }
        });
        listView = (MGSwipeRefreshListView) view.findViewById(R.id.pull_list);
        listView.setOnItemClickListener(this);
        // Pull-to-refresh is off and load-more starts disabled; handleResponse enables load-more
        // once a full page arrives.
        listView.setCanRefresh(false);
        listView.setCanLoadMore(false);
        listView.setNoMore("");
        listView.setLoadMoreVisible(false);
        listView.setOnRefreshListener(this);
        if (listView.getFooterLoadingView() != null) {
            UIAction.setBackgroundKeepPadding(listView.getFooterLoadingView(),
                    R.drawable.bg_pref_item_drak_divider);
        }
        if (resultList == null) {
            resultList = new ArrayList<>();
        }
        adapter = getAdapter();
        adapter.setItems(resultList);
        listView.setAdapter(adapter);
        if (resultList.isEmpty()) {
            listView.setVisibility(View.GONE);
        }
        Activity activity = getActivity();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * 搜索
     *
     * @param keyword   关键词
     * @param pageToken 分页标志
     */
    private void searchKeyword(String keyword, String pageToken) {
        // The service is looked up lazily on the first search.
        if (service == null) {
            service = MessageManager.getInstance(getActivity().getApplicationContext());
        }
        // Only the newest search may deliver results, so the earlier call is cancelled.
        if (call != null) {
            call.cancel();
        }
        currentKeyword = keyword;
        initHandler();
        call = service.getEssayTagListPaged(getUserId(), keyword, pageToken,
                new WeakRefResponseListener(this));
    }

    /**
     * 添加标签
     *
     * @param temporary 是否临时新建
     */
    private boolean addTag(String text, boolean temporary, final int _index) {
        // An existing chip is never duplicated. When the call comes from the cloud (_index >= 0),
        // the chip is relinked to that cloud position by clearing its flag and storing the index.
        // The method returns true on every path, and the cloud click handler uses that as the
        // chip's new selected state.
        final int pos = indexOfTag(text);
        if (pos >= 0) {
            KeywordItem oldTag = selectedTags.get(pos);
            if (_index >= 0) {
                oldTag.selected = false;
                oldTag.index = _index;
            }
            return true;
        }
        // The new chip goes at the end, so its position in selectedTags equals its child index in
        // addTagView, which removeTag relies on.
        final int index = selectedTags.size();
        final KeywordItem tag = new KeywordItem();
        tag.text = text;
        // The item's selected flag records how the tag was made: true for typed, saved or
        // search-picked text, false for a cloud pick with a known index. removeTag uses it to
        // choose how to clear the cloud highlight.
        tag.selected = temporary;
        tag.index = _index;
        selectedTags.add(tag);
        // A typed tag that matches cloud entries by text lights up every matching cloud chip.
        if (temporary && suggestions != null && !suggestions.isEmpty()) {
            for (int i = 0; i < suggestions.size(); i++) {
                if (StringUtils.nullSafeEquals(suggestions.get(i), text)) {
                    allTagView.getChildAt(i).setSelected(true);
                }
            }
        }
        if (addedKeywords == null) {
            addedKeywords = new ArrayList<>();
        }
        // addedKeywords is the returned result and holds each text once.
        if (!addedKeywords.contains(text)) {
            addedKeywords.add(text);
        }
        final TextView tagView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.key_word_tag_add_item, addTagView, false);
        tag.textView = tagView;
        tagView.setText(text);
        // The first tap arms the chip by selecting it and adding an "  X" suffix, after disarming
        // the others; a second tap removes it.
        tagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tagView.isSelected()) {
                    removeTag(text);
                } else {
                    deselectAllTags();
                    tagView.setText(tagView.getText() + "  X");
                    tagView.setSelected(true);
                }
            }
        });
        addTagView.addView(tagView, index);
        // The cap is derived once from the root's growth. For example, with baseHeight 600 and a
        // measured 660 after a later chip, heightDelta is 60 and maxHeight becomes 600 + 2 × 60 =
        // 720.
        if (maxHeight <= 0) {
            // baseHeight is taken only when the first chip (index 0) is added.
            if (index == 0) {
                baseHeight = rootView.getMeasuredHeight();
            }
            heightDelta = rootView.getMeasuredHeight() - baseHeight;
            if (!limitApplied && heightDelta > 0) {
                maxHeight = baseHeight + heightDelta * 2;
                limitApplied = true;
            }
        }
        adjustScrollHeight(rootView.getMeasuredHeight());
        return true;
    }

    /**
     * Below the cap, or before a cap exists, the scroll area wraps its content. At or above the
     * cap, its height is pinned to maxHeight and it scrolls to the bottom after layout, so the
     * newest chip stays visible.
     */
    private void adjustScrollHeight(int newHeight) {
        if (scrollView != null) {
            if (maxHeight == 0 || newHeight < maxHeight) {
                LinearLayout.LayoutParams slp =
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                scrollView.setLayoutParams(slp);
            } else {
                LinearLayout.LayoutParams slp =
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, maxHeight);
                scrollView.setLayoutParams(slp);
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                });
            }
        }
    }

    /**
     * 加载适配器
     */
    private TagAdapter getAdapter() {
        if (adapter == null) {
            adapter = new TagAdapter(getActivity());
        }
        return adapter;
    }

    /**
     * Finds the chip by text and removes it from addTagView, selectedTags and addedKeywords at the
     * same index. It then clears the cloud highlight: by stored index for cloud-picked tags, or by
     * scanning suggestions for equal text otherwise. The loop stops at the first match, which is
     * the only one because addTag never adds a text twice.
     */
    private void removeTag(String text) {
        final int N = selectedTags.size();
        for (int i = 0; i < N; i++) {
            KeywordItem tag = selectedTags.get(i);
            if (text.equals(tag.text)) {
                addTagView.removeViewAt(i);
                selectedTags.remove(i);
                addedKeywords.remove(text);
                if (!tag.selected) {
                    // The null check covers an index with no cloud chip, such as -1 for which
                    // getChildAt returns null.
                    if (suggestions != null && !suggestions.isEmpty() && allTagView != null && allTagView.getChildAt(tag.index) != null) {
                        allTagView.getChildAt(tag.index).setSelected(false);
                    }
                } else {
                    if (suggestions != null && !suggestions.isEmpty()) {
                        for (int j = 0; j < suggestions.size(); j++) {
                            if (StringUtils.nullSafeEquals(suggestions.get(j), tag.text)) {
                                allTagView.getChildAt(j).setSelected(false);
                            }
                        }
                    }
                }
                // Re-checks the cap, so the scroll area unpins once the measured root height drops
                // below maxHeight.
                adjustScrollHeight(rootView.getMeasuredHeight());
                break;
            }
        }
    }

    /**
     * 提示关键词
     */
    private void suggest(String subString) {
        // Cancels the running search, then starts over from the first page for the new text.
        if (call != null) {
            call.cancel();
        }
        searchKeyword(subString, "");
    }

    //获取全部标签
    private void loadTags() {
        // Uses an empty keyword and an empty page token. Unlike searchKeyword, this call is not
        // stored in call, so changing or clearing the query does not cancel it.
        initHandler();
        MessageManager.getInstance(getActivity().getApplicationContext())
                .getEssayTagListPaged(getUserId(), "", "", new WeakRefResponseListener(this));
    }

    /**
     * Builds one cloud chip per suggestion, pre-selecting texts already in addedKeywords so
     * restored tags show as chosen.
     */
    private void showSuggestions() {
        if (suggestions != null && !suggestions.isEmpty()) {
            for (int i = 0; i < suggestions.size(); i++) {
                final TextView tagView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.key_word_tag_item_view, allTagView, false);
                tagView.setText(suggestions.get(i));
                if (addedKeywords != null && !addedKeywords.isEmpty() && addedKeywords.contains(suggestions.get(i))) {
                    tagView.setSelected(true);
                }
                final int index = i;
                tagView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tap flips the chip's state first. A chip that is now selected adds a
                        // tag linked to index; one that is now cleared removes the tag with that
                        // text. deselectAllTags only disarms the added chips, not the cloud.
                        tagView.setSelected(!tagView.isSelected());
                        deselectAllTags();
                        if (tagView.isSelected()) {
                            boolean selected = addTag(suggestions.get(index), false, index);
                            tagView.setSelected(selected);
                        } else {
                            removeTag(suggestions.get(index));
                        }
                    }
                });
                allTagView.addView(tagView);
            }
        }
    }

    /**
     * Disarms every added chip by clearing its selection and restoring its text without the "  X"
     * suffix.
     */
    private void deselectAllTags() {
        for (KeywordItem tag : selectedTags) {
            tag.textView.setSelected(false);
            tag.textView.setText(tag.text);
        }
    }

    /**
     * Resets search state when the query is blank: drops the page token, cancels the search,
     * empties the results and hides the list.
     */
    private void clearSuggestions() {
        pageToken = null;
        if (call != null) {
            call.cancel();
        }
        listView.finishRefresh();
        listView.setCanLoadMore(false);
        if (resultList != null) {
            resultList.clear();
        }
        adapter = getAdapter();
        adapter.setItems(resultList);
        adapter.notifyDataSetChanged();
        listView.setVisibility(View.GONE);
    }

    private class TagAdapter extends GenericListAdapter<String> {

        public TagAdapter(Context context) {
            super(context);
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {
            // View-holder reuse: the row layout is inflated only for a new view, and its holder is
            // kept in the view's tag.
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getInflater().inflate(R.layout.pref_item, parent, false);
                holder.itemView = convertView.findViewById(R.id.item);
                holder.keyText = (TextView) convertView.findViewById(R.id.key);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String keyword = getItem(position);
            // A null item is shown as empty text.
            holder.keyText.setText(StringUtils.nullToEmpty(keyword));
            UIAction.setBackgroundKeepPadding(holder.itemView,
                    R.drawable.bg_pref_item_drak_divider);
            return convertView;
        }

        class ViewHolder {
            TextView keyText;
            View itemView;
        }
    }

    /**
     * Counts characters below 128 as one unit and all others as two, keeping the existing text
     * plus the new input within maxLength units.
     */
    private class CharLimitFilter implements InputFilter {
        private int maxLength;

        private int asciiLimit = 128;

        public CharLimitFilter(int maxLength) {
            this.maxLength = maxLength;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            int destTotalLength = 0;
            int dStart = 0;
            // Sums the units of the existing text, stopping as soon as the total passes maxLength.
            for (dStart = 0; destTotalLength <= maxLength && dStart < dest.length();) {
                char c = dest.charAt(dStart++);
                if (c < asciiLimit) {
                    destTotalLength++;
                } else {
                    destTotalLength += 2;
                }
            }
            //If the original length is greater than maxLength, do not preserve
            if (destTotalLength > maxLength) {
                return dest.subSequence(0, dStart - 1);
            }

            int inputReserved = 0;
            // Takes characters from the new input until the total passes the limit; inputReserved
            // counts the characters taken.
            for (int i = 0; destTotalLength <= maxLength && i < source.length();) {
                char c = source.charAt(i++);
                if (c < asciiLimit) {
                    destTotalLength++;
                } else {
                    destTotalLength += 2;
                }
                inputReserved++;
            }
            // The last character taken is the one that pushed the total over, so it is dropped and
            // a toast shows the limit halved, i.e. counted in two-unit characters. Example:
            // existing "abc" (3 units) plus ten CJK characters. Nine are taken, reaching 21, one
            // is dropped, and eight are inserted for a total of 19.
            if (destTotalLength > maxLength) {
                showShortToast(getString(R.string.input_limit_tip, maxLength / 2));
                inputReserved--;
            }
            return source.subSequence(0, inputReserved);
        }
    }
}
