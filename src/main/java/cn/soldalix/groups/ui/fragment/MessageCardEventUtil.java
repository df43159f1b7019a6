/*
 * Static helpers that turn a tap on a message card into the matching screen: an image viewer, a
 * location map, a student image page, a pen-data viewer, a group page, a search, a details page or
 * a category popup. The choice is driven mainly by the numeric type string on the Message2. Most
 * methods build an Intent from the Context and start it through the parent Fragment. Several paths
 * share helpers: showLocations backs the location types, and parsePathPair pulls two values out of
 * the message content. loadCategory and showCategoryDialog serve the category cards. No state is
 * held here; loadCategory caches its parse result on the message itself.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.Location;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.DataRecord;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.ViewLocations;
import cn.soldalix.groups.ui.view.AtMentionSpans;
import cn.soldalix.groups.ui.view.ImagesView;
import cn.soldalix.groups.utils.common.CourseTypeUtils;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.hardware.pen.DisplayVPenMsgDataFragment;
import cn.soldalix.architecture.encourage.EncourageListFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息卡片点击事件处理工具类
 */
public class MessageCardEventUtil {
    /**
     * Returns the category already on the message, or else parses it from the extension type
     * string and stores it back with setCategory, so later calls skip the parse. Returns null when
     * neither is present.
     */
    public static CategoryResp.Category loadCategory(Message2 msg) {
        CategoryResp.Category category = msg.getCategory();
        if (category == null) {
            String content = msg.getExtensionType();
            if (!StringUtils.isEmpty(content)) {
                category = CategoryResp.Category.fromJson(content);
                msg.setCategory(category);
            }
        }
        return category;
    }

    /**
     * Opens the pen viewer for the image at position, which must be a "photo" record. That photo's
     * desc JSON supplies name and userId, and the pen file is the attachment of type "file" with
     * ex "pen" and a remote URI whose desc JSON carries the same userId. If any step fails,
     * nothing is opened.
     */
    private static void previewPenPhoto(Context context, Message2 msg, int position) {
        ArrayList<ContentQueries.AttachmentRecord> images = msg.getImages();
        ArrayList<ContentQueries.AttachmentRecord> attachment = msg.getAttachments();
        ContentQueries.AttachmentRecord record = null;
        if (images != null && images.size() > position) {
            record = images.get(position);
        }
        // A position past the end of the image list, or a null image list, leaves record null and
        // ends here.
        if(record == null || !"photo".equals(record.getType())) {
            return;
        }
        String json = record.getDesc();
        if (StringUtils.isEmpty(json)) {
            return;
        }
        JSONObject object;
        try {
            object = new JSONObject(json);
        } catch (JSONException e) {
            return;
        }
        String name = object.optString("name");
        String userId = object.optString("userId");
        // Both keys must be present in the photo's JSON; optString gives an empty string for a
        // missing key, which fails this check.
        if (StringUtils.isEmpty(name) || StringUtils.isEmpty(userId) || !Utility.isNotEmpty(attachment)) {
            return;
        }

        // Only the first attachment that passes the filter and has a matching owner is opened.
        for (ContentQueries.AttachmentRecord attachment1 : attachment) {
            if(attachment1 == null || !"file".equals(attachment1.getType()) || StringUtils.isEmpty(attachment1.getRUri())
                    || !"pen".equals(attachment1.getEx())) {
                continue;
            }
            String attJson = attachment1.getDesc();
            // Unlike the filters above, an empty or unparseable desc on a pen file ends the whole
            // search instead of moving to the next attachment.
            if (StringUtils.isEmpty(attJson)) {
                return;
            }
            JSONObject att;
            try {
                att = new JSONObject(attJson);
            } catch (JSONException e) {
                return;
            }
            String stuId = att.optString("userId");
            // Pairs the pen file with the photo by owner id, so one message can hold pen files for
            // several students.
            if(!CourseTypeUtils.isEqual(stuId, userId)) {
                continue;
            }

            // 打开pen
            String baseUrl = attachment1.getRUri();
            // images is non-null here because record came from it; the viewer gets the tapped
            // index and the total image count.
            DisplayVPenMsgDataFragment.launch(context, String.valueOf(attachment1.getAId()), name, userId, baseUrl, position, images.size());
            return;
        }
    }

