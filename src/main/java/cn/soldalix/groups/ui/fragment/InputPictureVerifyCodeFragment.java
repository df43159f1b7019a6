/*
 * Shows a screen where the user types a mobile number and the four characters of a picture
 * captcha, then checks both with the server and opens the next screen. The captcha image is
 * requested with a timestamp stored in lastRequestTime, and checkVerifyCode sends that same
 * timestamp, so a check always refers to the most recently loaded image. handleResponse receives
 * the check result, sets noRelation from whether the reply carries a relation, and passes the
 * extracted values to goToNextStep. goToNextStep reads noRelation and picks one of two fragments.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import cn.soldalix.architecture.login_forget_psw.InputStuNameAndClassFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.FragmentUtil;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 *  图片验证码
 */
@FragmentName("InputPictureVerifyCodeFragment")
public class InputPictureVerifyCodeFragment extends BaseResponseFragment implements View.OnClickListener {

    private ImageView verifyCodeImage;
    private EditText picVerifyCodeEdit;
    private EditText mobileEdit;
    /**
     * Read from the "next" argument and defaults to 0; goToNextStep navigates only when it is 1.
     */
    private int nextStep;
    private String title;
    /**
     * Set each time a new captcha image is requested, and sent with the check so the server can
     * match the typed code to that image.
     */
    private long lastRequestTime;
    /**
     * Written by handleResponse just before goToNextStep reads it, so it always reflects the
     * latest check result.
     */
    private boolean noRelation;
    private boolean isRegister;
    /**
     * Created lazily by getUserManager on first use.
     */
    private UserManager userManager;

    /**
     * Packs the step and title into the arguments bundle that onCreate unpacks under the same
     * "next" and "title" keys.
     */
    public static InputPictureVerifyCodeFragment newInstance(int nextStep, String title) {
        Bundle b = new Bundle(2);
        b.putInt("next", nextStep);
        b.putString("title", title);
        InputPictureVerifyCodeFragment f = new InputPictureVerifyCodeFragment();
        f.setArguments(b);
        return f;
    }


