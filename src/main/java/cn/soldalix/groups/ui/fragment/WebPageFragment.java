/*
 * Hosts a web page in an MGWebView and lets the page drive native screens. The bridge registered
 * as "jsObj" is built with this fragment's handler and ACTION_JS_CALLBACK. The handler's
 * ACTION_JS_CALLBACK branch reads each message object as a CommandData and dispatches on its
 * action to open searches, message viewers, group screens, image picking, payment or password
 * reset. Arguments read in onCreate fix the URL, titles and mode flags; onViewCreated builds the
 * title bar, WebView clients, whiteboard and option bar; onActivityCreated configures WebSettings,
 * adds the bridge and loads the page through loadUrl. Server replies arrive in handleResponse and
 * activity results in onActivityResult, and several of them report back to the page through
 * javascript:wc.jsAction. Fields such as pendingMessage, pendingValue, pendingGroupNumber and
 * payOrderId carry state from a request to its reply, so each must be set before the request is
 * sent.
 */
package cn.soldalix.groups.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.soldalix.architecture.comm.AppConfig;
import cn.soldalix.architecture.appraisal.TeacherAppraisalAnalyzeFragment;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.FileManager;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.PainterManager;
import cn.soldalix.groups.logic.PayManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CommandData;
import cn.soldalix.groups.logic.transport.data.FileResp;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.ReportData;
import cn.soldalix.groups.logic.transport.data.ResetPwdReq;
import cn.soldalix.groups.logic.transport.data.SelectableParam;
import cn.soldalix.groups.logic.transport.data.TransactionResp;
import cn.soldalix.groups.logic.transport.data.WhiteboardMessage;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.SelectImages;
import cn.soldalix.groups.ui.ViewMessage;
import cn.soldalix.groups.ui.ViewOfficalAccountMessage;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.adapter.SummarySwitchAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.MGWebView;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.PublishMessageFooter;
import cn.soldalix.groups.ui.view.VcDoodleView;
import cn.soldalix.groups.ui.view.VcOptionBar;
import cn.soldalix.groups.utils.AttachmentOpener;
import cn.soldalix.groups.utils.BitmapUtils;
import cn.soldalix.groups.utils.BleManager;
import cn.soldalix.groups.utils.CryptoUtils;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FooterCallback;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ScreenUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.timer.Timer;
import cn.soldalix.groups.utils.timer.TimerManager;
import cn.soldalix.hardware.band.AboutBandFragment;

import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implements the switch-adapter, doodle, options-dialog and footer callbacks itself, so one
 * instance is the listener for its switch list, its whiteboard view and every OptionsDialog it
 * creates; onItemSelected tells those dialogs apart by object identity, not by item id.
 */