    /**
     * Handles a tap on the image block as a whole, with index 0 as the default start. Some
     * branches return after opening their own screen. The others fall through to the plain image
     * viewer at the end.
     */
    public static void openImages(Fragment parent, Context context, Message2 msg,
                                  ImagesView imagesView, View v) {
        if (msg == null) {
            return;
        }
        String type = msg.getType();
        // Location-carrying types open the map first. If no position has usable coordinates,
        // showLocations returns false and the tap falls through to the image viewer.
        if ("1033".equals(type) || "1082".equals(type) ||
                "1083".equals(type) || "1198".equals(type) || "123701".equals(type) ||
                "1120".equals(type) || "1098".equals(type)) {
            if (showLocations(parent, context, msg)) {
                return;
            }
        } else if ("1071".equals(type)) {
            // Only the second value, the student id, is used here; it stays null when the content
            // has no parsable mention.
            String[] temp = parsePathPair(msg);
            String stuPid = temp != null ? temp[1] : null;

            ArrayList<ContentQueries.AttachmentRecord> images = msg.getImages();
            // The student image screen starts from the first image's attachment id. With no
            // images, or an empty id, the image viewer is used instead.
            if (Utility.isNotEmpty(images)) {
                ContentQueries.AttachmentRecord first = images.get(0);
                String fMsgId = first.getAId();
                if (!StringUtils.isEmpty(fMsgId)) {
                    parent.startActivity(NormalActivity.newStudentImageIntent(context, msg.getMsgId(), stuPid, fMsgId));
                    return;
                }
            }

        } else if ("120903".equals(type)) {
            // 不做特殊处理，直接显示大图
        } else if ("1278".equals(type)) {
            // Returns even when previewPenPhoto finds nothing to open, so type 1278 never reaches
            // the image viewer.
            previewPenPhoto(context, msg, 0);
            return;
        }

        // 显示大图
        Intent intent = ViewImages.createImageByMsgIntent(context, msg.getMsgId(), 0);
        ViewImages.setFromMessage(intent, true);
        parent.startActivity(intent);
    }

