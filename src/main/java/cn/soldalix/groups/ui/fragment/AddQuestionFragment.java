/*
 * Lets the user create or edit one questionnaire question: a QuestionMediaView header holds the
 * question body, and the list below holds its answer options through OptionMediaAdapter. onCreate
 * parses any existing question from the "text" argument, onViewCreated builds the header, an
 * optional delete footer and the adapter, and onActivityCreated fills the options list that later
 * callbacks edit. Option editors and media pickers report back through onActivityResult, which
 * updates the shared options list and asks the handler to add a blank row once the last row has
 * content. submit keeps the options that have content, turns their picked files into Media entries
 * and returns the question JSON as the "text" extra.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.loader.MediaStoreHelper;
import cn.soldalix.groups.logic.model.Image;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.OptionMediaAdapter;
import cn.soldalix.groups.ui.view.OptionMediaView;
import cn.soldalix.groups.ui.view.QuestionMediaView;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 问题编辑
 */
@FragmentName("AddQuestionFragment")
public class AddQuestionFragment extends PlainListFragment implements OptionMediaAdapter.ContentChangeListener,
        OptionMediaAdapter.OptionClickListener, BackPressHandler {

    /**
     * Exit confirmation built by onBackPressed; onDestroyView dismisses it and drops the
     * reference.
     */
    private CustomDialog dialog;
    /**
     * Option last tapped in onItemClick; the request-17 result either removes it from options or
     * overwrites its content and medias.
     */
    private QuestionInfo.QuestionOption selectedOption;
    private List<QuestionInfo.QuestionOption> options;
    private CustomDialog deleteDialog;
    /**
     * Extra key read from the request-17 result; its value is parsed with Integer.valueOf, so it
     * must hold digits whenever that parse runs.
     */
    private static String positionKey = "postion";
    /**
     * Raw ListView position from onItemClick, with the header row counted, so with the single
     * header the first option row is 1.
     */
    private int position;
    private OptionMediaView optionMediaView;
    private QuestionMediaView questionMediaView;
    private boolean appending = false;
    /**
     * Option of the row whose media button was last used, taken from the view tag in
     * onOptionClick; the 257 and 258 result branches write picked media into it without a null
     * check.
     */
    private QuestionInfo.QuestionOption pendingOption;
    private OptionMediaAdapter optionAdapter;
    private static String typeKey = "type";
    /**
     * "1" or "2" picks the single or multi choice title in onViewCreated; submit copies it into
     * the returned question.
     */
    private String questionType;
    /**
     * Parsed in onCreate from the "text" argument; null means a new question, which gets two blank
     * options and no delete footer.
     */
    private QuestionInfo.QuestionItem questionInfo;

    /**
     * Message 1 is sent after a row receives media; it keeps a blank row at the end so the user
     * can always add one more option.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean ret = false;
            switch (msg.what) {
                case 1:
                    List<QuestionInfo.QuestionOption> items = getOptionAdapter().getItems();
                    // An empty list is reported as handled with no change.
                    if (items.isEmpty()) {
                        ret = true;
                        break;
                    }
                    QuestionInfo.QuestionOption option = items.get(items.size() - 1);
                    // A blank row is added only when the last row has content, so repeated
                    // messages never stack blanks: with rows [A, B] both filled, one message gives
                    // [A, B, blank] and the next changes nothing.
                    if (hasContent(option)) {
                        QuestionInfo.QuestionOption lastOption = new QuestionInfo.QuestionOption();
                        items.add(lastOption);
                        getOptionAdapter().setItems(items);
                        getOptionAdapter().notifyDataSetChanged();
                        ret = true;
                    }
                    break;
            }
            return ret;
        }
    });

    /**
     * Turns each option's stored Media entries back into the Image and MediaItem lists the adapter
     * shows: "photo" entries become Images keyed by file id, "file" and "video" entries become
     * MediaItems with name and local size, and other types are skipped.
     */
    private void fillMediaLists(List<QuestionInfo.QuestionOption> options) {
        for (QuestionInfo.QuestionOption option : options) {
            ArrayList<Image> images = new ArrayList<>();
            List<Media> medias = option.getMedias();
            ArrayList<MediaStoreHelper.MediaItem> items = new ArrayList<>();
            if (medias != null) {
                for (Media media : medias) {
                    String type = media.getType();
                    if ("photo".equals(type)) {
                        Image image = new Image();
                        image.setLocalUri(media.getFileId());
                        images.add(image);
                    } else if ("file".equals(type) || "video".equals(type)) {
                        MediaStoreHelper.MediaItem item = new MediaStoreHelper.MediaItem();
                        item.setKey(media.getFileId());
                        item.setDisplayName(media.getFileName());
                        item.setSize(media.getLocalFileSize());
                        items.add(item);
                    }

                }
            }
            // Lists are set only when non-empty, so an option with no matching media keeps
            // whatever lists it already had.
            if (!items.isEmpty()) {
                option.setFileInfos(items);
            }
            if (!images.isEmpty()) {
                option.setImages(images);
            }
        }
    }

    /**
     * True when any one of text, file items, images or media is present; used both for trimming
     * options on submit and for deciding when to add a blank row.
     */
    private boolean hasContent(QuestionInfo.QuestionOption option) {
        return !StringUtils.isEmpty(option.getContent())
                || (option.getFileInfos() != null && !option.getFileInfos().isEmpty())
                || (option.getImages() != null && !option.getImages().isEmpty())
                || (option.getMedias() != null && !option.getMedias().isEmpty());
    }

    /**
     * Prepares options for output: all Image lists are dropped, and each picked file that still
     * exists on disk is appended to the option's media list as a Media entry.
     */
    private void packMedia(List<QuestionInfo.QuestionOption> options) {
        // Images are cleared on every option, including those without files, so photos survive
        // only as entries already in medias.
        for (QuestionInfo.QuestionOption option : options) {
            // 清空图片
            option.setImages((ArrayList<Image>) null);
        }

        for (QuestionInfo.QuestionOption option : options) {
            // A null media list is replaced by an empty one, so every packed option carries a
            // non-null medias list.
            List<Media> medias = option.getMedias();
            if (medias == null) {
                medias = new ArrayList<>();
                option.setMedias(medias);
            }
            ArrayList<MediaStoreHelper.MediaItem> items = option.getFileInfos();
            if (items != null && !items.isEmpty()) {
                for (MediaStoreHelper.MediaItem item : items) {
                    String path = item.getPath();
                    // Items with no path, or whose file no longer exists, are skipped without
                    // notice.
                    if (!StringUtils.isEmpty(path)) {
                        File file = new File(path);
                        if (file.exists()) {
                            Media media = new Media();
                            // type 1 is a video, everything else is sent as a file
                            if (item.getType() == 1) {
                                media.setType("video");
                            } else {
                                media.setType("file");
                            }
                            media.setFileId(file.getPath());
                            media.setFileName(file.getName());
                            // Size is the byte length written as a decimal string, so a 2048-byte
                            // file gives "2048".
                            media.setSize(String.valueOf(file.length()));
                            media.setStatus("1");
                            medias.add(media);
                        }
                    }

                }
                // After this the option's files exist only in medias, so packing the same option
                // again adds nothing more.
                items.clear();
                option.setFileInfos((ArrayList<MediaStoreHelper.MediaItem>) null);
            }
        }
    }

    /**
     * Created on first use and wired to this fragment as option-click and content-change listener
     * plus the row handler; it needs an attached activity.
     */
    private OptionMediaAdapter getOptionAdapter() {
        if (optionAdapter == null) {
            optionAdapter = new OptionMediaAdapter(getActivity());
            optionAdapter.setFragment2(this);
            optionAdapter.setOptionClickListener(this);
            optionAdapter.setContentChangeListener(this);
            optionAdapter.setHandler(handler);
        }
        return optionAdapter;
    }

    /**
     * True when the question header holds anything, which is what makes back press ask before
     * leaving.
     */
    private boolean validateMedia() {

        return questionMediaView.hasContent();
    }

    /**
     * An option counts toward the minimum of two when it has text, images, MediaItems or media.
     * Blank rows are dropped from the result.
     */
    private void submit() {
        // With no question from the header, submit does nothing and shows no message.
        QuestionInfo.QuestionItem question = questionMediaView.getQuestion();
        if (question != null) {
            question.setQuestionType(questionType);
            String subjectInfo;
            if (options != null && !options.isEmpty()) {
                List<QuestionInfo.QuestionOption> effectiveOptions = new ArrayList<>();
                for (QuestionInfo.QuestionOption option : options) {
                    if (hasContent(option)) {
                        effectiveOptions.add(option);
                    }
                }
                // Example: rows [text A, blank, image-only B] give two effective options and the
                // question is returned; [text A, blank, blank] give one and only the tip toast
                // appears.
                if (effectiveOptions.size() >= 2) {
                    // Only the kept options are packed; blank rows are left out of the result.
                    packMedia(effectiveOptions);
                    question.setOptions(effectiveOptions);
                    subjectInfo = question.toJson();
                    // The keyboard is hidden before the activity finishes and hands the JSON back
                    // to its caller.
                    KeyboardUtils.hideSoftInput(getActivity(), getView());
                    Intent intent = new Intent();
                    intent.putExtra("text", subjectInfo);
                    setResultAndFinish(intent);
                } else {
                    showLongToastRes(R.string.questionnaire_options_min_tip);
                }
            } else {
                showLongToastRes(R.string.questionnaire_options_min_tip);
            }
        }
    }

    @Override
    public void onOptionClick(OptionMediaView optionMediaView, int optionId, Object tag) {
        // The tag argument, not the first parameter, is used as the view; its option is read from
        // the tag stored under the option layout id.
        this.optionMediaView = (OptionMediaView) tag;
        pendingOption = (QuestionInfo.QuestionOption) this.optionMediaView.getTag(R.layout.question_option_media);
    }

    @Override
    public void onContentChanged(OptionMediaView optionMediaView, String text) {
        // When the reporting row's option is in the list and holds both images and medias, all its
        // images and every "photo" media are removed, while other media stay.
        QuestionInfo.QuestionOption option = (QuestionInfo.QuestionOption) optionMediaView.getTag(R.layout.question_option_media);
        if (options.contains(option)) {
            ArrayList<Image> images = option.getImages();
            List<Media> medias = option.getMedias();
            if (images != null && medias != null) {
                images.clear();
                Iterator<Media> iterator = medias.iterator();
                while (iterator.hasNext()) {
                    Media media = iterator.next();
                    if (StringUtils.nullSafeEquals(media.getType(), "photo")) {
                        iterator.remove();
                    }
                }
            }
        }
        // The adapter is refreshed even when the option was not found in the list.
        getOptionAdapter().setItems(options);
        getOptionAdapter().notifyDataSetChanged();
    }

    /**
     * Adds two empty options to the current list, creating it if null, so a new question starts
     * with two rows to fill.
     */
    protected void addBlankOptions() {
        // 填充内容
        if (this.options == null) {
            options = new ArrayList<>();

        }
        for (int i = 0; i < 2; i++) {
            QuestionInfo.QuestionOption option = new QuestionInfo.QuestionOption();
            options.add(option);
        }
        OptionMediaAdapter optionMediaAdapter = getOptionAdapter();
        optionMediaAdapter.setItems(options);
        optionMediaAdapter.notifyDataSetChanged();
    }

    /**
     * Returns true and shows the exit dialog only when the header has content; false lets the host
     * handle back as usual.
     */
    @Override
    public boolean onBackPressed() {
        boolean handled = false;
        if (validateMedia()) {
            dialog = UIAction.createExitDialog(getActivity(), this);
            dialog.show();
            handled = true;
        }
        return handled;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A new question, or a parsed one without options, gets blank rows; otherwise the parsed
        // options become the shared list.
        if (questionInfo == null) {
            addBlankOptions();
        } else {
            List<QuestionInfo.QuestionOption> options = questionInfo.getOptions();
            if (options != null && !options.isEmpty()) {
                this.options = options;
                int size = this.options.size();
                // This loop only runs for a single parsed option. It stops once size exceeds 2,
                // which pads one option up to three, one more than addBlankOptions creates.
                if (size < 2) {
                    while (true) {
                        if (size > 2) {
                            break;
                        }
                        QuestionInfo.QuestionOption option = new QuestionInfo.QuestionOption();
                        this.options.add(option);
                        size++;
                    }
                }
                // Rebuilds image and file lists from the parsed media so existing attachments
                // appear in their rows.
                fillMediaLists(options);
                OptionMediaAdapter optionMediaAdapter = getOptionAdapter();
                optionMediaAdapter.setItems(this.options);
                optionMediaAdapter.notifyDataSetChanged();
            } else {
                addBlankOptions();
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the fragment is detached are ignored.
        if (!isAdded()) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Results for codes 261 and 262 belong to the question header view and are
                // forwarded only when data is present.
                case 261:
                case 262:
                    if (data != null && questionMediaView != null) {
                        questionMediaView.onActivityResult(requestCode, resultCode, data);
                    }
                    break;
                case 17: // 所有选项列表
                    if (data != null) {
                        boolean isDeleted = data.getBooleanExtra("IS_DELETED", false);
                        // A delete result removes the tapped option and clears the selection so it
                        // cannot be used again.
                        if (isDeleted && selectedOption != null && options != null && !options.isEmpty()) {
                            options.remove(selectedOption);
                            selectedOption = null;
                            OptionMediaAdapter optionMediaAdapter = getOptionAdapter();
                            optionMediaAdapter.setItems(options);
                            optionMediaAdapter.notifyDataSetChanged();
                        } else {
                            String text = data.getStringExtra("text");
                            String postion = data.getStringExtra(positionKey);
                            // Both extras empty means no edit was made and nothing changes.
                            if (StringUtils.isEmpty(text) && StringUtils.isEmpty(postion)) {
                                break;
                            }
                            int optionId = Integer.valueOf(postion);
                            QuestionInfo.QuestionOption option = QuestionInfo.QuestionOption.parse(text);
                            if (option != null) {
                                if (this.options == null) {
                                    this.options = new ArrayList<>();
                                }
                                // flag becomes true when any option already has this row's
                                // position and the same content as the selected option.
                                String posi = String.valueOf(position);
                                boolean flag = false;
                                for (QuestionInfo.QuestionOption op : this.options) {
                                    flag = StringUtils.isSameOrEqual(op.getPosition(), posi) && StringUtils.nullSafeEquals(op.getContent(), selectedOption.getContent()) || flag;
                                }
                                // When the returned position is 2 or more and no such option
                                // exists, a blank option tagged with the tapped position is
                                // appended first.
                                if (optionId >= 2 && !flag) {
                                    QuestionInfo.QuestionOption lastOption = new QuestionInfo.QuestionOption();
                                    this.options.add(lastOption);
                                    lastOption.setPosition(String.valueOf(position));
                                }
                                if (appending) {
                                    this.options.add(option);
                                } else {
                                    // Editing copies content and medias into the selected object,
                                    // so it keeps its place in the list; with no selection the
                                    // parsed option is appended.
                                    if (selectedOption != null) {
                                        selectedOption.setContent(option.getContent());
                                        selectedOption.setMedias(option.getMedias());
                                    } else {
                                        this.options.add(option);
                                    }
                                }
                                OptionMediaAdapter optionMediaAdapter = getOptionAdapter();
                                optionMediaAdapter.setItems(this.options);
                                optionMediaAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Media picked for one option row: the row view processes the result, then its
                // media list replaces the pending option's, and images are rebuilt from its
                // "photo" entries.
                case 257:
                    if (data != null && optionMediaView != null) {
                        optionMediaView.onActivityResult(requestCode, resultCode, data);
                        QuestionInfo.QuestionOption item = optionMediaView.getOption();
                        // The option's existing image list is reused and cleared rather than
                        // replaced, so its object stays the same.
                        ArrayList<Image> images = pendingOption.getImages();
                        if (images == null) {
                            images = new ArrayList<>();
                        }
                        // Nothing is written if the pending option is no longer in the list, for
                        // example after it was deleted.
                        if (options.contains(pendingOption)) {
                            List<Media> medias = item.getMedias();
                            pendingOption.setMedias(medias);
                            images.clear();
                            for (Media media : medias) {
                                if ("photo".equals(media.getType())) {
                                    Image image = new Image();
                                    image.setLocalUri(media.getFileId());
                                    images.add(image);
                                }

                            }
                            pendingOption.setImages(images);
                            getOptionAdapter().setItems(options);
                            getOptionAdapter().notifyDataSetChanged();

                            // The row may now have content, so the handler is asked to add a
                            // trailing blank row.
                            handler.sendEmptyMessage(1);
                        }

                    }

                    break;
                // File picks arrive as a MediaItemList in the "text" extra and are stored on the
                // pending option as file items, which submit later turns into Media through
                // packMedia.
                case 258:
                    if (optionMediaView != null) {
                        optionMediaView.onActivityResult(requestCode, resultCode, data);
                        if (data != null) {
                            String text = data.getStringExtra("text");
                            if (!StringUtils.isEmpty(text)) {
                                MediaStoreHelper.MediaItemList mediaItemList = MediaStoreHelper.MediaItemList.parse(text);
                                if (mediaItemList != null) {
                                    pendingOption.setFileInfos(mediaItemList.getItems());
                                    getOptionAdapter().setItems(options);
                                    getOptionAdapter().notifyDataSetChanged();

                                    handler.sendEmptyMessage(1);
                                }
                            }
                        }
                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }

        } else {
            // Cancelled or failed results go to the parent class whatever their request code.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Left title button leaves through the activity's back handling, right title button submits,
     * and the footer button asks to delete the question.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            KeyboardUtils.hideSoftInput(getActivity(), getView());
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            submit();
        } else if (id == R.id.add_option) {
            // The add_option button is the footer shown only when editing; the dialog is built
            // once and reused.
            if (deleteDialog == null) {
                deleteDialog = UIAction.createMgDialog((Context) getActivity());
                deleteDialog.setMessageStringRes(R.string.del_question_confirm_title);
                deleteDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming returns only the IS_DELETED flag, the same extra the
                        // request-17 branch reads for deletions.
                        Intent intent = new Intent();
                        intent.putExtra("IS_DELETED", true);
                        setResultAndFinish(intent);
                    }
                });
                deleteDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
            }
            deleteDialog.show();
        }
    }

    /**
     * Reads the question type, any existing question JSON and the soft input mode from the
     * arguments; arguments must be non-null.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        questionType = arg.getString(typeKey);
        if (arg.containsKey("text")) {
            String subjectInfo = arg.getString("text");
            if (StringUtils.isEmpty(subjectInfo)) {
                // An empty "text" argument returns here, so the soft input mode below is not
                // applied in that case.
                return;
            }
            questionInfo = QuestionInfo.QuestionItem.parse(subjectInfo);
        }
        // 处理键盘弹出类型
        int softInputMode = arg.getInt("na_sim");
        getActivity().getWindow().setSoftInputMode(softInputMode);
    }

    /**
     * Dialogs are dismissed so they do not outlive the view, and the handler reference is cleared.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
        if (deleteDialog != null) {
            if (deleteDialog.isShowing()) {
                deleteDialog.dismiss();
            }
            deleteDialog = null;
        }
        if (handler != null) {
            handler = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long id) {

        // Taps on the header row give a negative index and are ignored.
        if (parent instanceof ListView) {
            int index = i - ((ListView) parent).getHeaderViewsCount();
            if (index < 0) {
                return;
            }
        }

        // The raw position is used because getItemAtPosition counts header rows too.
        QuestionInfo.QuestionOption option = (QuestionInfo.QuestionOption) parent.getItemAtPosition(i);
        if (option != null) {
            position = i;
            String tile = getString(R.string.answer_options_hint_fmt, position);
            // appending is reset so the edit result updates the selected option instead of adding
            // a new one.
            appending = false;
            selectedOption = option;
            // The option editor gets the option JSON, a title numbered with the raw position and
            // the current row count, which is also sent as the "size" extra.
            Intent intent = NormalActivity.buildDeleteListIntent(getActivity(), selectedOption.toJson(), true, tile, getOptionAdapter().getCount());
            intent.putExtra("size", getOptionAdapter().getCount());
            startActivityForResult(intent, 17);
        }
    }

    /**
     * Builds the title, the question header with a bottom spacer, the delete footer when editing,
     * and finally sets the adapter.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if ("1".equals(questionType)) {
            UIAction.setFragmentTitleRes(this, R.string.questionnaire_single);
        } else if ("2".equals(questionType)) {
            UIAction.setFragmentTitleRes(this, R.string.questionnaire_multi);
        }
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        //塞题目单元
        View header = inflater.inflate(R.layout.questionnaire_media_view, listView, false);
        questionMediaView = (QuestionMediaView) header.findViewById(R.id.medias_view);
        questionMediaView.setMessageType(typeKey);
        // Spacer with the content background, placed below the take_image view at a fixed
        // dimension height.
        View deman = new View(getActivity());
        deman.setBackgroundResource(R.drawable.bg_content);

        int h = getResources().getDimensionPixelSize(R.dimen.praxis_value_bottom);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
        params.addRule(RelativeLayout.BELOW, R.id.take_image);

        deman.setLayoutParams(params);
        questionMediaView.addView(deman);

        EditText editText = questionMediaView.getEditView();
        if (editText != null) {
            editText.requestFocus();
        }
        int padding = (int) getResources().getDimension(R.dimen.list_padding_left);
        questionMediaView.setPadding(0, 0, 0, padding);
        // questionInfo may be null here, which binds an empty question for a new entry.
        questionMediaView.bindQuestion(this, questionInfo);
        // The header is not selectable, so taps on it do not go through onItemClick with an
        // option.
        listView.addHeaderView(header, listView, false);

        //编辑的时候塞删除按钮
        if (questionInfo != null) {
            View football = inflater.inflate(R.layout.questionnaire_footer, listView, false);
            Button btn = (Button) football.findViewById(R.id.add_option);
            btn.setOnClickListener(this);
            // The footer's add_option button is relabelled as a delete button; onClick treats it
            // as delete.
            btn.setText(R.string.delete_subject);
            listView.addFooterView(football, listView, false);
        }

        // The adapter is set after the header and footer are added, which older ListView versions
        // require.
        listView.setAdapter(getOptionAdapter());
    }
}
