/*
 * Feeds a RecyclerView with a list of Message objects, optionally framed by one header view and
 * one footer view in the first and last adapter positions. getItemViewType sorts positions into
 * message rows, header and footer. onCreateViewHolder inflates itemLayout only for message rows
 * and wraps the supplied header and footer views directly. onBindViewHolder maps the adapter
 * position back to a message index and fills the row according to the message type. Question
 * messages ("1047") are parsed from their extension into a Question, and media messages ("1100",
 * "1101") are drawn from their first Media entry.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.Praxis;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.ui.view.ScaleFixedImageView;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.ItemTouchCallback;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.Collections;
import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchCallback.DragListener {

    protected Context context;
    protected LayoutInflater inflater;
    /**
     * Created on the first question title that needs it, then reused for every later row.
     */
    protected ContentImageGetter imageGetter;
    protected View headerView;
    protected List<Message> messages;
    protected String source;
    protected View.OnClickListener itemClickListener;
    protected View footerView;
    protected boolean showDelete;

    /**
     * When false, each bound message holder is marked as not recyclable.
     */
    protected boolean recyclable;
    protected boolean iconClickable;

    protected int itemLayout = R.layout.vc_message_design_list_item;


    /**
     * Adapter position of the highlighted row; -1 leaves the selection state of rows untouched.
     */
    protected int selectedPosition = -1;

    /**
     * When set, a question is read from the first entry of a Praxis JSON payload, and the setting
     * button stays hidden.
     */
    protected boolean legacyMode;
    private View.OnClickListener settingClickListener;

    public MessageAdapter(Context context, String source, boolean legacyMode) {
        this(context, source, legacyMode, null);
    }

    /**
     * settingClickListener is attached to the setting button of each message row when its holder
     * is created.
     */
    public MessageAdapter(Context context, String source, boolean legacyMode, @Nullable View.OnClickListener settingClickListener) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.source = source;
        this.legacyMode = legacyMode;
        this.settingClickListener = settingClickListener;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public static class MessageViewHolder extends RecyclerView.ViewHolder {

        ScaleFixedImageView icon;
        TextView name;
        ImageView deleteButton;
        ImageView settingButton;
        TextView title;
        TextView itemType;

        MessageViewHolder(View itemView, int viewType) {
            this(itemView, viewType, null);
        }

        MessageViewHolder(View itemView, int viewType, @Nullable View.OnClickListener settingClickListener) {
            super(itemView);
            // Header and footer holders (types 1 and 2) look up no child views, so all their
            // fields stay null.
            if (viewType == 0) {
                icon = (ScaleFixedImageView) itemView.findViewById(R.id.icon);
                // Multiplying 9 by 1.0f forces float math and gives 0.5625; plain integer 9 / 16
                // would give 0.
                icon.setHeightScale(9 * 1.0f / 16);
                title = (TextView) itemView.findViewById(R.id.title);
                deleteButton = (ImageView) itemView.findViewById(R.id.delete);
                name = (TextView) itemView.findViewById(R.id.name);
                itemType = (TextView) itemView.findViewById(R.id.item_type);
                settingButton = (ImageView) itemView.findViewById(R.id.setting);
                if (settingButton != null) {
                    settingButton.setOnClickListener(settingClickListener);
                }
            }
        }
    }

    /**
     * Counts messages only, leaving out the header and footer.
     */
    public int getDataCount() {
        return hasMessages() ? messages.size() : 0;
    }

    @Override
    public int getItemCount() {
        // Example: three messages plus a header and a footer give 5 positions.
        int ret = messages != null ? messages.size() : 0;
        if (headerView != null) {
            ret++;
        }
        if (footerView != null) {
            ret++;
        }
        return ret;
    }

    @Override
    public int getItemViewType(int position) {
        // With a header and a footer around three messages, position 0 is type 1, position 4 is
        // type 2, and positions 1 to 3 are message rows.
        if (position == 0 && headerView != null) {
            return 1;
        } else if (position == getItemCount() - 1 && footerView != null) {
            return 2;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        if (holder instanceof MessageViewHolder) {
            MessageViewHolder viewHolder = (MessageViewHolder) holder;
            if (!recyclable) {
                viewHolder.setIsRecyclable(false);
            }

            final int type = getItemViewType(i);
            if (type == 2) {
                // The footer's optional divider shows only when there is at least one message.
                View divider = viewHolder.itemView.findViewById(R.id.divider);
                if (divider != null) {
                    divider.setVisibility(messages != null && !messages.isEmpty() ? View.VISIBLE : View.GONE);
                }
            }
            if (type == 0) {
                if (selectedPosition > -1) {
                    viewHolder.itemView.setSelected(i == selectedPosition);
                }
                // The row view is tagged with the adapter position, which still counts the header,
                // and below with the message itself.
                viewHolder.itemView.setTag(R.id.tag_position, i);
                // One is subtracted for the header, so adapter position 1 reads message 0.
                int position = i;
                if (headerView != null) {
                    position -= 1;
                }
                Message m = messages.get(position);
                viewHolder.itemView.setTag(R.id.tag_obj, m);
                final String messageType = m.getType();

                if (viewHolder.deleteButton != null) {
                    // The delete button shares itemClickListener and carries the message as its
                    // tag, so the listener can tell which message was pressed; its visibility
                    // follows showDelete.
                    if (itemClickListener != null) {
                        viewHolder.deleteButton.setOnClickListener(itemClickListener);
                        viewHolder.deleteButton.setTag(m);
                    }
                    viewHolder.deleteButton.setVisibility(showDelete ? View.VISIBLE : View.GONE);
                }

                if (iconClickable && viewHolder.icon != null && itemClickListener != null) {
                    viewHolder.icon.setOnClickListener(itemClickListener);
                    // Unlike the row's tag, the icon's position tag is the message index, without
                    // the header offset.
                    viewHolder.icon.setTag(R.id.tag_position, position);
                    viewHolder.icon.setTag(R.id.tag_obj, m);
                }

                if (viewHolder.settingButton != null) {
                    // The setting button appears only for question messages outside legacy mode.
                    viewHolder.settingButton.setVisibility("1047".equals(messageType) && !legacyMode ? View.VISIBLE : View.GONE);
                    viewHolder.settingButton.setTag(m);
                }

                if ("1047".equals(messageType)) {
                    String extensionType = m.getExtensionType();
                    Question question;
                    // In legacy mode, a missing Praxis or an empty question list ends binding
                    // early, before the icon, title or name is set.
                    if (legacyMode) {
                        Praxis praxis = Praxis.fromJson16(extensionType);
                        if (praxis == null) {
                            return;
                        }
                        List<Question> questions = praxis.getQuestions();
                        if (questions == null || questions.isEmpty()) {
                            return;
                        }
                        question = questions.get(0);
                    } else {
                        question = Question.parse(extensionType);
                    }
                    if (question != null) {
                        if (viewHolder.name != null) {
                            String qType = question.getType();

                            // These question type codes label the row with the praxis tab title
                            // and "17" with the sort text; any other code leaves the name text as
                            // it was.
                            if ("6".equals(qType) || "7".equals(qType) ||
                                    "8".equals(qType) || "9".equals(qType) ||
                                    "12".equals(qType) || "14".equals(qType) || "16".equals(qType)) {
                                viewHolder.name.setText(R.string.praxis_tab_title);

                            } else if ("17".equals(qType)) { //分类
                                viewHolder.name.setText(R.string.questionnaire_text_sort);
                            }
                        }

                        // Question rows use the praxis icon and a blank type label.
                        viewHolder.icon.setImageResource(R.drawable.vc_praxis_color);
                        viewHolder.itemType.setText("");
                        String title = question.getTitle();
                        // Image tags in the title HTML resolve through ContentImageGetter and so
                        // render as transparent placeholders.
                        if (imageGetter == null) {
                            imageGetter = new ContentImageGetter(context);
                        }
                        viewHolder.title.setText(!StringUtils.isEmpty(title) ? Html.fromHtml(title, imageGetter, null) : "");
                    }
                } else if ("1100".equals(messageType) || "1101".equals(messageType)) {
                    // The title is cleared, and only the first media entry drives the icon, the
                    // name and the type label.
                    viewHolder.title.setText("");
                    List<Media> media = m.getMedias();
                    if (media != null && !media.isEmpty()) {
                        Media file = media.get(0);
                        String t = null;
                        String thumb = null;
                        String fileName = null;
                        if (file != null) {
                            t = file.getType();
                            if ("photo".equals(t)) {//如果是图片
                                // A photo without a file id takes its thumbnail address from the
                                // extension field; otherwise a thumbnail URL is built from the
                                // file id.
                                if (StringUtils.isEmpty(file.getFileId())) {
                                    thumb = file.getExtension();
                                } else {
                                    thumb = ServerUrls.toThumbUrl(file.getFileId());
                                }

                                ImageDisplayUtils.displayCover(viewHolder.icon, thumb, null);
                                if (viewHolder.name != null) {
                                    // The name is the file name without its extension, and null
                                    // becomes empty both before and after stripping.
                                    fileName = Utility.stripFileExtension(StringUtils.nullToEmpty(file.getFileName()));
                                    fileName = StringUtils.nullToEmpty(fileName);
                                    viewHolder.name.setText(fileName);
                                }
                                viewHolder.itemType.setText("");
                            } else if ("url".equals(t)) {
                                viewHolder.icon.setImageResource(R.drawable.vc_url_color);
                                viewHolder.itemType.setText(R.string.url_title);
                                if (viewHolder.name != null) {
                                    // For a link, the file id field supplies the displayed name.
                                    fileName = StringUtils.nullToEmpty(file.getFileId());
                                    viewHolder.name.setText(fileName);
                                }
                            } else if ("audio".equals(t)) {
                                viewHolder.icon.setImageResource(R.color.bg_course_aac);
                                String extension = file.getExtension();
                                // The extension is upper-cased as the type label, so "mp3" shows
                                // "MP3"; audio rows keep the full file name, extension included.
                                viewHolder.itemType.setText(extension != null ? extension.toUpperCase() : "");

                                if (viewHolder.name != null) {
                                    fileName = file.getFileName();
                                    viewHolder.name.setText(fileName);
                                }
                            } else {  //文档、视频
                                String extension = file.getExtension();

                                viewHolder.itemType.setText(extension != null ? extension.toUpperCase() : "");
                                // The extension picks the icon colour: docx, doc, html, xls and
                                // xlsx give bg_course_other; MOV and pdf give bg_course_ppt; any
                                // other gives bg_course_doc.
                                if (StringUtils.isSameIgnoreCase(extension, "docx") || StringUtils.isSameIgnoreCase(extension, "doc")
                                        || StringUtils.isSameIgnoreCase(extension, "html") || StringUtils.isSameIgnoreCase(extension, "xls")
                                        || StringUtils.isSameIgnoreCase(extension, "xlsx")) {
                                    viewHolder.icon.setImageResource(R.color.bg_course_other);
                                } else if (StringUtils.isSameIgnoreCase(extension, "MOV") || StringUtils.isSameIgnoreCase(extension, "pdf")) {
                                    viewHolder.icon.setImageResource(R.color.bg_course_ppt);
                                } else {
                                    viewHolder.icon.setImageResource(R.color.bg_course_doc);
                                }

                                if (viewHolder.name != null) {
                                    fileName = Utility.stripFileExtension(StringUtils.nullToEmpty(file.getFileName()));
                                    fileName = StringUtils.nullToEmpty(fileName);
                                    viewHolder.name.setText(fileName);
                                }

                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Header and footer are used as they are, so the view objects passed to the setters appear
        // in the list.
        if (viewType == 1) {
            return new MessageViewHolder(headerView, viewType);
        } else if (viewType == 2) {
            return new MessageViewHolder(footerView, viewType);
        } else {
            View v = inflater.inflate(itemLayout, viewGroup, false);
            // The click listener is attached when the view is created, so setItemClickListener
            // must be called before rows are first created for it to reach them.
            v.setOnClickListener(itemClickListener);
            return new MessageViewHolder(v, viewType, settingClickListener);
        }
    }

    @Override
    public void onDragMove(RecyclerView recyclerView, RecyclerView.ViewHolder srcItem, RecyclerView.ViewHolder dstItem, int srcPosition, int dstPosition) {
        if (srcPosition > 1 || dstPosition > 0) {
            int s;
            int t;
            // Adapter positions include the header, so both positions are shifted down by one to
            // index messages; the list order changes first and the move is then animated.
            if (headerView != null) {
                s = srcPosition - 1;
                t = dstPosition - 1;
            } else {
                s = srcPosition;
                t = dstPosition;
            }
            // Swaps entries in the held list, which must therefore be mutable.
            Collections.swap(messages, s, t);
            notifyItemMoved(srcPosition, dstPosition);
        }
    }

    @Override
    public void onClearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

    }

    public void setItemClickListener(View.OnClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    /**
     * Setting or clearing the header changes getItemCount and every message position, but sends no
     * change notice.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    /**
     * Keeps the caller's list; drag moves reorder that same list.
     */
    public void setMessages(List<Message> messages) {
        this.messages = messages;
    }

    public void setRecyclable(boolean recyclable) {
        this.recyclable = recyclable;
    }

    public void setItemLayout(int itemLayout) {
        this.itemLayout = itemLayout;
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
    }

    public void setIconClickable(boolean iconClickable) {
        this.iconClickable = iconClickable;
    }

    public boolean hasMessages() {
        return Utility.isNotEmpty(messages);
    }

    protected class ContentImageGetter implements Html.ImageGetter {
        protected Context context;

        ContentImageGetter(Context context) {
            this.context = context;
        }

        /**
         * Every image source maps to the same transparent drawable, so no image is loaded.
         */
        @Override
        public Drawable getDrawable(String s) {
            return context.getResources().getDrawable(R.drawable.transparent);
        }
    }

    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
    }
}