    /**
     * Handles a tap on one cell of the image grid. position is the cell index and, for most types,
     * is passed on as the image index.
     */
    public static void openImageAt(Fragment parent, Context context, Message2 msg,
                                   ImagesView imagesView, AdapterView<?> parentView, View view, int position) {
        if (msg == null) {
            return;
        }

        String type = msg.getType();

        // This list also includes 1119, which openImages does not treat as a location type.
        if ("1033".equals(type) || "1082".equals(type) || "1083".equals(type) ||
                "1120".equals(type) || "1119".equals(type) || "1098".equals(type) || "1198".equals(type)
        || "123701".equals(type)) {
            // On these cards cell 0 is the location cell. If the map cannot open, the tap goes to
            // the image viewer at index 0.
            if (position == 0) {
                if (showLocations(parent, context, msg)) {
                    return;
                }
            } else {
                // Later cells are images shifted by one, so tapped cell 3 opens image index 2.
                position = position - 1;
            }

        } else if ("1071".equals(type)) {
            String[] temp = parsePathPair(msg);
            String fileMsgId;

            ArrayList<ContentQueries.AttachmentRecord> attachments = msg.getImages();
            ContentQueries.AttachmentRecord attachment = null;
            if (attachments != null && attachments.size() > position) {
                attachment = attachments.get(position);
            }
            // A tap on a cell that is not a photo record does nothing for this type.
            if(attachment == null || !"photo".equals(attachment.getType())) {
                return;
            }
            fileMsgId = attachment.getAId();
            String stuPid = temp != null ? temp[1] : null;
            Object opV = view.getTag(R.id.tag_item_view_type);
            // A cell tagged with view type 1 clears the file id, so the student image screen opens
            // without a chosen image.
            if (opV instanceof Integer && ((int) opV) == 1) {
                fileMsgId = null;
            }
            parent.startActivity(NormalActivity.newStudentImageIntent(context, msg.getMsgId(), stuPid, fileMsgId));
            return;
        } else if ("1005".equals(type) || "1264".equals(type)) {
            CategoryResp.Category category = MessageCardEventUtil.loadCategory(msg);
            List<CategoryResp.Category> datas = null;
            if (category != null) {
                datas = category.getDatas();
                // A category with no sub-entries stands for itself as a one-item list.
                if (Utility.isEmpty(datas)) {
                    datas = new ArrayList<CategoryResp.Category>();
                    datas.add(category);
                }
            }
            if (Utility.isNotEmpty(datas)) {
                ArrayList<ContentQueries.AttachmentRecord> attachments = msg.getImages();

                // Cells from index 8 on open the full list, passing the whole category as JSON,
                // before any attachment lookup.
                if (position >= 8) {
                    parent.startActivity(EncourageListFragment.newIntent(context, GsonUtil.getGson().toJson(category)));
                    return;
                }

                if (Utility.isEmpty(attachments)) {
                    return;
                }

                ContentQueries.AttachmentRecord attachment = attachments.get(position);
                if (attachment == null) {
                    return;
                }

                // Category cells follow the shown images in the grid, so their index into datas is
                // position minus the shown image count. For example, with 3 shown images, cell 5
                // maps to datas index 2.
                ArrayList<ContentQueries.AttachmentRecord> showingImages = msg.getShowingImages();

                if ("category".equals(attachment.getType())) {
                    showCategoryDialog(datas.get(position - (showingImages == null ? 0 : showingImages.size())), context);
                    return;
                }
            }
        } else if ("1278".equals(type)) {
            previewPenPhoto(context, msg, position);
            return;
        }

        // 显示大图
        Intent intent = ViewImages.createImageByMsgIntent(context, msg.getMsgId(), position);
        ViewImages.setFromMessage(intent, true);
        ViewImages.putShowIndexBar(intent, true);
        parent.startActivity(intent);
    }

    /**
     * Opens the group page of the first client listed in the parsed message JSON. It does nothing
     * when there are no clients or that client has no group id.
     */
    public static void openGroupInfo(Fragment parent, Context context, Message2 msg, String sign) {
        if (msg == null) {
            return;
        }
        DataRecord dr = msg.getMsgJsonObject();
        if (dr == null) {
            return;
        }
        List<GroupInfo> clients = dr.getClients();
        if (clients != null && !clients.isEmpty()) {
            GroupInfo info = clients.get(0);
            if (info != null && !StringUtils.isEmpty(info.getGroupId())) {
                parent.startActivity(NormalActivity.newGroupInfoIntent(context,
                        String.valueOf(info.getId()),
                        info.getGroupId(), info.getName(), sign));
            }
        }
    }