    /**
     * Does nothing unless nextStep is 1, so with the default of 0 a successful check leaves the
     * user on this screen. With a relation it opens the student-name screen with the id, group
     * JSON and student number. Without one it pushes InputMobileFragment onto the back stack with
     * the forget-password title and the server message as the name.
     */
    private void goToNextStep(String userName, Long userId, String groupResp) {
        if (nextStep == 1) {
            if (!noRelation) {//有关系
                FragmentUtil.addFragment(getFragmentManager(), R.id.content_frame, InputStuNameAndClassFragment
                        .newInstance(userId, groupResp, userName));
            } else {//没有关系
                // This local title hides the field of the same name; it is only the
                // forget-password string passed to the next screen.
                String title = getString(R.string.forget_pwd_title);
                getFragmentManager().beginTransaction()
                        .add(R.id.content_frame, InputMobileFragment
                                .newInstance(1, title, userName))
                        .addToBackStack(null)
                        .commit();
            }
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: nextStep 0 and a null title, which the
        // view shows as an empty string.
        Bundle arguments = getArguments();
        if (arguments != null) {
            nextStep = arguments.getInt("next", 0);
            title = arguments.getString("title");
            isRegister = arguments.getBoolean("isRegister", false);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        TextView titleText = (TextView) view.findViewById(R.id.title_text);
        titleText.setText(StringUtils.nullToEmpty(title));
        UIAction.setRightButton(view, R.string.register_input_mobile_act_next, this);

        View mobileView = view.findViewById(R.id.mobile_num);
        mobileEdit = (EditText) mobileView.findViewById(R.id.text);
        mobileEdit.setHint(R.string.register_mobile_stuNo_hint_mobile_num);
        mobileEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        // The filter caps input at 15 characters and onClick rejects anything under 11, so only 11
        // to 15 characters get through.
        mobileEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        UIAction.setBackgroundKeepPadding(mobileView, R.drawable.bg_input_line_divider);

        View picVerifyCode = view.findViewById(R.id.pic_verify_code);
        verifyCodeImage = (ImageView) view.findViewById(R.id.image_verify_code);
        picVerifyCodeEdit = (EditText) picVerifyCode.findViewById(R.id.text);
        picVerifyCodeEdit.setHint(R.string.register_input_mobile_hint_picture_verify_code);
        picVerifyCodeEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        // Caps the captcha entry at four characters.
        picVerifyCodeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        Button btn = (Button) picVerifyCode.findViewById(R.id.btn_get_pic);
        btn.setText(R.string.register_input_mobile_act_get_picture_verify_code);
        btn.setOnClickListener(this);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first captcha image is loaded only once the activity exists, because loadVerifyCodeImage
        // passes getActivity() to the image loader.
        loadVerifyCodeImage();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_btn || id == R.id.title_right_img_btn) {
            // The title buttons can fire before onViewCreated has bound the fields, so the click
            // is ignored until then.
            if (mobileEdit == null) {
                return;
            }
            String mobile = mobileEdit.getText().toString().trim();
            if (StringUtils.isEmpty(mobile)) {
                showLongToastRes(R.string.register_mobile_stuNo_hint_mobile_num);
                return;
            } else if (mobile.length() < 11) {
                showLongToastRes(R.string.register_mobile_stuNo_hint_mobile_num);
                return;
            }

            // The value may come back null as well as empty; StringUtils.isEmpty covers both
            // cases.
            String verifyCode = UIAction.getTrimmedTextOrNull(picVerifyCodeEdit);
            if (StringUtils.isEmpty(verifyCode)) {
                showLongToastRes(R.string.register_input_mobile_hint_verify_code);
                return;
            }

            // The keyboard is hidden before checkVerifyCode shows its progress dialog.
            KeyboardUtils.hideSoftInput(getActivity(), getView());

            checkVerifyCode(mobile, verifyCode);


        } else if (id == R.id.btn_get_pic) {
            // Requests a new image, which replaces lastRequestTime, so the next check uses the new
            // timestamp.
            loadVerifyCodeImage();
        }

    }

    private void loadVerifyCodeImage() {
        // The same millisecond value goes into the URL's ts query through %d and stays in the
        // field. A new value gives a new URL each time, so a fresh image is fetched.
        lastRequestTime = System.currentTimeMillis();
        ImageLoader.loadRoundedImage(getActivity(), ServerUrls.formatUrl("/base/aas/verifycode.json?ts=%d", lastRequestTime), verifyCodeImage, R.drawable.white);
    }

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.input_picture_verify_code, container, false);
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    @Override
    protected void handleResponse(Response response) {
        // A reply can arrive after the fragment is detached, when getString and fragment
        // transactions would fail.
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            // result of the verify code check
            case 9: {
                dismissProgress();
                // The cast assumes the reply data for this request id is always
                // CheckVerifyCodeData.
                UserManager.CheckVerifyCodeData httpResp = (UserManager.CheckVerifyCodeData) response.getData();
                //没有关系
                String userName = null;
                Long userId = null;
                String gsonGroupResp = null;
                // With no relation, userId and the group JSON stay null and the name comes from
                // the reply message. Otherwise the group map is turned into a JSON string so it
                // can be handed to the next fragment as a plain string.
                if (httpResp.relation == null) {
                    noRelation = true;
                    userName = httpResp.getMessage();
                } else {
                    noRelation = false;
                    UserManager.CheckVerifyCodeData relation = httpResp.relation;
                    GroupResp groupResp = httpResp.groupMap;
                    Gson gson = GsonUtil.getGson();
                    gsonGroupResp = gson.toJson(groupResp);
                    userId = relation.userId;
                    userName = relation.studentNo;
                }
                goToNextStep(userName, userId, gsonGroupResp);
            }
            break;

            // This reply only needs the progress dialog closed.
            case 14:
                dismissProgress();
                break;

            // Request ids not handled here go to the base class.
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * 验证验证码
     */
    public void checkVerifyCode(String phone, String verifyCode) {
        // initHandler runs before the request is issued, so the reply has a handler to arrive on.
        initHandler();
        showProgress(R.string.please_wait, true);
        getUserManager().checkPhoneAccount(phone, lastRequestTime, verifyCode, new WeakRefResponseListener(this));
        // The code and timestamp are saved as soon as the request is issued, whatever the server
        // later answers.
        AppPreferences.saveCodeAndTime(verifyCode, lastRequestTime);
    }

    /**
     * The first call needs an attached activity, because the manager is built from the activity's
     * application context.
     */
    public UserManager getUserManager() {
        if (userManager == null) {
            userManager = new UserManager(getActivity().getApplicationContext());
        }
        return userManager;
    }
}