@FragmentName(value = "WebPageFragment")
public class WebPageFragment extends BaseResponseFragment implements View.OnClickListener,
        SummarySwitchAdapter.OnSwitchSelectListener, VcDoodleView.DrawListener,
        OptionsDialog.OnItemSelectListener, FooterCallback {

    /**
     * Handler message codes. The MSG_ codes are posted by this class itself; the ACTION_ codes are
     * used for the JS bridge, the local broadcast receivers and the pay result receiver.
     * ACTION_JS_CALLBACK is protected and so visible to subclasses.
     */
    private static final int MSG_EXIT = 1;
    private static final int MSG_UPDATE_TITLE = 2;
    private static final int MSG_SET_ORIENTATION = 3;
    private static final int MSG_CAPTURE_SCREEN = 4;
    protected static final int ACTION_JS_CALLBACK = 5;
    private static final int ACTION_VC_PUSH = 7;
    private static final int ACTION_MY_PAY = 8;
    private static final int ACTION_REFRESH_WEB_PAGE = 9;

    /**
     * Request codes for startActivityForResult, matched in onActivityResult. REQUEST_FILE_CHOOSER
     * answers uploadCallback and REQUEST_FILE_CHOOSER_MULTI answers filePathCallback, so each code
     * must stay paired with its callback field.
     */
    private static final int REQUEST_FILE_CHOOSER = 1;
    private static final int REQUEST_FILE_CHOOSER_MULTI = 2;
    private static final int REQUEST_VC_SCREEN = 3;
    private static final int REQUEST_SELECT_IMAGE = 5;
    private static final int REQUEST_SELECT_YEAR = 6;
    private static final int REQUEST_GROW_RECORD = 7;
    private static final int REQUEST_BADGE_FINISH = 8;

    /**
     * Read from "from_vbracelet". When set, onViewCreated hides the more button, registers the
     * sport-data receiver and starts the band connection timer, and onDestroyView cancels that
     * timer by its tag.
     */
    private boolean fromVbracelet;
    /**
     * Read from "from_vs"; the back key then closes the page at once without asking the page, and
     * the back button gets 30 dp of horizontal padding.
     */
    private boolean fromVs;
    /**
     * Read from "parent_id" only when fromVc is set. It names the cache folder of pushed
     * whiteboard files and is sent with every doodle, answer, unanswer and leave notice.
     */
    private String parentId;
    /** 排版选项条 */
    private VcOptionBar optionBar;
    /** 所有划线的内容 */
    private VcDoodleView doodleView;
    /**
     * Set in onCreate from the page title via Utility.hasFlagInLastDigits, only in fromVc mode.
     * When false, the doodle view and most option bar buttons are hidden, and a vertical swipe on
     * the web view schedules a screen capture.
     */
    private boolean fullScreen;
    /** 屏幕宽度 */
    private int screenWidth;
    /** 屏幕高度 */
    private int screenHeight;
    /** 当前画笔的设置 */
    private WhiteboardMessage.Paint paintInfo;
    /**
     * Built lazily by showExitDialog. Item 5 sends the leave notice, resets the stored screen
     * preference and closes the page.
     */
    private OptionsDialog exitDialog;
    /**
     * Parsed from the REQUEST_VC_SCREEN result. onContinueClick sends it, and the answer panel is
     * hidden once the send succeeds.
     */
    private GroupRelationInfo relationInfo;
    /**
     * Shared by registerReceivers and registerSportReceiver. Whichever runs first creates it with
     * its own action filter; the other then sees a non-null receiver and registers nothing for its
     * own action.
     */
    private CommonBroadcastReceiver receiver;
    /**
     * Read from "hide_initial_back". The back button starts hidden, and after each finished page
     * load it is shown only while the web view has history to go back to.
     */
    private boolean hideInitialBack;
    private ImageButton backButton;
    /**
     * Consulted before the closes triggered by MSG_EXIT and by the page's replies to
     * wc.postAction. Returning true from intercept keeps the page open.
     */
    private BackInterceptor exitInterceptor;
    private int errorCode;
    /**
     * True from a relation arriving on REQUEST_VC_SCREEN until onContinueClick. While it is true,
     * the back key in fromVc mode shows no exit dialog and does nothing.
     */
    private boolean relationPending;
    /**
     * Y position of the last ACTION_DOWN on the web view. ACTION_UP compares against it to detect
     * a swipe of more than 100 pixels.
     */
    private float touchStartY;
    /**
     * Maps each URL to the title its page reported, so onPageStartedHook can show a known title
     * before the page finishes loading. It is created on the first reported title and cleared in
     * onDestroyView.
     */
    private HashMap<String, String> titleMap;
    /**
     * Set by a "title" command that carries a share URL. While non-empty, the right button opens
     * the forward dialog instead of the more menu, unless the page is a year book.
     */
    private String shareUrl;
    /**
     * Group name followed directly by the page title. For example, group "Class 3" and title
     * "Report" give "Class 3Report". Forwarding needs both this and shareUrl to be non-empty.
     */
    private String shareTitle;
    /** 转发 */
    private OptionsDialog forwardDialog;
    /**
     * The URL given to the previous loadUrl call, recorded before any parameters were appended. It
     * is compared with the next URL before the forced-http rewrite.
     */
    private String lastUrl;
    /**
     * The command that started an image pick or a grow-record screen. Its action later picks the
     * metadata key in uploadGroupImage and is echoed to the page through wc.jsAction when the
     * result comes back.
     */
    private CommandData pendingMessage;
    /**
     * Server path of the uploaded image. It is sent to the page as the command value once the
     * metadata reply reports success.
     */
    private String pendingValue;
    private TextView titleText;
    /**
     * Read from "card_id", empty by default, and passed unchanged to the band screen.
     */
    private String cardId;
    /**
     * Built on the first reset-password command that has an account and reused for later ones.
     */
    private CustomDialog resetPwdDialog;
    /**
     * Created lazily when a password reset is confirmed in the dialog.
     */
    private UserManager userManager;
    /**
     * Group number saved from the last queryMessageById or "list" command. The MessageListResp
     * reply has no other way to find the group record, so this must be set before queryMessage is
     * called.
     */
    private String pendingGroupNumber;
    /**
     * Read from "year_book". It gives the right button a calendar icon that opens year selection,
     * and keeps that button visible where others would be hidden.
     */
    private boolean isYearBook;
    /**
     * Read from "display_model". It is appended as the display parameter to year book URLs. When
     * empty on a year book, loadUrl keeps the right button visible.
     */
    private String displayModel;
    /**
     * Read from "contact_id". When set, a chosen year loads the year book by studentId instead of
     * by groupId.
     */
    private String contactId;
    /**
     * Selected year, taken from the arguments or a REQUEST_SELECT_YEAR result. It is attached to
     * image metadata uploads when non-empty.
     */
    private String year;
    /**
     * Used only for message type "1123", where a two-line title replaces titleText.
     */
    private LinearLayout subTitleView;
    private TextView firstTitleText;
    private TextView secondTitleText;
    /**
     * Read from "sub_title". It is the second title line and falls back to the group name when
     * empty.
     */
    private String subTitle;
    /**
     * Built with this fragment, the handler and ACTION_MY_PAY, and registered for the pay result
     * action in registerReceivers.
     */
    private UIAction.PayResultReceiver payReceiver;
    /**
     * Built on the first "pay" command and reused afterwards. Its item ids are the ones
     * onItemSelected checks for this dialog.
     */
    private OptionsDialog payDialog;
    /** 支付过程中使用的订单Id */
    private Long payOrderId;
    /** 支付方式 wx:微信支付,alipay:支付宝支付 */
    private String payChannel;
    /** 无切键列表数据 */
    private View emptyView;
    /**
     * Report tab description. It must be set through setSwitchInfo before onViewCreated, because
     * only then does initSwitchBar derive pageUrl from it and build the switch bar.
     */
    private ReportData.ReportTab switchInfo;
    /** 规格报告switch */
    private View switchBar;
    /** 规格报告图表标题 */
    private TextView chartTitle;
    /** switchAdapter需要的数据 */
    private RecyclerView switchList;
    /** 规格报告switch adapter */
    private SummarySwitchAdapter switchAdapter;
    /** 公用的请求需要的参数 */
    private String paramsJson;
    /** 体测相关 */
    private String gradeId;
    private String gradeName;
    /**
     * Read from "extra_from_every_sport". It shows the evaluate button with the go-movement label;
     * tapping it sets activity result 8 and closes the page.
     */
    private boolean fromEverySport;
    /**
     * Read from "from_vbadge". It forces the badge title on every title update and is passed to
     * the band screen.
     */
    private boolean fromVbadge;
    /**
     * Read with getLong("id"), so it is 0 when the argument is missing.
     */
    private Long badgeId;
    /**
     * Looked up in onViewCreated and destroyed in onDestroyView, so it is null before the view
     * exists and unusable after it is torn down.
     */
    protected MGWebView webView;
    /**
     * Group fields read from the arguments. They fill search options, intents, loadUrl's extras
     * and the footer binding.
     */
    protected String groupNumber;
    protected String groupId;
    protected String groupType;
    protected String groupName;
    protected String messageType;
    /**
     * Read from "start_time". initSwitchBar adds it as startDate to the JSON appended to report
     * URLs.
     */
    protected String startDate;
    protected String endDate;
    /**
     * Title shown in the bar, set from the arguments or a "title" command. In fromVc mode it also
     * yields the fullScreen flag, and loadUrl compares it with the sport data label to choose the
     * token parameter name.
     */
    private String pageTitle;
    /**
     * URL to load, from "page_url" or setPageUrl, with an http prefix ensured in onCreate.
     * initSwitchBar may replace it. A null value hides the right button and makes goBackInPage
     * close instead of going back.
     */
    private String pageUrl;
    /**
     * Progress indicator in the title bar. It is shown when a page starts and hidden when the page
     * finishes or fails.
     */
    private ProgressBar progressBar;
    private ImageButton rightButton;
    private Button rightTextButton;
    private OptionsDialog menuDialog;
    /**
     * Single-file chooser callback. It is answered and cleared on a REQUEST_FILE_CHOOSER result,
     * and also on any non-OK result.
     */
    private ValueCallback<Uri> uploadCallback;
    /**
     * Callback from showFileChooser. onActivityResult answers it exactly once, with an empty array
     * on cancel or missing data, and then clears it so the WebView can open another chooser.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Read from "landscape". With a page URL present, onResume makes the window full screen and
     * hides the navigation bar.
     */
    private boolean landscape;
    /**
     * Built in onViewCreated with the handler and ACTION_JS_CALLBACK, then added as "jsObj" in
     * onActivityCreated. The view must therefore be created before the activity-created step uses
     * it.
     */
    private MGWebView.JsInterface jsBridge;
    /**
     * Bound in onActivityCreated when present, with the group fields and the current user id.
     */
    private PublishMessageFooter footer;
    /**
     * Together with attachmentId, marks a page that shows an attachment. Back then closes at once,
     * and the more menu offers download or open instead of the browser and copy items.
     */
    private Uri attachmentUri;
    private String attachmentId;
    /**
     * Looked up again each time the more menu opens, and reused by that menu's download and open
     * items.
     */
    private ContentQueries.AttachmentRecord attachmentInfo;
    /**
     * Read from "from_vc". It selects the bar layout, forces landscape, appends type=1 to the URL,
     * hides the title bar and turns on the whiteboard and receivers.
     */
    private boolean fromVc;
    /**
     * Cleared wherever the right button must stay hidden. updateRightButton reads it after each
     * page load and each load error.
     */
    private boolean showMoreButton = true;
    /**
     * Public flag. When false, onActivityCreated hides the title bar, so it must be set before
     * that step.
     */
    public Boolean statusBarVisible = true;
    /** 页面是否刷新 */
    private boolean needRefresh = false;

    /**
     * Created with the looper of the thread that constructs the fragment. Bridge commands,
     * broadcasts and delayed captures all post here, so their view work runs on that one thread in
     * the order posted.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Messages arriving after the fragment is detached are dropped, because every branch
            // needs the activity, the views or the web view.
            if (!isAdded()) {
                return false;
            }
            switch (msg.what) {
                case MSG_EXIT:
                    // Posted 200 ms after wc.postAction as the close for a page that does not
                    // answer. The page's reply removes it first when it arrives in time.
                    if (exitInterceptor != null && exitInterceptor.intercept(WebPageFragment.this)) {
                        break;
                    }
                    closeSelf();
                    break;
                case MSG_UPDATE_TITLE:
                    // The badge title always wins over any title the page reports.
                    if (fromVbadge) {
                        titleText.setText(R.string.ble_badge_title);
                        break;
                    }
                    // Empty titles are ignored, so a page cannot blank the title bar.
                    if (titleText != null && !StringUtils.isEmpty(pageTitle)) {
                        titleText.setText(pageTitle);
                    }
                    break;
                // The value comes from the "screen" command; setOrientation decides which value
                // means landscape.
                case MSG_SET_ORIENTATION: {
                    String orientation = (String) msg.obj;
                    setOrientation(orientation);
                    break;
                }
                // Posted with a delay after page loads, page turns, clears and swipes, so the
                // capture sees the redrawn page.
                case MSG_CAPTURE_SCREEN:
                    onPauseClick();
                    break;
                case ACTION_JS_CALLBACK: {
                    CommandData command = (CommandData) msg.obj;
                    // Only pages on the host of the first page this view loaded may use the bridge,
                    // not a page the user reached through a link to another host.
                    WebBackForwardList history = webView.copyBackForwardList();
                    // For example, if the first history entry was loaded from host A and the
                    // current page is on host B, the command is ignored. A null command or an
                    // empty history is ignored the same way.
                    if (command == null || history.getSize() == 0 || !StringUtils.nullSafeEquals(
                            Uri.parse(history.getItemAtIndex(0).getUrl()).getHost(), Uri.parse(webView.getUrl()).getHost())) {
                        return false;
                    }
                    // This callback's return value only decides whether the Handler's own empty
                    // handleMessage also runs. An early "return false" inside a branch simply
                    // stops that branch, and no caller reads the result.
                    String action = command.getAction();
                    // Hands the command value back to the caller as the "text" extra and finishes
                    // the page.
                    if ("login".equals(action)) {
                        Intent intent = new Intent();
                        intent.putExtra("text", command.getValue());
                        setResultAndFinish(intent);
                    } else if ("exit".equals(action)) {
                        closeSelf();
                    } else if ("title".equals(action)) {
                        // An empty title keeps the current one. A share URL makes the right button
                        // visible and fixes the title later used for forwarding.
                        String title = command.getValue();
                        if (!StringUtils.isEmpty(title)) {
                            setPageTitle(title);
                        }
                        String url = command.getShareUrl();
                        if (!StringUtils.isEmpty(url)) {
                            shareUrl = url;
                            shareTitle = StringUtils.nullToEmpty(groupName) + StringUtils.nullToEmpty(title);
                            if (rightButton != null) {
                                rightButton.setVisibility(View.VISIBLE);
                            }
                        }
                    } else if ("screen".equals(action)) {
                        // Goes through MSG_SET_ORIENTATION rather than calling setOrientation
                        // here, so the orientation change runs as its own queued message.
                        Message message = WebPageFragment.this.handler.obtainMessage();
                        message.what = MSG_SET_ORIENTATION;
                        message.obj = command.getValue();
                        WebPageFragment.this.handler.sendMessage(message);
                    } else if ("crm_summary".equals(action)) {
                        String title = command.getTitle();
                        String userId = command.getUserId();
                        String type = command.getMessageType();
                        String startTime = command.getStartTime();
                        SearchMessageFragment.SearchOptions searchParams = new SearchMessageFragment.SearchOptions(
                                groupId, groupNumber, groupType, groupName);
                        searchParams.setSearchType(10);
                        searchParams.setKeyword(title);
                        searchParams.setUserId(userId);
                        if (!StringUtils.isEmpty(startTime)) {
                            searchParams.setStartTime(startTime);
                        }
                        searchParams.setMessageType(type);
                        Utility.notifySearchMessageChanged(getActivity().getApplicationContext());
                        startActivity(SearchMessage.createIntentWithFlags(getActivity(), searchParams, 32768));
                    } else if ("workorder_summary".equals(action)) {
                        String title = command.getTitle();
                        String category = command.getCategory();
                        String type = command.getMessageType();
                        String categoryId = command.getCategoryId();
                        String userId = command.getUserId();
                        SearchMessageFragment.SearchOptions searchParams = new SearchMessageFragment.SearchOptions(
                                groupId, groupNumber, groupType, groupName);
                        searchParams.setSearchType(13);
                        searchParams.setKeyword(title);
                        searchParams.setCategory(category);
                        if (!StringUtils.isEmpty(userId)) {
                            searchParams.setUserId(userId);
                        }
                        if (!StringUtils.isEmpty(categoryId)) {
                            searchParams.setCategoryId(categoryId);
                        }
                        searchParams.setMessageType(type);
                        Utility.notifySearchMessageChanged(getActivity().getApplicationContext());
                        startActivity(SearchMessage.createIntentWithFlags(getActivity(), searchParams, 32768));
                    } else if ("homework_summary".equals(action)) {
                        StringUtils.nullToEmpty(groupName);
                        String category = command.getCategory();
                        String type = command.getMessageType();
                        String userId = command.getUserId();
                        String startTime = command.getStartTime();
                        String schoolId = command.getSchoolId();
                        SearchMessageFragment.SearchOptions searchParams = new SearchMessageFragment.SearchOptions(
                                groupId, groupNumber, groupType, groupName);
                        searchParams.setSearchType(15);
                        searchParams.setCategory(category);
                        if (!StringUtils.isEmpty(userId)) {
                            searchParams.setUserId(userId);
                        }
                        if (!StringUtils.isEmpty(schoolId)) {
                            searchParams.setSchoolId(schoolId);
                        }
                        searchParams.setMessageType(type);
                        if (!StringUtils.isEmpty(startTime)) {
                            searchParams.setStartTime(startTime);
                        }
                        Utility.notifySearchMessageChanged(getActivity().getApplicationContext());
                        startActivity(SearchMessage.createIntentWithFlags(getActivity(), searchParams, 32768));
                    } else if ("vshow".equals(action)) {
                        String schoolId = command.getSchoolId();
                        String number = command.getNumber();
                        if (StringUtils.isEmpty(number)) {
                            return false;
                        }
                        // A null record ends the action without opening anything, the same as in
                        // the other branches that resolve a group by number.
                        ContentQueries.GroupInfo2 groupRecord = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(),
                                ProviderUris.Group2.uri, number, getUserId2());
                        if (groupRecord == null) {
                            return false;
                        }
                        SearchMessageFragment.SearchOptions searchParams = new SearchMessageFragment.SearchOptions(
                                String.valueOf(groupRecord.getId()), groupRecord.getNumber(), groupRecord.getGId(),
                                groupRecord.getName());
                        searchParams.setSearchType(12);
                        searchParams.setKeyword(StringUtils.nullToEmpty(command.getTitle()));
                        String type = command.getMessageType();
                        if (StringUtils.isEmpty(type)) {
                            return false;
                        }
                        searchParams.setMessageType(type);
                        if (!StringUtils.isEmpty(schoolId)) {
                            searchParams.setSchoolId(schoolId);
                        }
                        searchParams.setUserId(StringUtils.nullToEmpty(command.getUserId()));
                        searchParams.setCategory(StringUtils.nullToEmpty(command.getCategory()));
                        String startTime = command.getStartTime();
                        if (!StringUtils.isEmpty(startTime)) {
                            searchParams.setEndTime(startTime);
                        }
                        Utility.notifySearchMessageChanged(getActivity().getApplicationContext());
                        startActivity(SearchMessage.createIntentWithFlags(getActivity(), searchParams, 32768));
                    } else if ("queryMessage".equals(action)) {
                        closeSelf();
                        String number = command.getNumber();
                        if (StringUtils.isEmpty(number)) {
                            return false;
                        }
                        Intent intent = new Intent("cn.soldalix.yjl.ly.action.REFRESH_MESSAGE_LIST");
                        intent.putExtra("group_number", number);
                        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
                    } else if ("basicDepartment".equals(action) || "basicClass".equals(action)) {
                        GroupInfo info = command.getGroup();
                        if (info == null) {
                            return false;
                        }
                        String id = String.valueOf(info.getId());
                        startActivity(NormalActivity.groupDetailIntent(getActivity(), id));
                    } else if ("basicGraduatingclass".equals(action)) {
                        GroupInfo info = command.getGroup();
                        if (info == null) {
                            return false;
                        }
                        CommandData.GraduateParams graduate = command.getGraduate();
                        if (graduate == null) {
                            return false;
                        }
                        String number = info.getNumber();
                        if (StringUtils.isEmpty(number)) {
                            return false;
                        }
                        startActivity(NormalActivity.graduateClassIntent(getActivity(), graduate.getId(), number,
                                StringUtils.nullToEmpty(info.getName())));
                    } else if ("assess_summary".equals(action)) {
                        String userId = command.getUserId();
                        String title = command.getTitle();
                        String number = command.getNumber();
                        Intent intent = NormalActivity.evaluateIntent(getActivity(), userId, title, groupNumber);
                        if (!StringUtils.isEmpty(number)) {
                            intent = NormalActivity.evaluateIntent(getActivity(), command.getUserId(), title,
                                    groupNumber);
                            NormalActivity.setMessageType(intent, "18");
                        }
                        String startTime = command.getStartTime();
                        String endTime = command.getEndTime();
                        if (!StringUtils.isEmpty(startTime)) {
                            intent.putExtra("time", startTime);
                        }
                        if (!StringUtils.isEmpty(endTime)) {
                            intent.putExtra("end_time", endTime);
                        }
                        startActivity(intent);
                    } else if ("modifyGroupImage".equals(action) || "modifyGroupLogo".equals(action)
                            || "modifyUserImage".equals(action)) {
                        pendingMessage = command;
                        Intent intent = SelectImages.createIntent(getActivity());
                        SelectImages.putMaxCount(intent, 1);
                        startActivityForResult(intent, REQUEST_SELECT_IMAGE);
                    } else if ("queryMessageById".equals(action)) {
                        String number = command.getNumber();
                        String messageId = command.getMessageId();
                        String type = command.getMessageType();
                        if (StringUtils.isEmpty(messageId)) {
                            return false;
                        }
                        if (StringUtils.isEmpty(number)) {
                            return false;
                        }
                        pendingGroupNumber = number;
                        Uri uri = MessageManager.getMessagesUri(number);
                        if (ContentQueries.BaseRecord.queryRecord(getActivity(),
                                MessageManager.getMessagesUri(number), messageId, getUserId2()) == null) {
                            queryMessage(number, messageId);
                            return false;
                        }
                        ContentQueries.GroupInfo2 groupRecord = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(),
                                ProviderUris.Group2.uri, number, getUserId2());
                        if (groupRecord == null) {
                            return false;
                        }
                        Intent intent;
                        // The message type picks the viewer. handleResponse repeats the same
                        // choice for fetched messages, so the two chains must stay in step.
                        if (MessageManager.isOfficialAccountType(type)) {
                            intent = ViewOfficalAccountMessage.newIntent(getActivity(), groupRecord.getId(),
                                    groupRecord.getNumber(), groupRecord.getGId(), groupRecord.getName(), messageId,
                                    uri, false);
                        } else if (Utility.isSpecialServiceCode(type) || "1157".equals(type) || "1161".equals(type)
                                || "1159".equals(type) || "1163".equals(type)) {
                            intent = NormalActivity.courseMessageIntent(getActivity(), groupRecord.getId(),
                                    groupRecord.getNumber(), groupRecord.getGId(), groupRecord.getName(), messageId,
                                    false, MessageManager.getMessagesUri(number), false);
                        } else if ("1173".equals(type)) {
                            intent = NormalActivity.albumIntent(getActivity(), groupRecord.getId(),
                                    groupRecord.getNumber(), groupRecord.getName(), groupRecord.getGId(), "1132");
                        } else {
                            intent = ViewMessage.createIntent(getActivity(), String.valueOf(groupRecord.getId()), groupRecord.getNumber(),
                                    groupRecord.getGId(), groupRecord.getName(), messageId);
                            ViewMessage.setShowGroup(intent, false);
                        }
                        startActivity(intent);
                    } else if ("overall".equals(action)) {
                        String number = command.getNumber();
                        String title = command.getTitle();
                        String type = command.getMessageType();
                        String parent = command.getParentId();
                        if (StringUtils.isEmpty(number)) {
                            return false;
                        }
                        ContentQueries.GroupInfo2 groupRecord = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(),
                                ProviderUris.Group2.uri, number, getUserId2());
                        if (groupRecord == null) {
                            return false;
                        }
                        SearchMessageFragment.SearchOptions searchParams = new SearchMessageFragment.SearchOptions(
                                String.valueOf(groupRecord.getId()), groupRecord.getNumber(), groupRecord.getGId(),
                                groupRecord.getName());
                        if (!StringUtils.isEmpty(parent)) {
                            searchParams.setSearchType(18);
                            searchParams.setParentId(parent);
                        } else {
                            searchParams.setSearchType(2);
                        }
                        searchParams.setKeyword(title);
                        searchParams.setMessageType(type);
                        startActivity(SearchMessage.createIntentWithOptions(getActivity(), searchParams));
                    } else if ("parentId".equals(action)) {
                        String type = command.getMessageType();
                        String number = command.getNumber();
                        String parent = command.getParentId();
                        String title = command.getTitle();
                        if (StringUtils.isEmpty(number)) {
                            return false;
                        }
                        ContentQueries.GroupInfo2 groupRecord = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(),
                                ProviderUris.Group2.uri, number, getUserId2());
                        if (groupRecord == null) {
                            return false;
                        }
                        SearchMessageFragment.SearchOptions searchParams = new SearchMessageFragment.SearchOptions(
                                String.valueOf(groupRecord.getId()), groupRecord.getNumber(), groupRecord.getGId(),
                                groupRecord.getName());
                        if (!StringUtils.isEmpty(parent)) {
                            searchParams.setSearchType(7);
                            searchParams.setParentId(parent);
                        } else {
                            searchParams.setSearchType(2);
                        }
                        if (!StringUtils.isEmpty(title)) {
                            searchParams.setKeyword(title);
                        }
                        searchParams.setMessageType(type);
                        startActivity(SearchMessage.createIntentWithOptions(getActivity(), searchParams));
                    } else if ("album".equals(action)) {
                        String type = command.getMessageType();
                        String number = command.getNumber();
                        if (StringUtils.isEmpty(number)) {
                            return false;
                        }
                        ContentQueries.GroupInfo2 groupRecord = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(),
                                ProviderUris.Group2.uri, number, getUserId2());
                        if (groupRecord == null) {
                            return false;
                        }
                        String userId = command.getUserId();
                        Intent intent = NormalActivity.albumIntent(getActivity(), groupRecord.getId(),
                                groupRecord.getNumber(), groupRecord.getName(), groupRecord.getGId(), type);
                        if (!StringUtils.isEmpty(userId)) {
                            intent.putExtra("contact_id", userId);
                        }
                        startActivity(intent);
                    } else if ("studentGrowRecord".equals(action)) {
                        String userId = command.getUserId();
                        String userName = command.getUserName();
                        String classId = command.getClassId();
                        String className = command.getClassName();
                        if (StringUtils.isEmpty(userId)) {
                            return false;
                        }
                        pendingMessage = command;
                        Intent intent = NormalActivity.growRecordIntent(getActivity(), userId, userName, classId,
                                className);
                        startActivityForResult(intent, REQUEST_GROW_RECORD);
                    } else if ("evaluate".equals(action)) {
                        String userId = command.getUserId();
                        if (StringUtils.isEmpty(userId)) {
                            return false;
                        }
                        String number = command.getNumber();
                        if (StringUtils.isEmpty(number)) {
                            return false;
                        }
                        String userName = command.getUserName();
                        String time = command.getTime();
                        String endTime = command.getEndTime();
                        Intent intent = NormalActivity.evaluateIntent(getActivity(), userId, userName, number);
                        if (!StringUtils.isEmpty(time)) {
                            intent.putExtra("time", time);
                        }
                        if (!StringUtils.isEmpty(endTime)) {
                            intent.putExtra("end_time", endTime);
                        }
                        startActivity(intent);
                    } else if ("grade".equals(action)) {
                        String userId = command.getUserId();
                        if (StringUtils.isEmpty(userId)) {
                            return false;
                        }
                        String number = command.getNumber();
                        if (StringUtils.isEmpty(number)) {
                            return false;
                        }
                        String userName = command.getUserName();
                        startActivity(NormalActivity.gradeIntent(getActivity(), userId, userName, number));
                    } else if ("commend".equals(action)) {
                        String userId = command.getUserId();
                        if (StringUtils.isEmpty(userId)) {
                            return false;
                        }
                        String number = command.getNumber();
                        if (StringUtils.isEmpty(number)) {
                            return false;
                        }
                        ContentQueries.GroupInfo2 groupRecord = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(),
                                ProviderUris.Group2.uri, number, getUserId2());
                        if (groupRecord == null) {
                            return false;
                        }
                        String userName = command.getUserName();
                        SearchMessageFragment.SearchOptions searchParams = new SearchMessageFragment.SearchOptions(
                                String.valueOf(groupRecord.getId()), groupRecord.getNumber(), groupRecord.getGId(),
                                groupRecord.getName(), userId);
                        searchParams.setSearchType(2);
                        searchParams.setMessageType("1048");
                        searchParams.setExtension(userName);
                        searchParams.setKeyword(getString(R.string.student_info_honour_record));
                        startActivity(SearchMessage.createIntentWithOptions(getActivity(), searchParams));
                    } else if ("growShow".equals(action)) {
                        String userId = command.getUserId();
                        if (StringUtils.isEmpty(userId)) {
                            return false;
                        }
                        String number = command.getNumber();
                        if (StringUtils.isEmpty(number)) {
                            return false;
                        }
                        ContentQueries.GroupInfo2 groupRecord = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(),
                                ProviderUris.Group2.uri, number, getUserId2());
                        if (groupRecord == null) {
                            return false;
                        }
                        String userName = command.getUserName();
                        startActivity(NormalActivity.growShowIntent(getActivity(), groupRecord.getId(),
                                groupRecord.getNumber(), groupRecord.getName(), groupRecord.getGId(), userId,
                                userName));
                    } else if ("pay".equals(action)) {
                        String orderId = command.getValue();
                        if (StringUtils.isEmpty(orderId)) {
                            return false;
                        }
                        String amount = command.getExtension();
                        showPayDialog(orderId, amount);
                    } else if ("vbracelet".equals(action)) {
                        String userId = command.getUserId();
                        startActivityForResult(AboutBandFragment.newIntent(getActivity(), userId, fromVbadge,
                                badgeId, cardId), REQUEST_BADGE_FINISH);
                    } else if ("custom".equals(action) || "list".equals(action)) {
                        if (command.params == null) {
                            return false;
                        }
                        String option = command.getAction();
                        if ("custom".equals(option)) {
                            handleCustomApp(command);
                        } else if ("list".equals(option)) {
                            handleParamsMessage(command);
                        }
                    } else if ("activityEnroll".equals(action)) {
                        String messageId = command.getMessageId();
                        Uri uri = MessageManager.getMessagesUri(groupNumber);
                        if (ContentQueries.BaseRecord.updateReaded(getContext(), uri, messageId,
                                getUserId2(), (Integer) null, Constants.EnableFlag.ENABLED.intValue())) {
                            MessageManager.notifyChange(getContext(),
                                    MessageManager.getMessageUri(groupNumber, messageId));
                        }
                        closeSelf();
                    } else if ("activityEnrollAudit".equals(action)) {
                        String extension = command.getExtension();
                        String status = command.getStatus();
                        Intent intent = new Intent("action_audit_state_change");
                        intent.putExtra("status", status);
                        intent.putExtra("extension_json", extension);
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                        closeSelf();
                    } else if ("cancelEnroll".equals(action)) {
                        String messageId = command.getMessageId();
                        Uri uri = MessageManager.getMessagesUri(groupNumber);
                        if (ContentQueries.BaseRecord.updateReaded(getContext(), uri, messageId,
                                getUserId2(), (Integer) null, Constants.EnableFlag.DISABLED.intValue())) {
                            MessageManager.notifyChange(getContext(),
                                    MessageManager.getMessageUri(groupNumber, messageId));
                        }
                        showShortToastRes(R.string.cancel_enroll_success);
                        closeSelf();
                    } else if ("resetPassword".equals(action)) {
                        return handleResetPassword(command);
                    } else {
                        handleCustomMessage(command);
                    }
                    break;
                }
                // The broadcast names a JSON file in parentId's user cache. The file is read and
                // then deleted whether or not it parsed, so each push is applied at most once.
                case ACTION_VC_PUSH: {
                    Intent intent = (Intent) msg.obj;
                    if (intent == null) {
                        return false;
                    }
                    String fileName = intent.getStringExtra("text");
                    if (StringUtils.isEmpty(fileName)) {
                        return false;
                    }
                    WhiteboardMessage message = Utility.loadCacheJson(getActivity(), parentId, fileName,
                            WhiteboardMessage.class);
                    File dir = Utility.getUserCacheDir(getActivity(), parentId);
                    File file = new File(dir, fileName);
                    if (file.exists()) {
                        file.delete();
                    }
                    if (message == null) {
                        return false;
                    }
                    applyPaintData(message);
                    break;
                }
                // Maps the result code to a toast: "0" for success, "-1" for failure and "-2" for
                // cancel; any other code shows nothing. The page then receives the order id and
                // code through wc.jsAction when JS evaluation is supported.
                case ACTION_MY_PAY: {
                    Intent intent = (Intent) msg.obj;
                    if (intent == null) {
                        return false;
                    }
                    String payErrorCode = intent.getStringExtra("errorCode");
                    if ("-1".equals(payErrorCode)) {
                        showShortToast(getString(R.string.confirm_select_greeting_card_pay_failed));
                    } else if ("0".equals(payErrorCode)) {
                        showShortToast(getString(R.string.confirm_select_greeting_card_pay_ok));
                    } else if ("-2".equals(payErrorCode)) {
                        showShortToast(getString(R.string.confirm_select_greeting_card_pay_cancelled));
                    }
                    if (AppConfig.supportsEvaluateJs()) {
                        CommandData messageObj = new CommandData();
                        messageObj.setNumber(String.valueOf(payOrderId));
                        messageObj.setErrorCode(payErrorCode);
                        messageObj.setAction("pay");
                        String url = "javascript:wc.jsAction('" + messageObj.toJson() + "')";
                        webView.evaluateJavascript(url, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                            }
                        });
                    }
                    break;
                }
                // Sent when sport data is uploaded. The page is told to refresh through
                // wc.refresh, and needRefresh makes the next finished load refresh it as well.
                case ACTION_REFRESH_WEB_PAGE:
                    needRefresh = true;
                    if (needRefresh) {
                        refreshWebPage();
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Does its setup only when switchInfo was set before the view was created. A URL on the tab's
     * own params is loaded directly. Otherwise the named children fill the switch list, and the
     * first child's URL is used. The start and end dates become a JSON string appended to the URL.
     * With no URL, the empty view replaces the web view.
     */
    private void initSwitchBar(View view) {
        emptyView = view.findViewById(R.id.empty_view);

        if (switchInfo != null) {
            switchBar = view.findViewById(R.id.switch_bar);
            chartTitle = (TextView) view.findViewById(R.id.chart_title);
            switchList = (RecyclerView) view.findViewById(R.id.switch_list);
            switchList.setHorizontalScrollBarEnabled(false);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            switchList.setLayoutManager(layoutManager);

            ReportData.ReportTab.ReportTabParams switchInfoParams = switchInfo.getParams();
            if (switchInfoParams != null) {
                if (!StringUtils.isEmpty(switchInfo.getParams().getTitle())) {
                    chartTitle.setText(StringUtils.nullToEmpty(switchInfo.getParams().getTitle()));
                }
                if (!StringUtils.isEmpty(switchInfoParams.getUrl())) {
                    // 没有界面切换条
                    pageUrl = switchInfoParams.getUrl();
                } else {
                    List<ReportData.ReportTab.ReportTabChild> reportTabChildren = switchInfo.getChildren();
                    if (reportTabChildren != null && !reportTabChildren.isEmpty()) {
                        ArrayList<SelectableParam> items = new ArrayList<>();
                        // i counts every child, named or not. Only the child at index 0 can supply
                        // the URL and be preselected; if it has no name, no item starts selected.
                        int i = 0;
                        for (ReportData.ReportTab.ReportTabChild reportTabChild : reportTabChildren) {
                            if (reportTabChild != null && !StringUtils.isEmpty(reportTabChild.getName())) {
                                SelectableParam selectableParam = new SelectableParam();
                                // 可能存在跟随参数
                                ReportData.ReportTab.ReportTabParams params = reportTabChild.getParams();
                                if (params != null) {
                                    selectableParam.setParams(params);
                                }
                                selectableParam.setName(reportTabChild.getName());
                                if (i == 0) {
                                    selectableParam.setSelected(true);
                                    if (selectableParam.getParams() != null
                                            && !StringUtils.isEmpty(selectableParam.getParams().getUrl())) {
                                        pageUrl = selectableParam.getParams().getUrl();
                                    }
                                }
                                items.add(selectableParam);
                            }
                            i++;
                        }

                        setupSwitchAdapter(items);
                    }
                }

                // For example, a start date S with no end date gives {"startDate":"S"}, which is
                // appended right after the URL text with no separator.
                JsonObject jsonObject = new JsonObject();
                if (!StringUtils.isEmpty(startDate)) {
                    jsonObject.addProperty("startDate", startDate);
                }
                if (!StringUtils.isEmpty(endDate)) {
                    jsonObject.addProperty("endDate", endDate);
                }
                paramsJson = Utility.toJson(jsonObject);

                // 选项卡可能不存在
                if (!StringUtils.isEmpty(pageUrl)) {
                    webView.setBackgroundColor(Color.parseColor("#f2f4f9"));
                    pageUrl = pageUrl + paramsJson;
                    loadUrl(pageUrl);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Stores the WebView callback, then opens a system chooser over any openable image. The
     * REQUEST_FILE_CHOOSER_MULTI result answers the callback with at most one URI.
     */
    private void openFileChooser(ValueCallback<Uri[]> filePathCallback) {
        this.filePathCallback = filePathCallback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);

        // 设置扩展参数
        chooserIntent.putExtra(Intent.EXTRA_INTENT, intent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        startActivityForResult(chooserIntent, REQUEST_FILE_CHOOSER_MULTI);
    }

    /**
     * The order id must parse as a long, because payOrderId is sent to the server and echoed to
     * the page. For example, "123" becomes 123, while a non-numeric id logs a trace and returns
     * with no dialog. A dialog that is already showing is not shown again.
     */
    private synchronized void showPayDialog(String orderId, String amount) {
        if (StringUtils.isEmpty(orderId)) {
            return;
        }

        try {
            payOrderId = Long.parseLong(orderId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }

        if (payDialog == null || !payDialog.isShowing()) {
            if (payDialog == null) {
                payDialog = new OptionsDialog(getActivity());
                payDialog.setItemListener(this);
                if (!StringUtils.isEmpty(amount)) {
                    payDialog.setTitle(getString(R.string.shop_order_amount, amount));
                }
                payDialog.setShowTitle(true);
                // These ids are the ones onItemSelected reads for this dialog; id 3 has no branch
                // there, so it only dismisses.
                payDialog.addResItem(1, R.string.confirm_select_greeting_card_weixin_pay);
                payDialog.addResItem(3, R.string.cancel);
            }
            payDialog.show();
        }
    }

    /**
     * 报告统计按钮
     **/
    private void showForwardDialog() {
        // Built once with forward (5) and cancel (6). Item 5 forwards shareUrl with shareTitle in
        // onItemSelected.
        if (forwardDialog == null || !forwardDialog.isShowing()) {
            if (forwardDialog == null) {
                forwardDialog = new OptionsDialog(getActivity());
                forwardDialog.setItemListener(this);
                forwardDialog.addResItem(5, R.string.crm_forward);
                forwardDialog.addResItem(6, R.string.cancel);
            }
            forwardDialog.show();
        }
    }

    /**
     * initHandler is called before each request in this class whose reply handleResponse reads.
     * The reply is matched by request id and uses pendingGroupNumber.
     */
    private void queryMessage(String groupNumber, String messageId) {
        initHandler();
        MessageManager.getInstance(getActivity().getApplicationContext())
                .queryMessageById(messageId, groupNumber, getUserId2(), new WeakRefResponseListener(this));
    }

    /** 设置选项条目适配 */
    private void setupSwitchAdapter(List<SelectableParam> items) {
        if (switchList == null || items == null || items.isEmpty()) {
            return;
        }

        // The adapter is created once, so later calls reuse the item list from the first call.
        if (switchAdapter == null) {
            switchAdapter = new SummarySwitchAdapter(items, getActivity());
        }
        switchList.setAdapter(switchAdapter);
        switchAdapter.setListener(this);

        switchBar.setVisibility(View.VISIBLE);
    }

    /**
     * Needs the command's student params. An empty or "2" openAccount only shows the no-account
     * toast and returns false. Otherwise the dialog's OK button sends a ResetPwdReq with the group
     * id, student number and user id, and the BaseResp reply is handled in handleResponse.
     */
    private boolean handleResetPassword(CommandData messageObj) {
        boolean processed = false;
        final CommandData.CommandParams params = messageObj.student;
        if (params != null) {
            String openAccount = params.openAccount;
            if (StringUtils.isEmpty(openAccount)
                    || (StringUtils.isNotEmpty(openAccount) && "2".equals(openAccount))) {
                showShortToastRes(R.string.dont_have_acc);
            } else {
                if (resetPwdDialog == null) {
                    resetPwdDialog = UIAction.createDialog(getActivity());
                    resetPwdDialog.setTitle(R.string.main_right_menu_filter_notification);
                    resetPwdDialog.setMessageRes(R.string.reset_pwd_fmt);
                    resetPwdDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
                    resetPwdDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    initHandler();
                                    if (userManager == null) {
                                        userManager = new UserManager(getAppContext());
                                    }
                                    ResetPwdReq req = new ResetPwdReq();
                                    ResetPwdReq.GroupUserInfo user = new ResetPwdReq.GroupUserInfo();
                                    req.groupId = params.groupId;
                                    req.user = user;
                                    user.studentNo = params.studentNo;
                                    user.userId = params.userId;
                                    userManager.resetPassword(req, createResponseListener());
                                }
                            });
                    resetPwdDialog.setDefaultButton(DialogInterface.BUTTON_NEGATIVE);
                }
                resetPwdDialog.show();
                processed = true;
            }
        }
        return processed;
    }

    /**
     * Only params of type "1142" are acted on. The message is fetched by id, and the reply opens
     * it in the group saved here.
     */
    private void handleParamsMessage(CommandData messageObj) {
        CommandData.CommandParams params = messageObj.params;
        if ("1142".equals(params.type)) {
            pendingGroupNumber = messageObj.getNumber();
            queryMessage(messageObj.getNumber(), params.msgId);
        }
    }

    /**
     * Chooses a native screen by params.appType. Unknown app types do nothing.
     */
    private void handleCustomApp(CommandData messageObj) {
        CommandData.CommandParams params = messageObj.params;
        String appType = params.appType;

        if ("1197".equals(appType) || "1237".equals(appType)) {
            Intent intent = AttendanceRemarkFragment.newIntent(getActivity(), String.valueOf(params.id));
            EditSingleText.putTextExtras(intent, getString(R.string.crm_client_info_v1p1_remark), null,
                    getString(R.string.patrol_content_hint), R.string.patrol_content_hint,
                    getString(R.string.patrol_content_hint), 10, true, 1000);
            startActivity(intent);
        } else if ("1213".equals(appType)) {
            // Builds the sport data URL from the user and school ids, with point and isArrow both
            // set to 0.
            startActivity(ViewWebPage.createIntent(getActivity(), getString(R.string.sport_data),
                    ServerUrls.formatUrl("/html5/pages/1218/vbracelet/%1$s?schoolId=%2$s&point=%3$s&isArrow=%4$s",
                            params.userId, params.schoolId, 0, 0)));
        } else if ("1005".equals(appType)) {
            // extensionType "2" opens a time filter screen and "4" opens a history search with
            // group type "5". Other values do nothing.
            String type = params.extensionType;
            if ("2".equals(type)) {
                Intent i = NormalActivity.buildTimeFilterIntent(getActivity(), params.startDate, "", "1005",
                        messageObj.getNumber(), groupType, true, params.timeType, params.startDate, params.endDate,
                        params.extension, null);
                i.putExtra("userId", params.userId);
                startActivity(i);
            } else if ("4".equals(type)) {
                SearchMessageFragment.SearchOptions searchParams = new SearchMessageFragment.SearchOptions(groupId,
                        params.groupId, "5", groupName);
                searchParams.setSearchType(2);
                searchParams.setMode("history");
                searchParams.setMessageType("1005");
                searchParams.setExtension(params.extension);
                searchParams.setParentId(params.userId);
                searchParams.setStartTime(params.startDate);
                searchParams.setEndTime(params.endDate);
                searchParams.setGroupType(groupType);
                searchParams.setTimeType(params.timeType);
                startActivity(NormalActivity.searchIntent(getActivity(), searchParams));
            }
        } else if ("1178".equals(appType)) {
            startActivity(TeacherAppraisalAnalyzeFragment.createIntent(getActivity(), params.categoryId, params.fromUserId,
                    params.extension, groupNumber));
        }
    }

    /**
     * Receivers are registered first so the pay result broadcast is caught. payOrderId must
     * already be set by showPayDialog. The TransactionResp reply starts the payment in
     * handleResponse.
     */
    private synchronized void requestPayInfo(String channel) {
        registerReceivers();
        initHandler();
        showProgress(R.string.please_wait, false);
        new PayManager(getActivity().getApplicationContext())
                .requestPayInfo(payOrderId, "wx", getUserId2(), "pay_info", false,
                        new WeakRefResponseListener(this));
        payChannel = channel;
    }

    /**
     * Second step after the file upload. The action saved in pendingMessage picks the metadata
     * key. A user id targets a user and must be numeric, or Long.parseLong throws; otherwise a
     * group number targets the group. pendingValue keeps the path for the reply.
     */
    private void uploadGroupImage(String filePath) {
        if (StringUtils.isEmpty(filePath) || pendingMessage == null) {
            return;
        }

        String action = pendingMessage.getAction();

        MetaData thumbnail = new MetaData();
        if ("modifyGroupImage".equals(action)) {
            thumbnail.setKey("m_group_image");
        } else if ("modifyGroupLogo".equals(action)) {
            thumbnail.setKey("m_group_logo");
        } else if ("modifyUserImage".equals(action)) {
            thumbnail.setKey("m_user_image");
        }

        thumbnail.setValue(filePath);
        if (!StringUtils.isEmpty(pendingMessage.getUserId())) {
            thumbnail.setUserId(Long.valueOf(Long.parseLong(pendingMessage.getUserId())));
        } else if (!StringUtils.isEmpty(pendingMessage.getNumber())) {
            thumbnail.setGroupNumber(pendingMessage.getNumber());
        }

        if (!StringUtils.isEmpty(year)) {
            thumbnail.setYear(year);
        }
        GroupResp resp = new GroupResp();
        List<MetaData> dataList = new ArrayList<>();
        dataList.add(thumbnail);
        resp.setMetaDatas(dataList);
        initHandler();
        new GroupManager(getActivity().getApplicationContext())
                .addGroupMetaData(resp, getUserId2(), new WeakRefResponseListener(this));
        pendingValue = filePath;
    }

    /**
     * Posts MSG_UPDATE_TITLE so the text is set on the handler's thread, and the badge rule there
     * still applies.
     */
    private void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
        handler.sendEmptyMessage(MSG_UPDATE_TITLE);
    }

    /**
     * Falls back to loading the javascript: URL when evaluateJavascript is not supported. The
     * script's result is ignored in both cases.
     */
    private void evaluateScript(@NonNull String url) {
        if (AppConfig.supportsEvaluateJs()) {
            webView.evaluateJavascript(url, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                }
            });
        } else {
            webView.loadUrl(url);
        }
    }

    /**
     * 初始化广播接收器
     */
    private void registerReceivers() {
        // 白板划线广播接收器
        if (receiver == null) {
            receiver = new CommonBroadcastReceiver(handler);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("cn.soldalix.yjl.ly.action.VC_PUSH");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
        }
        // Posts ACTION_MY_PAY through the handler when the pay result broadcast arrives.
        if (payReceiver == null) {
            payReceiver = new UIAction.PayResultReceiver(this, handler, ACTION_MY_PAY);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("cn.soldalix.yjl.ly.action.PAY_RESULT");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(payReceiver, intentFilter);
        }
    }

    /**
     * Only registers when no receiver exists yet, so in fromVc mode the whiteboard receiver is
     * kept and sport uploads are not received.
     */
    private void registerSportReceiver() {
        if (receiver == null) {
            receiver = new CommonBroadcastReceiver(handler);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("cn.soldalix.yjl.ly.action.UPLOAD_SPORT_DATA");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * Called from onDestroyView and uses the same activity's LocalBroadcastManager as
     * registration.
     */
    private void unregisterReceivers() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        }
        if (payReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(payReceiver);
        }
    }

    /**
     * Items are cleared and added again each time, so repeated calls never duplicate entries.
     */
    private void showExitDialog() {
        if (exitDialog == null || !exitDialog.isShowing()) {
            if (exitDialog == null) {
                exitDialog = new OptionsDialog(getActivity());
                exitDialog.setItemListener(this);
            }
            exitDialog.clear();
            exitDialog.addResItem(5, R.string.vc_exit_vc_screen);
            exitDialog.addResItem(6, R.string.cancel);
            exitDialog.show();
        }
    }

    /**
     * Without an attachment, it offers copy URL (1) and, when allowed, open in browser (2). With
     * one, it offers open (4) when the local file exists and its length equals the recorded size,
     * and download (3) otherwise. For example, a recorded size "2048" with a 2048-byte file gives
     * open; a size of "" or "abc" counts as 0 and gives download.
     */
    private void showMoreMenu() {
        if (menuDialog == null) {
            menuDialog = new OptionsDialog(getActivity());
            menuDialog.setItemListener(this);
        } else {
            menuDialog.clear();
        }

        if (StringUtils.isEmpty(attachmentId)) {
            if (cn.soldalix.groups.AppConfig.Options.allowOpenInBrowser()) {
                menuDialog.addResItem(2, R.string.open_in_other_browser);
            }
            menuDialog.addResItem(1, R.string.copy_url);
        } else {
            // With no attachment URI the menu is not shown at all.
            if (attachmentUri == null || StringUtils.isEmpty(attachmentId)) {
                return;
            }
            attachmentInfo = ContentQueries.AttachmentRecord.findTimeAndType(getActivity(), attachmentUri,
                    attachmentId, getUserId2());
            if (attachmentInfo == null) {
                menuDialog.addResItem(3, R.string.down_course);
            } else {
                File file = null;
                String localPath = attachmentInfo.getLocalPath();
                if (!StringUtils.isEmpty(attachmentInfo.getLocalPath())) {
                    file = new File(localPath);
                }

                long size = 0;
                String sizeText = attachmentInfo.getSize();
                if (!StringUtils.isEmpty(sizeText)) {
                    try {
                        size = Long.parseLong(sizeText);
                    } catch (Exception e) {
                        // 大小解析失败按未下载处理
                    }
                }

                if (file != null && file.exists() && file.isFile() && size > 0 && size == file.length()) {
                    menuDialog.addResItem(4, R.string.view_file_action_open_by_other_apps);
                } else {
                    menuDialog.addResItem(3, R.string.down_course);
                }
            }
        }
        menuDialog.show();
    }

    /**
     * The result becomes PageLoadHandler's cacheEnabled flag in onViewCreated.
     */
    private boolean shouldCacheWebView() {
        return !"1002".equals(messageType) || !"1127".equals(messageType);
    }

    /**
     * Attachment pages always close. Other pages step back through WebView history while there is
     * a page URL, and close at the start of history.
     */
    private void goBackInPage() {
        if (!StringUtils.isEmpty(attachmentId)) {
            closeSelf();
        } else if (webView.canGoBack() && pageUrl != null) {
            webView.goBack();
        } else {
            closeSelf();
        }
    }

    private void showPageProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (rightButton != null) {
            rightButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs after each load and each error. The more button shows only for a page URL outside
     * activity pages and outside band mode while showMoreButton holds; a year book shows the
     * button in every case.
     */
    private void updateRightButton() {
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
        if (rightButton != null && pageUrl != null && !pageUrl.contains("/rest/activity/page/")
                && !fromVbracelet && showMoreButton) {
            rightButton.setVisibility(View.VISIBLE);
        } else {
            if (rightButton != null) {
                rightButton.setVisibility(View.GONE);
            }
            if (isYearBook) {
                rightButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Disconnects BleManager when the page was opened with a non-empty "diagnosisCauseText"
     * argument.
     */
    private void clearDiagnosisCause() {
        Bundle data = getArguments();
        if (data != null && !StringUtils.isEmpty(data.getString("diagnosisCauseText"))) {
            BleManager.getInstance().disconnect();
        }
    }

    /**
     * Asks the page's own wc.refresh to reload its data without reloading the URL.
     */
    private void refreshWebPage() {
        evaluateScript("javascript:wc.refresh()");
    }

    @Override
    public void onFooterAction() {
    }

    /**
     * The layout depends on fromVc, which onCreate has already read by this point.
     */
    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    /**
     * paintInfo is used without a null check, so this needs the doodle view setup in onViewCreated
     * that creates it.
     */
    public void onPaintSizeSelected(float size) {
        if (doodleView != null) {
            doodleView.setStrokeWidth(size);
        }
        paintInfo.setSize(Integer.valueOf((int) size));
    }

    /**
     * Maps the chosen colour back to its string name for outgoing paint messages. A colour other
     * than the four known ones changes the view but leaves paintInfo unchanged.
     */
    public void onPaintColorSelected(int color) {
        if (doodleView != null) {
            doodleView.setColor(color);
        }
        Resources r = getResources();
        if (color == r.getColor(R.color.vc_paint_read_color)) {
            paintInfo.setColor(getString(R.string.vc_paint_read_color));
        } else if (color == r.getColor(R.color.vc_paint_blue_color)) {
            paintInfo.setColor(getString(R.string.vc_paint_blue_color));
        } else if (color == r.getColor(R.color.vc_paint_yellow_color)) {
            paintInfo.setColor(getString(R.string.vc_paint_yellow_color));
        } else if (color == r.getColor(R.color.vc_paint_green_color)) {
            paintInfo.setColor(getString(R.string.vc_paint_green_color));
        }
    }

    /**
     * Loads the chosen tab's URL with the same paramsJson suffix as the first load. A tab without
     * a URL only moves the selection.
     */
    @Override
    public void onSwitchSelected(View view, int position, List<SelectableParam> items) {
        if (items == null || items.isEmpty()) {
            return;
        }

        // 让选中效果起作用
        switchAdapter.setSelectedIndex(position);

        SelectableParam selectableParam = items.get(position);
        if (selectableParam != null) {
            ReportData.ReportTab.ReportTabParams switchInfoParams = selectableParam.getParams();
            if (switchInfoParams != null) {
                String url = switchInfoParams.getUrl();
                if (!StringUtils.isEmpty(url)) {
                    loadUrl(url + paramsJson);
                }
            }
        }
    }

    /**
     * Empty hook for bridge actions the handler does not know; subclasses override it.
     */
    protected void handleCustomMessage(CommandData messageObj) {
    }

    /**
     * Draws the pushed background and strokes, scaled from the sender's width and height.
     * paintInfo takes the pushed paint even when it is null, so later local strokes are sent with
     * it.
     */
    protected synchronized void applyPaintData(WhiteboardMessage message) {
        if (message == null) {
            return;
        }
        WhiteboardMessage.Background background = message.getBackground();
        if (background != null) {
            Bitmap bitmap = BitmapUtils.decode(background.getPicture());
            if (bitmap != null) {
                doodleView.drawBackground(bitmap, message.getWidth().intValue(), message.getHeight().intValue());
            }
        }
        WhiteboardMessage.Paint paint = message.getPaint();
        paintInfo = paint;
        List<WhiteboardMessage.Point> points = message.getPoints();
        if (paint != null && points != null && !points.isEmpty()) {
            doodleView.drawPoints(points, paint, message.getWidth().intValue(), message.getHeight().intValue());
        }
    }

    /**
     * Must be called before onViewCreated, or the switch bar is never built.
     */
    public void setSwitchInfo(ReportData.ReportTab switchInfo) {
        this.switchInfo = switchInfo;
    }

    /**
     * Dispatches on the request id. Ids not handled here go to the base class.
     */
    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        switch (response.getRequestInfo().getRequestId()) {
            // A BaseResp reply. Code 1 shows the reset success toast; anything else shows the
            // response error.
            case 31: {
                BaseResp resp = (BaseResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    showShortToastRes(R.string.reset_pwd_succ);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            // A GroupResp reply. With code 1, the page receives the saved image path under the
            // original action, and other screens are told through the modify-info broadcast. With
            // JS support but no pendingMessage, neither happens.
            case 285: {
                dismissProgress();
                GroupResp resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    // 执行 js
                    if (AppConfig.supportsEvaluateJs()) {
                        if (pendingMessage == null) {
                            break;
                        }
                        CommandData messageObj = new CommandData();
                        messageObj.setValue(pendingValue);
                        messageObj.setAction(pendingMessage.getAction());
                        String url = "javascript:wc.jsAction('" + messageObj.toJson() + "')";
                        webView.evaluateJavascript(url, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                            }
                        });
                    }

                    Intent intent = new Intent();
                    intent.setAction("cn.soldalix.yjl.ly.action.MODIFY_INFO");
                    LocalBroadcastManager.getInstance(getActivity().getApplicationContext())
                            .sendBroadcast(intent);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            // A FileResp reply with a path continues in uploadGroupImage. The progress dialog
            // stays up until the GroupResp reply dismisses it. A missing path shows a failure
            // toast.
            case 768: {
                FileResp resp = (FileResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    FileResp.FileInfo info = resp.getFileInfo();
                    if (info != null && !StringUtils.isEmpty(info.getPath())) {
                        uploadGroupImage(info.getPath());
                        break;
                    }
                    showShortToastRes(R.string.action_failed);
                    dismissProgress();
                } else {
                    dismissProgress();
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            // Opens the fetched message with the viewer chosen by its type, mirroring
            // queryMessageById. For type "1142", the message's own group number and group type "2"
            // are used. Failures are silent.
            case 1034: {
                MessageListResp messageListResp = (MessageListResp) response.getData();
                if (messageListResp != null && messageListResp.getCode() == 1) {
                    cn.soldalix.groups.logic.transport.data.Message message = messageListResp.getMessage2();
                    if (message != null) {
                        String msgType = message.getType();
                        String number = pendingGroupNumber;
                        if (!StringUtils.isEmpty(number)) {
                            ContentQueries.GroupInfo2 groupRecord = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(),
                                    ProviderUris.Group2.uri, number, getUserId2());
                            if (groupRecord != null) {
                                Uri contentUri = MessageManager.getMessagesUri(number);
                                String messageId = String.valueOf(message.getId());
                                Intent intent;
                                if (MessageManager.isOfficialAccountType(msgType)) {
                                    intent = ViewOfficalAccountMessage.newIntent(getActivity(), groupRecord.getId(),
                                            groupRecord.getNumber(), groupRecord.getGId(), groupRecord.getName(),
                                            messageId, contentUri, false);
                                } else if (Utility.isSpecialServiceCode(msgType) || "1157".equals(msgType)
                                        || "1161".equals(msgType) || "1159".equals(msgType)
                                        || "1163".equals(msgType)) {
                                    intent = NormalActivity.courseMessageIntent(getActivity(), groupRecord.getId(),
                                            groupRecord.getNumber(), groupRecord.getGId(), groupRecord.getName(),
                                            messageId, false, MessageManager.getMessagesUri(number), false);
                                } else if ("1173".equals(msgType)) {
                                    intent = NormalActivity.albumIntent(getActivity(), groupRecord.getId(),
                                            groupRecord.getNumber(), groupRecord.getName(), groupRecord.getGId(),
                                            "1132");
                                } else if ("1142".equals(msgType)) {
                                    String messageGroupNumber = message.getGroupNumber();
                                    intent = ViewMessage.createIntent(getActivity(), String.valueOf(groupRecord.getId()),
                                            messageGroupNumber, "2", groupRecord.getName(), messageId);
                                    if (!StringUtils.isEmpty(messageGroupNumber)) {
                                        ViewMessage.putContentUri(intent,
                                                MessageManager.getMessagesUri(messageGroupNumber));
                                    }
                                } else {
                                    intent = ViewMessage.createIntent(getActivity(), String.valueOf(groupRecord.getId()),
                                            groupRecord.getNumber(), groupRecord.getGId(), groupRecord.getName(),
                                            messageId);
                                    ViewMessage.setShowGroup(intent, false);
                                }
                                startActivity(intent);
                            }
                        }
                    }
                }
                break;
            }
            // On code 1, the transaction's payment info goes to PayManager.sendWeChatPay;
            // otherwise the response error is shown.
            case 9473: {
                dismissProgress();
                TransactionResp resp = (TransactionResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    TransactionResp.WechatPayInfo wechatPayInfo = resp.getWechatPayInfo();
                    PayManager.sendWeChatPay(getActivity(), wechatPayInfo);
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

    /**
     * Called at the end of every onPageFinishedHook; empty here for subclasses.
     */
    protected void onPageLoaded(MGWebView view, String url) {
    }

    /**
     * Called at the end of every onPageStartedHook; empty here for subclasses.
     */
    public void onPageStarted(MGWebView view, String url, Bitmap icon) {
    }

    /**
     * The same item ids mean different things in different dialogs, so the dialog is first matched
     * by identity.
     */
    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        if (dialog == menuDialog) {
            switch (item.getId()) {
                case 1:
                    Utility.copyToClipboard(getActivity(), pageUrl);
                    break;
                case 2: {
                    // pageUrl itself is rewritten with the http prefix before it is opened
                    // externally.
                    pageUrl = Utility.ensureHttpPrefix(pageUrl);
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(pageUrl));
                    try {
                        // When no app can open the URL, the exception is only logged.
                        startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                // Both items hand the record to AttachmentOpener with the absolute remote URL and
                // the parsed size, which falls back to 0 when unreadable.
                case 3:
                case 4:
                    if (attachmentInfo != null) {
                        String sizeText = attachmentInfo.getSize();
                        long size = 0;
                        if (!StringUtils.isEmpty(sizeText)) {
                            try {
                                size = Long.parseLong(sizeText);
                            } catch (Exception e) {
                                // 大小解析失败按0处理
                            }
                        }
                        String remoteUrl = attachmentInfo.getRemoteUrl();
                        if (!StringUtils.isEmpty(remoteUrl)) {
                            remoteUrl = ServerUrls.buildUrl(remoteUrl);
                        }
                        AttachmentOpener.openFileForResult(this, attachmentUri, attachmentInfo.getName(), remoteUrl,
                                attachmentInfo.getLocalPath(), attachmentInfo.getMimeType(), size, true, 0);
                    }
                    break;
                default:
                    break;
            }
        } else if (dialog == exitDialog) {
            switch (item.getId()) {
                case 5:
                    // 退出视频讲堂全屏
                    PainterManager.getInstance(getActivity().getApplicationContext()).sendLeaveNotice(parentId, "1");
                    AppPreferences.setVcScreen(getActivity(), Constants.EnableFlag.DISABLED.intValue());
                    closeSelf();
                    break;
                default:
                    break;
            }
        } else if (dialog == forwardDialog) {
            switch (item.getId()) {
                case 5:
                    // Forwarding needs both the share title and the share URL, and forwards them
                    // as message type "1068" in this page's group.
                    if (!StringUtils.isEmpty(shareTitle) && !StringUtils.isEmpty(shareUrl)) {
                        startActivity(NormalActivity.forwardIntent(getActivity(), shareUrl, groupNumber, "1068",
                                shareTitle));
                    }
                    break;
                default:
                    break;
            }
        } else if (dialog == payDialog) {
            switch (item.getId()) {
                case 1:
                    requestPayInfo("wx");
                    break;
                case 2:
                    requestPayInfo("alipay");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 设置页面地址
     */
    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    @Override
    public void onTouchDown() {
    }

    @Override
    public void onNotPermitted() {
    }

    /**
     * Sends the finished stroke with the paint, parentId and screen size on PainterManager's task
     * runner. paintInfo is read when the task runs, not when it is queued. An empty stroke sends
     * nothing.
     */
    @Override
    public void onStrokeEnd(final List<WhiteboardMessage.Point> points) {
        if (points == null || points.isEmpty()) {
            return;
        }
        final PainterManager painter = PainterManager.getInstance(getActivity().getApplicationContext());
        painter.submitTask(new Runnable() {
            @Override
            public void run() {
                painter.sendDoodle(points, paintInfo, parentId, "1", screenWidth, screenHeight);
            }
        });
    }

    /**
     * Needs the doodle view, which exists only in layouts that include it.
     */
    public void setPaintPermission(boolean permission) {
        doodleView.setOptionPerssion(permission);
    }

    /**
     * Always passes clientId in the extra map, plus groupId when known and userId for message type
     * "1152". When the user has an alias and the hash of the URL host matches the school or
     * subdomain key, the alias is also passed as tokenId and the URL gains query parameters.
     * lastUrl then records the URL as it was passed in.
     */
    protected void loadUrl(String pageUrl) {
        HashMap<String, String> extra = new HashMap<>(3);
        extra.put("clientId", MGApp.getClientId(getActivity()));
        UserInfo userInfo = UserInfo.getInstance();
        String alias = userInfo.getAlias();
        String url = pageUrl;
        if (!StringUtils.isEmpty(alias)) {
            String schoolKey = userInfo.getSchool();
            String subDomainKey = userInfo.getSubDomain();
            if (!StringUtils.isEmpty(schoolKey) || !StringUtils.isEmpty(subDomainKey)) {
                try {
                    String encodeHost = CryptoUtils.hash(Uri.parse(pageUrl).getHost());
                    if (encodeHost != null
                            && ((!StringUtils.isEmpty(schoolKey) && CryptoUtils.matches(encodeHost, schoolKey))
                            || (!StringUtils.isEmpty(subDomainKey) && CryptoUtils.matches(encodeHost, subDomainKey)))) {
                        extra.put("tokenId", alias);
                        // A year book without a display model keeps the right button. Any other
                        // matching page hides the more button unless it shows an attachment.
                        if (isYearBook && StringUtils.isEmpty(displayModel)) {
                            rightButton.setVisibility(View.VISIBLE);
                        } else {
                            if (rightButton != null && StringUtils.isEmpty(attachmentId)) {
                                showMoreButton = false;
                                rightButton.setVisibility(View.GONE);
                            }

                            if (cn.soldalix.groups.AppConfig.Options.forceHttp() && !StringUtils.nullSafeEquals(pageUrl, lastUrl)
                                    && pageUrl.length() > 8
                                    && "https://".equalsIgnoreCase(pageUrl.substring(0, 5))) {
                                url = "http://" + pageUrl.substring(7);
                            }
                        }
                    }

                    // The school key must also appear in the URL text, and the URL must not
                    // contain "1143". For example, with alias T and client id C, a URL without "?"
                    // becomes URL?clientId=C&tokenId=T. For the sport data title or message type
                    // "1055", the alias goes in a token parameter instead. An existing token or
                    // tokenId parameter is not added twice.
                    if (StringUtils.isNotEmpty(alias) && extra.containsKey("tokenId")
                            && url.contains(StringUtils.nullToEmpty(UserInfo.getInstance().getSchool()))
                            && !url.contains("1143")) {
                        if (url.contains("?")) {
                            url = StringUtils.concat(url, "&clientId=", MGApp.getClientId(getActivity()));
                        } else {
                            url = StringUtils.concat(url, "?clientId=", MGApp.getClientId(getActivity()));
                        }
                        if (getString(R.string.sport_data).equals(pageTitle) || "1055".equals(messageType)) {
                            if (!url.contains("token")) {
                                url = StringUtils.concat(url, "&token=", alias);
                            }
                        } else if (!url.contains("tokenId")) {
                            url = StringUtils.concat(url, "&tokenId=", alias);
                        }
                    }
                } catch (Exception e) {
                    // Any failure is logged, and loading continues with whatever was added before
                    // it.
                    FileLogger.logError("WebPageFragment", "loadUrl error", e);
                }
            }
        }

        if (groupNumber != null) {
            extra.put("groupId", groupNumber);
        }
        // 载入自定义小程序
        if ("1152".equals(messageType)) {
            extra.put("userId", getUserId2());
        }

        webView.loadUrl(url, extra);
        lastUrl = pageUrl;
    }

    /**
     * Only the string form of EnableFlag.ENABLED turns on landscape. Other values clear the full
     * screen and no-limits window flags and return to portrait.
     */
    protected void setOrientation(String orientation) {
        if (StringUtils.isSameOrEqual(orientation, String.valueOf(Constants.EnableFlag.ENABLED))) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            Window window = getActivity().getWindow();
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(attrs);
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    protected int getLayoutId() {
        // onCreate must read fromVc before the view is inflated for the right layout to be chosen.
        return fromVc ? R.layout.bar_web_page : R.layout.web_page;
    }

    public void onPaintClick() {
        if (optionBar != null) {
            optionBar.showPaintPanel();
        }
    }

    /**
     * Always consumes the key. With JS support, the page is asked through wc.postAction, and
     * MSG_EXIT closes it 200 ms later unless the reply arrives first and removes that message. An
     * empty or "null" reply goes back in the page. "exit" closes. "back" means the page handled
     * the key itself. Any other action goes back in the page.
     */
    @Override
    public boolean onBackPressed() {
        if (fromVc) {
            if (!relationPending) {
                showExitDialog();
            }
        } else if (fromVs) {
            closeSelf();
        } else if (AppConfig.supportsEvaluateJs()) {
            webView.evaluateJavascript("javascript:wc.postAction()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    handler.removeMessages(MSG_EXIT);

                    if (StringUtils.isEmpty(value) || "null".equalsIgnoreCase(value)) {
                        // 点击返回键应该回到之前的状态
                        if (exitInterceptor == null || !exitInterceptor.intercept(WebPageFragment.this)) {
                            goBackInPage();
                        }
                        return;
                    }

                    // The reply arrives as a JSON-encoded string. For example,
                    // "{\"action\":\"back\"}" with its outer quotes becomes {"action":"back"}.
                    // Every backslash is removed, including ones inside values.
                    if (value.startsWith("\"")) {
                        value = value.substring(1);
                    }

                    if (value.endsWith("\"")) {
                        value = value.substring(0, value.length() - 1);
                    }

                    if (value.contains("\\")) {
                        value = value.replaceAll("\\\\", "");
                    }

                    CommandData messageObj = CommandData.fromJson(value);
                    // A reply that is not a command still closes the page when its text contains
                    // "exit".
                    if (messageObj == null) {
                        // 直接退出应用
                        if (value.contains("exit") && (exitInterceptor == null
                                || !exitInterceptor.intercept(WebPageFragment.this))) {
                            closeSelf();
                        }
                        return;
                    }

                    String opt = messageObj.getAction();
                    // exit   关闭当前
                    if ("exit".equals(opt)) {
                        if (exitInterceptor == null || !exitInterceptor.intercept(WebPageFragment.this)) {
                            closeSelf();
                        }
                    } else if (!"back".equals(opt)) {
                        // 点击返回键应该回到之前的状态
                        goBackInPage();
                    }
                }
            });
            handler.sendEmptyMessageDelayed(MSG_EXIT, 200);
        } else {
            goBackInPage();
        }
        return true;
    }

    public void onExitClick() {
        // 退出全屏
        showExitDialog();
    }

    /**
     * Runs after onViewCreated, so webView and jsBridge exist. It enables JavaScript, zoom, wide
     * viewport, DOM storage and file access, and allows mixed content in compatibility mode from
     * Android 5.0. "disable_cache" chooses between no caching and Utility's cache setup. It then
     * registers the bridge and loads pageUrl.
     */
    @Override
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    public void onActivityCreated(Bundle savedInstanceState) {
        boolean disableCache = false;
        super.onActivityCreated(savedInstanceState);

        if (!statusBarVisible) {
            Utility.hideTitleBar(getView(), getActivity());
        }

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        Bundle data = getArguments();
        if (data != null) {
            if (data.getBoolean("disable_long_click", false)) {
                webView.setLongClickable(false);
            }
            disableCache = data.getBoolean("disable_cache", false);
        }
        if (disableCache) {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            Utility.configureWebCache(webView);
        }

        Utility.enableHardwareAccelerated(getActivity());
        // The bridge is added before the first load, because an interface added later is visible
        // only after the next page load.
        webView.addJavascriptInterface(jsBridge, "jsObj");

        if (StringUtils.isNotEmpty(pageUrl)) {
            loadUrl(pageUrl);
        }

        if (footer != null) {
            footer.bindFragment(this, messageType, groupId, groupNumber, groupName, groupType, isInDualPanel(),
                    getUserId2());
        }
    }

    /**
     * A non-OK result first answers any pending file chooser callback with nothing, so the page's
     * file input is released. OK results are then routed by request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        if (resultCode != android.app.Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            if (uploadCallback != null) {
                uploadCallback.onReceiveValue(null);
                uploadCallback = null;
            }
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(new Uri[0]);
                filePathCallback = null;
            }
            return;
        }

        switch (requestCode) {
            case REQUEST_FILE_CHOOSER:
                if (uploadCallback != null) {
                    // A result with no data passes null to the single-file callback.
                    Uri result = data == null ? null : data.getData();
                    uploadCallback.onReceiveValue(result);
                    uploadCallback = null;
                }
                break;
            case REQUEST_FILE_CHOOSER_MULTI:
                if (filePathCallback != null) {
                    Uri uri = data == null ? null : data.getData();
                    if (uri != null) {
                        filePathCallback.onReceiveValue(new Uri[]{uri});
                    } else {
                        filePathCallback.onReceiveValue(new Uri[0]);
                    }
                    filePathCallback = null;
                }
                break;
            case REQUEST_VC_SCREEN:
                // A relation in the "text" extra sets relationPending and shows the answer on the
                // option bar until onContinueClick.
                if (data != null) {
                    String text = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(text)) {
                        relationInfo = GroupRelationInfo.fromJson(text);
                        if (relationInfo != null) {
                            relationPending = true;
                            optionBar.showAnswer(relationInfo.getName());
                        }
                    }
                }
                break;
            case REQUEST_SELECT_IMAGE:
                // Uploads the first selected path if that file exists. The FileResp reply
                // continues in uploadGroupImage with the same pendingMessage.
                if (pendingMessage != null && data != null) {
                    String[] imageArray = data.getStringArrayExtra("selected_paths");
                    if (imageArray != null && imageArray.length > 0) {
                        String path = imageArray[0];
                        if (!StringUtils.isEmpty(path)) {
                            File file = new File(path);
                            if (file.exists()) {
                                showProgress(R.string.submitting_data, false);
                                initHandler();
                                FileManager.getInstance(getActivity().getApplicationContext())
                                        .uploadFileWithProgress(path, file.getName(), null, null,
                                                new WeakRefResponseListener(this));
                            }
                        }
                    }
                }
                break;
            // For example, contactId 42 and year Y load the year book query URL with
            // ?studentId=42&year=Y. Without a contact id, the group number and any display model
            // are used instead. An empty year loads nothing but still clears the stored year.
            case REQUEST_SELECT_YEAR:
                if (data != null) {
                    String selectedYear = data.getStringExtra("year");
                    year = selectedYear;
                    if (!StringUtils.isEmpty(selectedYear)) {
                        if (!StringUtils.isEmpty(contactId)) {
                            String path = ServerUrls.buildUrl("/business/yearbook/query");
                            StringBuilder builder = new StringBuilder();
                            builder.append(path);
                            builder.append("?studentId=").append(contactId);
                            builder.append("&year=").append(selectedYear);
                            loadUrl(builder.toString());
                            break;
                        }
                        String path = ServerUrls.buildUrl("/business/yearbook/query");
                        StringBuilder builder = new StringBuilder();
                        builder.append(path);
                        if (!StringUtils.isEmpty(groupNumber)) {
                            builder.append("?groupId=").append(groupNumber);
                        }
                        builder.append("&year=").append(selectedYear);
                        if (!StringUtils.isEmpty(displayModel)) {
                            builder.append("&display=").append(displayModel);
                        }
                        loadUrl(builder.toString());
                    }
                }
                break;
            case REQUEST_GROW_RECORD:
                // Reports the grow record command's action back to the page with no value once the
                // screen returns OK.
                if (AppConfig.supportsEvaluateJs() && pendingMessage != null) {
                    CommandData messageObj = new CommandData();
                    messageObj.setAction(pendingMessage.getAction());
                    String url = "javascript:wc.jsAction('" + messageObj.toJson() + "')";
                    webView.evaluateJavascript(url, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                        }
                    });
                }
                break;
            case REQUEST_BADGE_FINISH:
                // Any OK result from the band screen finishes this page with an empty result.
                setResultAndFinish(new Intent());
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Right button priority: year selection for year books, then forwarding when a share URL
     * exists, then group info for group type "5" with a group number, and finally the more menu.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.title_left_img_btn) {
            clearDiagnosisCause();
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            if (isYearBook) {
                startActivityForResult(NormalActivity.yearSelectIntent(getActivity(), groupNumber, contactId),
                        REQUEST_SELECT_YEAR);
            } else if (!StringUtils.isEmpty(shareUrl)) {
                showForwardDialog();
            } else if ("5".equals(groupType)) {
                if (groupNumber != null) {
                    startActivity(NormalActivity.groupInfoIntent(getActivity(), groupId, groupName));
                }
            } else {
                showMoreMenu();
            }
        } else if (id == R.id.evaluate_covert) {
            // A grade id opens the physical test screen. Otherwise, when the page came from every
            // sport, activity result 8 is set before closing.
            if (StringUtils.isNotEmpty(gradeId)) {
                startActivity(NormalActivity.physicalTestIntent(getActivity(), gradeId, gradeName, groupId,
                        groupNumber));
            } else if (fromEverySport) {
                getActivity().setResult(8);
                closeSelf();
            }
        }
    }

    /**
     * Reads the arguments before any view exists, since createContentView, onViewCreated and
     * onActivityCreated depend on fromVc, pageUrl, the titles and the flags set here.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("page_url")) {
                pageUrl = args.getString("page_url");
            }
            if (!StringUtils.isEmpty(pageUrl)) {
                pageUrl = Utility.ensureHttpPrefix(pageUrl);
            }
            pageTitle = args.getString("page_title");
            groupNumber = args.getString("group_number");
            groupType = args.getString("group_type");
            groupId = args.getString("group_id");
            groupName = args.getString("group_name");
            landscape = args.getBoolean("landscape", false);
            messageType = args.getString("message_type");
            hideInitialBack = args.getBoolean("hide_initial_back", false);
            if (args.containsKey("attachment_uri")) {
                attachmentUri = (Uri) args.getParcelable("attachment_uri");
            }
            if (args.containsKey("attachment_id")) {
                attachmentId = args.getString("attachment_id");
            }
            if (args.containsKey("display_model")) {
                displayModel = args.getString("display_model");
            }
            if (args.containsKey("contact_id")) {
                contactId = args.getString("contact_id");
            }
            if (args.containsKey("year")) {
                year = args.getString("year");
            }
            fromEverySport = args.getBoolean("extra_from_every_sport", false);
            fromVbadge = args.getBoolean("from_vbadge", false);
            // getLong gives 0 when "id" is missing.
            badgeId = args.getLong("id");
            cardId = args.getString("card_id", "");
            isYearBook = args.getBoolean("year_book", false);
            fromVc = args.getBoolean("from_vc");
            fromVs = args.getBoolean("from_vs", false);
            fromVbracelet = args.getBoolean("from_vbracelet");
            if (fromVc) {
                parentId = args.getString("parent_id");
                setOrientation(String.valueOf(Constants.EnableFlag.ENABLED));
                fullScreen = Utility.hasFlagInLastDigits(pageTitle);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                // For example, a URL ending in "?" gets "type=1", one already containing "?" gets
                // "&type=1", and any other gets "?type=1".
                if (pageUrl.endsWith("?")) {
                    pageUrl = pageUrl + "type=1";
                } else if (pageUrl.contains("?")) {
                    pageUrl = pageUrl + "&type=1";
                } else {
                    pageUrl = pageUrl + "?type=1";
                }
            }
            subTitle = args.getString("sub_title");
            if (args.containsKey("start_time")) {
                startDate = args.getString("start_time");
            }
            if (args.containsKey("end_time")) {
                endDate = args.getString("end_time");
            }
            if (args.containsKey("grade_id")) {
                gradeId = args.getString("grade_id");
                gradeName = args.getString("grade_name");
            }
        }
    }

    /**
     * Hides and destroys the web view, drops the menu and exit dialogs, unregisters receivers and
     * cancels the band timer. The webView field stays set but must not be used after destroy.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webView != null) {
            webView.setVisibility(View.GONE);
            webView.destroy();
        }
        if (menuDialog != null) {
            menuDialog.clear();
            menuDialog = null;
        }

        unregisterReceivers();
        if (exitDialog != null) {
            if (exitDialog.isShowing()) {
                exitDialog.hide();
            }
            exitDialog = null;
        }

        if (titleMap != null) {
            titleMap.clear();
        }
        if (fromVbracelet) {
            TimerManager.getInstance().cancel("tag_timer_check_vband");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // WebView.onPause and onResume became public API in Honeycomb, which the version check
        // matches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && webView != null) {
            webView.onResume();
        }

        // Reapplied on every resume for landscape pages that have a URL.
        if (!StringUtils.isEmpty(pageUrl) && landscape) {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            UIAction.hideNavigation(getActivity());
        }
    }

    /**
     * Builds the title bar, WebView clients and JS bridge, then decides the right button. After
     * that it sets up the whiteboard for fromVc, the switch bar, the evaluate button and the band
     * timer. The attachment check below can return early, which skips every step after it.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        backButton = UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        if (fromVs && backButton != null) {
            int padding = ScreenUtils.dpToPx(getActivity(), 30);
            backButton.setPadding(padding, 0, padding, 0);
        }

        if (hideInitialBack) {
            backButton.setVisibility(View.INVISIBLE);
        }

        titleText = (TextView) view.findViewById(R.id.title_text);
        progressBar = (ProgressBar) view.findViewById(R.id.title_right_btn);
        webView = (MGWebView) view.findViewById(R.id.webview);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // The WebView client and chrome client must be set before onActivityCreated starts the
        // first load.
        webView.setWebViewClient(new PageLoadHandler(shouldCacheWebView()));
        webView.setWebChromeClient(new TitleChromeClient());
        jsBridge = new MGWebView.JsInterface(handler, ACTION_JS_CALLBACK);

        if (pageTitle != null) {
            titleText.setText(pageTitle);
        }
        // This button may be replaced below by setRightImageButton; later code uses whichever
        // button is assigned last.
        rightButton = (ImageButton) view.findViewById(R.id.title_right_img_btn);
        rightButton.setOnClickListener(this);

        // Message type "1123" swaps the single title for a two-line title and adds a text button
        // labelled with the exam tabulation text.
        if (!StringUtils.isEmpty(messageType) && "1123".equals(messageType)) {
            if (titleText != null) {
                titleText.setVisibility(View.GONE);
            }
            subTitleView = (LinearLayout) view.findViewById(R.id.sub_tittle_view);
            firstTitleText = (TextView) view.findViewById(R.id.first_title_text);
            secondTitleText = (TextView) view.findViewById(R.id.second_title_text);
            firstTitleText.setText(StringUtils.nullToEmpty(pageTitle));
            if (StringUtils.isEmpty(subTitle)) {
                secondTitleText.setText(StringUtils.nullToEmpty(groupName));
            } else {
                secondTitleText.setText(StringUtils.nullToEmpty(subTitle));
            }

            subTitleView.setVisibility(View.VISIBLE);
            rightTextButton = (Button) view.findViewById(R.id.tittle_bar_right_btn);
            rightTextButton.setOnClickListener(this);
            rightTextButton.setText(R.string.exam_tabulation);
        } else if (isYearBook) {
            rightButton = UIAction.setRightImageButton(view, R.drawable.bg_calendar, this);
        } else {
            rightButton = UIAction.setRightImageButton(view, R.drawable.ic_more, this);
        }
        // Activity pages and band mode never show the right button and clear showMoreButton for
        // later loads.
        if (pageUrl != null && !pageUrl.contains("/rest/activity/page/") && !fromVbracelet) {
            if (attachmentUri != null && !StringUtils.isEmpty(attachmentId)
                    && ContentQueries.AttachmentRecord.findTimeAndType(getActivity(), attachmentUri, attachmentId,
                    getUserId2()) == null) {
                // 下载界面，找不到附件信息的不显示分享菜单
                rightButton.setVisibility(View.GONE);
                showMoreButton = false;
                return;
            }
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.GONE);
            showMoreButton = false;
        }

        // Only the bar layout is expected to contain the doodle view. When present, it starts with
        // the small red pen and permission to draw.
        doodleView = (VcDoodleView) view.findViewById(R.id.doodle);
        if (doodleView != null) {
            paintInfo = new WhiteboardMessage.Paint();
            paintInfo.setSize(Integer.valueOf((int) getResources().getDimension(R.dimen.vc_paint_small_size)));
            paintInfo.setColor(getString(R.string.vc_paint_read_color));
            doodleView.setColor(getResources().getColor(R.color.vc_paint_read_color));
            doodleView.setStrokeWidth(getResources().getDimension(R.dimen.vc_paint_small_size));
            doodleView.setOptionPerssion(true);
            doodleView.setDrawListener(this);
            if (!fullScreen) {
                doodleView.setVisibility(View.GONE);
            }
        }
        optionBar = (VcOptionBar) view.findViewById(R.id.vc_option_bar);
        if (optionBar != null) {
            optionBar.setOnOptionClick(new OptionBarListener());
            if (!fullScreen) {
                optionBar.setPauseVisibility(View.GONE);
                optionBar.setPenVisibility(View.GONE);
                optionBar.setScreenVisibility(View.VISIBLE);
                optionBar.setPrevNextVisibility(View.GONE);
                optionBar.setCleanVisibility(View.GONE);
            }
        }
        // fromVc mode hides the title bar and registers the whiteboard and pay receivers. It also
        // records the display size, which the doodle view and outgoing strokes and answers use for
        // scaling.
        if (fromVc) {
            registerReceivers();
            view.findViewById(R.id.title_bar).setVisibility(View.GONE);
            WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            screenWidth = windowManager.getDefaultDisplay().getWidth();
            screenHeight = windowManager.getDefaultDisplay().getHeight();
            doodleView.setScreenWidth(screenWidth);
            doodleView.setScreenHeight(screenHeight);
            if (!fullScreen) {
                webView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                touchStartY = motionEvent.getY();
                                break;
                            case MotionEvent.ACTION_UP:
                                // For example, a touch pressed at y=300 and released at y=450
                                // moves 150 pixels, more than 100, so a capture runs 500 ms later.
                                // Returning false leaves the touch to the web view.
                                if (Math.abs(motionEvent.getY() - touchStartY) > 100.0F) {
                                    handler.sendEmptyMessageDelayed(MSG_CAPTURE_SCREEN, 500);
                                }
                                break;
                            default:
                                break;
                        }
                        return false;
                    }
                });
            }
        }
        initSwitchBar(view);

        if (!StringUtils.isEmpty(gradeId) || fromEverySport) {
            Button button = (Button) view.findViewById(R.id.evaluate_covert);
            if (fromEverySport) {
                button.setText(R.string.go_movement);
            }
            button.setOnClickListener(this);
            button.setVisibility(View.VISIBLE);
        }

        // After 15 seconds, a toast warns if the band is still not connected. The timer's tag lets
        // onDestroyView cancel it.
        if (fromVbracelet) {
            registerSportReceiver();
            TimerManager.getInstance().newBuilder().setTag("tag_timer_check_vband").setDelay(15L, TimeUnit.SECONDS)
                    .build().setCallback(new Timer.Callback() {
                @Override
                public void onTimeout() {
                    if (isAdded() && !BleManager.getInstance().isConnected()) {
                        ToastUtils.showShortRes(getActivity(), R.string.band_connect_timeout);
                    }
                }
            }).start();
        }
    }

    /**
     * When not yet full screen, it opens full screen mode. When already full screen, it opens the
     * answer screen, whose result becomes relationInfo.
     */
    public void onScreenClick() {
        if (!fullScreen) {
            Utility.startVcFullScreen(getActivity(), groupNumber, parentId, getUserId2(), getUserId2(), fullScreen);
        } else {
            startActivityForResult(NormalActivity.buildAnswerIntent(getActivity(), groupNumber, parentId, "1", true),
                    REQUEST_VC_SCREEN);
        }
    }

    /**
     * Hides the option bar so it is left out of the captured image, then sends the encoded capture
     * as an answer. The bar comes back only when a capture path was produced.
     */
    public void onPauseClick() {
        // 暂停
        optionBar.setVisibility(View.GONE);

        String filePath = Utility.captureWindowEncoded(getActivity());
        if (!StringUtils.isEmpty(filePath)) {
            PainterManager.getInstance(getActivity().getApplicationContext())
                    .sendAnswerAsync(filePath, parentId, "1", screenWidth, screenHeight);
            optionBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks the page to turn back, clears the strokes of the old page and then schedules a capture.
     * Without JS evaluation nothing happens.
     */
    public void onPrevClick() {
        // 上一页
        if (AppConfig.supportsEvaluateJs()) {
            webView.evaluateJavascript("javascript:wc.postAction('prev')", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    doodleView.clear();
                    // 页面和事件不同步，有1s的延迟
                    handler.sendEmptyMessageDelayed(MSG_CAPTURE_SCREEN, 1000);
                }
            });
        }
    }

    /**
     * Same as onPrevClick, with "next" sent to the page.
     */
    public void onNextClick() {
        // 下一页
        if (AppConfig.supportsEvaluateJs()) {
            webView.evaluateJavascript("javascript:wc.postAction('next')", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    doodleView.clear();
                    // 页面和事件不同步，有1s的延迟
                    handler.sendEmptyMessageDelayed(MSG_CAPTURE_SCREEN, 1000);
                }
            });
        }
    }

    /**
     * Clears the local strokes and captures the clean page a second later.
     */
    public void onCleanClick() {
        // 清除，白板清除
        doodleView.clear();
        handler.sendEmptyMessageDelayed(MSG_CAPTURE_SCREEN, 1000);
    }

    /**
     * Clears relationPending at once, then sends the relation on PainterManager's task runner and
     * hides the answer panel when sendUnanswerGroup returns true.
     */
    public void onContinueClick() {
        if (relationInfo != null) {
            relationPending = false;
            final PainterManager painter = PainterManager.getInstance(getActivity().getApplicationContext());
            painter.submitTask(new Runnable() {
                @Override
                public void run() {
                    if (painter.sendUnanswerGroup(parentId, "1", relationInfo)) {
                        optionBar.hideAnswer();
                    }
                }
            });
        }
    }

    /** Hands the option bar's taps to the whiteboard actions of this page. */
    private class OptionBarListener implements VcOptionBar.OptionClickListener {
        @Override
        public void onStop() {
            onExitClick();
        }

        @Override
        public void onPauseOrResume(boolean isPlaying) {
            onPauseClick();
        }

        @Override
        public void onPerson() {
            // A web page has no class member list to show.
        }

        @Override
        public void onScreen() {
            onScreenClick();
        }

        @Override
        public void onPrev() {
            onPrevClick();
        }

        @Override
        public void onNext() {
            onNextClick();
        }

        @Override
        public void onClean() {
            onCleanClick();
        }

        @Override
        public void onAnswerEnd() {
            onContinueClick();
        }

        @Override
        public void onPenSizeChanged(float size) {
            onPaintSizeSelected(size);
        }

        @Override
        public void onColorChanged(int color) {
            onPaintColorSelected(color);
        }
    }

    /**
     * Turns local broadcasts into handler messages that carry the intent, so their work runs on
     * the handler's thread. Broadcasts that arrive after detach are dropped.
     */
    public class CommonBroadcastReceiver extends BroadcastReceiver {
        private Handler handler;

        public CommonBroadcastReceiver(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAdded()) {
                return;
            }

            String action = intent.getAction();
            // 白板划线等接收
            if ("cn.soldalix.yjl.ly.action.VC_PUSH".equals(action)) {
                handler.obtainMessage(ACTION_VC_PUSH, intent).sendToTarget();
            } else if ("cn.soldalix.yjl.ly.action.UPLOAD_SPORT_DATA".equals(action)) {
                handler.obtainMessage(ACTION_REFRESH_WEB_PAGE, intent).sendToTarget();
            }
        }
    }

    /**
     * 拦截物理返回键、右上角返回。
     */
    public interface BackInterceptor {
        /**
         * Return true to keep the page open. It is called with this fragment just before a close.
         */
        boolean intercept(WebPageFragment fragment);
    }

    /**
     * Shows each page's reported title and remembers it by URL for later visits. File chooser
     * requests are passed to openFileChooser.
     */
    private class TitleChromeClient extends MGWebView.PageChromeClient {

        public TitleChromeClient() {
        }

        @Override
        public void onPageTitleReceived(MGWebView view, String title) {
            super.onPageTitleReceived(view, title);
            String url = view.getUrl();
            // Titles for pages with no URL are neither shown nor stored.
            if (StringUtils.isEmpty(url)) {
                return;
            }
            if (titleMap == null) {
                titleMap = new HashMap<>();
            }
            titleText.setText(title);
            titleMap.put(url, title);
        }

        @Override
        public boolean showFileChooser(MGWebView view, ValueCallback<Uri[]> filePathCallback,
                                     WebChromeClient.FileChooserParams fileChooserParams) {
            WebPageFragment.this.openFileChooser(filePathCallback);
            // Returns true because the callback is answered later, in onActivityResult.
            return true;
        }
    }

    /**
     * Keeps the title bar and progress in step with page loads, and routes link clicks back
     * through loadUrl so they get the same parameters as the first page.
     */
    private class PageLoadHandler extends MGWebView.PageWebViewClient {
        private final boolean cacheEnabled;

        public PageLoadHandler(boolean cacheEnabled) {
            this.cacheEnabled = cacheEnabled;
        }

        /**
         * Records the error, restores the right button and blanks the page body.
         * onPageFinishedHook recognises that blanking URL and skips its back-button update.
         */
        @Override
        public void onPageError(MGWebView view, int errorCode, String description, String failingUrl) {
            super.onPageError(view, errorCode, description, failingUrl);
            WebPageFragment.this.errorCode = errorCode;
            updateRightButton();
            view.loadUrl("javascript:document.body.innerHTML=\"\"");
        }

        @Override
        public void onPageFinishedHook(MGWebView view, String url) {
            super.onPageFinishedHook(view, url);
            updateRightButton();

            if (hideInitialBack && !"javascript:document.body.innerHTML=\"\"".equals(url)) {
                if (view.canGoBack()) {
                    backButton.setVisibility(View.VISIBLE);
                } else {
                    backButton.setVisibility(View.INVISIBLE);
                }
            }
            // In fromVc mode, each finished page is captured a second later.
            if (fromVc) {
                handler.sendEmptyMessageDelayed(MSG_CAPTURE_SCREEN, 1000);
            }
            // 控制刷新
            if (needRefresh) {
                needRefresh = false;
                refreshWebPage();
            }

            onPageLoaded(view, url);
        }

        @Override
        public void onPageStartedHook(MGWebView view, String url, Bitmap icon) {
            super.onPageStartedHook(view, url, icon);

            if (!url.startsWith("file://")) {
                showPageProgress();
                if (titleMap != null) {
                    String title = titleMap.get(url);
                    if (title != null && titleText != null) {
                        titleText.setText(title);
                    }
                }
            }

            onPageStarted(view, url, icon);
        }

        /**
         * http, https and file links are loaded through loadUrl so the extras and token parameters
         * are added, and the base class decides the return value. Other schemes return false and
         * are left to the WebView.
         */
        @Override
        public boolean shouldOverrideUrl(MGWebView view, String url) {
            if (url.startsWith("http") || url.startsWith("https") || url.startsWith("file://")) {
                loadUrl(url);
                return super.shouldOverrideUrl(view, url);
            }

            return false;
        }
    }
}