    /**
     * 搜索消息类型
     *
     * @param parent    参数Fragment
     * @param context   参数上下文
     * @param msg       消息
     * @param groupId   群组ID
     * @param groupNo   班级Id
     * @param groupName 班级名称
     * @param sign      sign
     */
    public static void searchMessages(Fragment parent, Context context, Message2 msg,
                                      String groupId, String groupNo, String groupName, String sign) {
        if (msg == null) {
            return;
        }
        String type = msg.getType();

        // For 1033 the tap opens the first listed client's group page and does no search; groupNo
        // is passed where openGroupInfo passes sign.
        if ("1033".equals(type)) {
            String json = msg.getMsgJson();
            if (!StringUtils.isEmpty(json)) {
                DataRecord dr = DataRecord.parse(json);
                if (dr == null) {
                    return;
                }
                List<GroupInfo> clients = dr.getClients();
                if (clients != null && !clients.isEmpty()) {
                    GroupInfo info = clients.get(0);
                    if (info != null) {
                        parent.startActivity(NormalActivity.newGroupInfoIntent(
                                parent.getActivity(), String.valueOf(info.getId()),
                                info.getGroupId(), info.getName(), groupNo));
                    }
                }

            }


        } else {

            // Other types search for messages in the same category, keyed by the message's
            // category id and name.
            String id = msg.getCategoryId();
            String name = msg.getCategoryName();
            // 搜索同类消息
            if ("1002".equals(type)) {
                // For 1002 the remark JSON, when it parses, overrides both id and name with its
                // appraise info.
                String temp = msg.getRemark();
                if (!StringUtils.isEmpty(temp)) {
                    Message.AppraiseInfo info = Message.AppraiseInfo.fromJsonString(temp);
                    if (info != null) {
                        id = String.valueOf(info.getCategoryId());
                        name = info.getCategoryName();
                    }
                }
            }
            // With no category id there is nothing to search on, so the tap is ignored.
            if (!StringUtils.isEmpty(id)) {
                SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(groupId,
                        groupNo, sign, groupName, name, id);
                options.setSearchMode(5);
                parent.startActivity(SearchMessage.createIntentWithOptions(context, options));
            }
        }
    }

    /**
     * 搜索同类消息
     *
     * @param parent    参数Fragment
     * @param context   参数上下文
     * @param type      type
     * @param msg       消息
     * @param groupId   群组ID
     * @param sign      sign
     * @param groupName 班级名称
     * @param title     标题
     */
    public static void searchMessagesByKeyword(Fragment parent, Context context, String type, Message2 msg,
                                               String groupId, String sign, String groupName, String title) {
        // type is used as the search keyword, not as a message type; the card's own type becomes
        // the type filter.
        if (msg == null || StringUtils.isEmpty(type)) {
            return;
        }
        String gType = msg.getType();
        SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(groupId, sign,
                title, groupName);
        options.setMessageType(gType);
        // The same text is both matched and highlighted in the results.
        options.setKeyword(type);
        options.setHighlightKeyword(type);
        options.setSearchMode(5);
        parent.startActivity(SearchMessage.createIntentWithOptions(context, options));
    }

    /**
     * Shows a popup with a category's parent name, name, logo and value, using the "dialog" style.
     * The close button dismisses it and a tap outside cancels it.
     */
    public static void showCategoryDialog(CategoryResp.Category category, Context context) {
        final Dialog dialog = new Dialog(context, R.style.dialog);
        LinearLayout root = new LinearLayout(context);
        // Inflating against root without attaching keeps the item's layout params; it is then
        // added to root by hand.
        View view = LayoutInflater.from(context).inflate(R.layout.encourage_item_popup, root, false);
        root.addView(view);

        TextView parentTextView = ((TextView) view.findViewById(R.id.name));
        parentTextView.setText(StringUtils.nullToEmpty(category.getParentName()));

        TextView nameTextView = (TextView) view.findViewById(R.id.parent_name);
        nameTextView.setText(StringUtils.nullToEmpty(category.getName()));

        ImageView imageView = (ImageView) view.findViewById(R.id.icon_encourage);
        ImageDisplayUtils.displayEvaluation(imageView, category.getLogo());

        TextView tv = (TextView) view.findViewById(R.id.value);
        String value = category.getValue();
        // Values longer than one character lose their last character, so "+12" shows as "+1". A
        // one-character or null value is shown as is, with null as empty.
        if (value != null && value.length() > 1) {
            String v = value.substring(0, value.length() - 1);
            tv.setText(v);
        } else {
            tv.setText(StringUtils.nullToEmpty(value));
        }
        View bgValue = view.findViewById(R.id.bg_value);

        // A value starting with "+" uses the link color, the current user's color when there is
        // one. Any other value, empty included, gets the warning color and the down background.
        if (!StringUtils.isEmpty(value) && value.startsWith("+")) {
            int color = context.getResources().getColor(R.color.link_text);
            UserInfo u = UserInfo.getInstance();
            if (u != null) {
                color = u.getLinkTextColor(context);
            }
            tv.setTextColor(color);
        } else {
            tv.setTextColor(context.getResources().getColor(R.color.text_warn));
            UIAction.setBackgroundKeepPadding(bgValue, R.drawable.bg_encourage_down_item_square);
        }
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(root);
        dialog.show();
    }

    /**
     * Collects the message's positions with parseable coordinates into Location objects and opens
     * the map with them. It returns true only when the map was started, so callers can fall back
     * to images.
     */
    public static boolean showLocations(Fragment parent, Context context, Message2 msg) {

        ArrayList<Message2.Position2> positions = msg.getPositions();
        if (positions != null && !positions.isEmpty()) {
            ArrayList<Location> list = null;
            // i counts only the positions actually added, so the sign-in and sign-out labels go to
            // the first two valid positions, not the first two in the list.
            int i = 0;
            String msgType = msg.getMsgType();
            for (Message2.Position2 p : positions) {
                String lat = p.getLatitude();
                String lng = p.getLongitude();
                if (!StringUtils.isEmpty(lat) && !StringUtils.isEmpty(lng)) {
                    try {
                        double latitude = Double.parseDouble(lat);
                        double longitude = Double.parseDouble(lng);
                        Location l = new Location();
                        l.setLatitude(latitude);
                        l.setLongitude(longitude);
                        String address = p.getName();

                        // For types 1198 and 123701 a non-empty range text replaces the place name
                        // and no time label is added.
                        if (("1198".equals(msg.getType()) || "123701".equals(msg.getType()))
                                && !StringUtils.isEmpty(p.getRang())) {
                            address = p.getRang();
                        } else {
                            Date date = DateTimeUtil.parseDate(context, p.getTime());
                            // The first valid position is labeled as sign-in and the second as
                            // sign-out, with the formatted time, or an empty time when it can't be
                            // parsed. msgType "1" picks the work-shift wording. Any further
                            // positions keep their plain name.
                            if (i == 0) {
                                if ("1".equals(msgType)) {
                                    address = context.getString(R.string.sign_in_work_with_time_fmt, date != null ? DateTimeUtil.formatDateTime(context, date.getTime()) : "", StringUtils.nullToEmpty(address));
                                } else {
                                    address = context.getString(R.string.sign_in_with_time_fmt, date != null ? DateTimeUtil.formatDateTime(context, date.getTime()) : "", StringUtils.nullToEmpty(address));
                                }
                            } else if (i == 1) {
                                if ("1".equals(msgType)) {
                                    address = context.getString(R.string.sign_out_work_with_time_fmt, date != null ? DateTimeUtil.formatDateTime(context, date.getTime()) : "", StringUtils.nullToEmpty(address));
                                } else {
                                    address = context.getString(R.string.sign_out_with_time_fmt, date != null ? DateTimeUtil.formatDateTime(context, date.getTime()) : "", StringUtils.nullToEmpty(address));
                                }
                            }
                        }
                        l.setAddress(address);
                        if (list == null) {
                            list = new ArrayList<Location>();
                        }
                        list.add(l);
                        i++;
                    } catch (Exception e) {
                        // A bad coordinate string skips only that position; the rest are still
                        // shown.
                        FileLogger.logError("MessageCardEventUtil", "viewPositions parseDouble error, msgId: " + msg.getMsgId(), e);
                    }
                }
            }
            // Having positions but none usable counts as failure, the same as having none.
            if (list == null || list.isEmpty()) {
                return false;
            }
            Intent intent = ViewLocations.createIntent(context, list.toArray(new Location[list.size()]));
            // Passes the message's type, id, title and time along with the map.
            ViewLocations.putMessageArgs(intent, msg.getType(), msg.getMsgId(), msg.getTitle(), msg.getCreateTime());
            parent.startActivity(intent);

            return true;
        }
        return false;
    }

    /**
     * 查看收件人列表
     *
     * @param parent  参数Fragment
     * @param context 参数上下文
     * @param msg     消息
     */
    static void openRecipients(Fragment parent, Context context, Message2 msg) {
        if (msg == null) {
            return;
        }
        // Recipients are the approval entries of type "to"; other entries are dropped, and with
        // none left nothing opens.
        List<Message2.Approval> approvals = msg.getApproval();
        if (Utility.isNotEmpty(approvals)) {
            List<Message2.Approval> datas = null;
            for (Message2.Approval a : approvals) {
                if ("to".equals(a.getType())) {
                    if (datas == null) {
                        datas = new ArrayList<Message2.Approval>();
                    }
                    datas.add(a);
                }
            }
            if (datas == null || datas.isEmpty()) {
                return;
            }
            // This second pass keeps the same "to" entries and puts them into an ArrayList for the
            // intent builder.
            ArrayList<Message2.Approval> recipients = null;
            for (Message2.Approval m : datas) {
                if ("to".equals(m.getType())) {
                    if (recipients == null) {
                        recipients = new ArrayList<Message2.Approval>();
                    }
                    recipients.add(m);
                }
            }
            if (recipients == null || recipients.isEmpty()) {
                return;
            }
            parent.startActivity(NormalActivity.buildDataListIntent(context, recipients, msg.getGroupNumber()));
        }
    }

    /**
     * 查看消息详情
     *
     * @param parent  参数Fragment
     * @param context 参数上下文
     * @param msg     消息
     * @param sign    sign
     */
    public static void openMessageDetail(Fragment parent, Context context, Message2 msg, String sign) {
        if (msg != null) {
            // functions and stuPid both stay null when the content has no parsable mention.
            String[] temp = parsePathPair(msg);
            String functions = null;
            String stuPid = null;
            if (temp != null) {
                functions = temp[0];
                stuPid = temp[1];
            }
            parent.startActivity(SelectGreetingCardFragment.buildIntent(context, msg.getMsgId(),
                    functions, stuPid, "45", sign, msg.getCategoryId(), msg.getExtension()));
        }
    }


    /**
     * Picks two fields out of the first at-mention match in the content. It returns null on empty
     * content, no match, an empty field, or a second value that is not all digits. The first
     * element returned is the text before the digit value and the second is the digit value.
     */
    private static String[] parsePathPair(Message2 msg) {
        String content = msg.getContent();
        if (StringUtils.isEmpty(content)) {
            return null;
        }
        Matcher matcher = AtMentionSpans.AT_PATTERN.matcher(content);
        if (matcher.find()) {
            String s = matcher.group();
            // 第二个和最后一个反斜杠的位置
            int second = s.indexOf('\\', s.indexOf('\\') + 1);
            int last = s.lastIndexOf('\\');
            int i = second;
            // Walks from the second backslash, one backslash at a time, until the one just before
            // the last. For example, with backslashes at 1, 4, 8, 12 and 16, second is 4 and last
            // is 16. i moves 4, 8, 12, giving functions as the text between 4 and 12 and stuPid as
            // the text between 12 and 16.
            while (true) {
                // 找到最后一个反斜杠之前的那个反斜杠
                int next = s.indexOf('\\', i + 1);
                if (next == last) {
                    // i still at second means only three backslashes; i at second + 1 means empty
                    // functions. Either returns null.
                    if (i == second || i == second + 1 || i == last) {
                        return null;
                    }
                    String functions = s.substring(second + 1, i);
                    String stuPid = s.substring(i + 1, last);
                    // The student id must be non-empty and all digits, or the whole pair is
                    // rejected.
                    if (!StringUtils.isEmpty(stuPid) && Utility.isAllDigits(stuPid)) {
                        return new String[]{functions, stuPid};
                    }
                    return null;
                }
                i = next;
            }
        }
        return null;
    }
}
