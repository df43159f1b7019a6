/*
 * Hosts two tabs that swap a QR code scanner and the face scanner into the content container,
 * passing the school ID to whichever one is shown. start launches it with the ID as the school_id
 * extra, which the SimpleAutowire annotation with that key puts into mSchoolId. On view creation
 * the scan method stored in AppPreferences is reopened by a simulated tab click, and each tab
 * switch stores its choice again, "1" for face and "0" for QR.
 */
package cn.soldalix.architecture.scan;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.DrawableBuilderFactory;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.common.CourseTypeUtils;

import com.soldalix.SimpleAutowire;

/**
 * 微智能——刷脸/二维码扫描切换
 */
@FragmentName("SmartScanTabFragment")
public class SmartScanTabFragment extends TitleBarFragment implements View.OnClickListener {
    /**
     * Passes the school ID as the school_id extra, the key that mSchoolId is autowired from.
     */
    public static void start(Context context, String schoolId) {
        Intent intent = createActivityIntent(context, SmartScanTabFragment.class);
        intent.putExtra("school_id", schoolId);
        context.startActivity(intent);
    }
    private QrCodeScanFragment qrFragment;//二维码扫描
    private ScanFaceFragment faceFragment;//刷脸
    protected FrameLayout contentFrame;
    protected LinearLayout qrCodeTab;
    protected LinearLayout faceTab;
    @SimpleAutowire("school_id")
    private String mSchoolId;

    /**
     * Rounded rectangles with the link colour when selected and white otherwise; the selected
     * state is added before the empty state set, which matches any state.
     */
    private void initTabStyles(View view) {
        DrawableBuilderFactory.newBuilder().attachTo(view).stateList().addState(new DrawableBuilderFactory.DrawableProvider() {
            @Override
            public Drawable createDrawable() {
                GradientDrawable top = new GradientDrawable();
                top.setShape(GradientDrawable.RECTANGLE);
                top.setCornerRadius(AppResources.getDimension(R.dimen.image_cover_radius));
                top.setColor(AppResources.getColor(R.color.link_text));
                return top;
            }
        }, new int[]{android.R.attr.state_selected}).addState(new DrawableBuilderFactory.DrawableProvider() {
            @Override
            public Drawable createDrawable() {
                GradientDrawable top = new GradientDrawable();
                top.setShape(GradientDrawable.RECTANGLE);
                top.setCornerRadius(AppResources.getDimension(R.dimen.image_cover_radius));
                top.setColor(AppResources.getColor(R.color.white));
                return top;
            }
        }, new int[0]).apply();
    }

    /**
     * Both tabs share this fragment as click listener and get the same selected/unselected
     * background.
     */
    private void initViews() {
        contentFrame = (FrameLayout) findContentView(R.id.content_frame);
        faceTab = (LinearLayout) findContentView(R.id.face);
        faceTab.setOnClickListener(this);
        qrCodeTab = (LinearLayout) findContentView(R.id.qr_code);
        qrCodeTab.setOnClickListener(this);
        initTabStyles(faceTab);
        initTabStyles(qrCodeTab);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_smart_scan_tab;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.face == id) {//刷脸
            // A click on the tab already selected does nothing, so the shown fragment is not
            // rebuilt; a switch builds a new instance and replaces what is in R.id.content.
            if (!faceTab.isSelected()) {
                faceTab.setSelected(true);
                qrCodeTab.setSelected(false);
                // The tab's first child is selected along with the tab so it shows the same state.
                faceTab.getChildAt(0).setSelected(true);
                qrCodeTab.getChildAt(0).setSelected(false);
                faceFragment = ScanFaceFragment.newInstance();
                Bundle bundle = new Bundle();
                bundle.putString("school_id", mSchoolId);
                faceFragment.setArguments(bundle);
                // commitAllowingStateLoss lets the swap go through even after state has been
                // saved, at the cost of losing it if the activity is restored.
                getFragmentManager().beginTransaction().replace(R.id.content, faceFragment).commitAllowingStateLoss();
                AppPreferences.setReviewMethod("1");
            }
        } else if (R.id.qr_code == id) {
            if (!qrCodeTab.isSelected()) {
                faceTab.setSelected(false);
                qrCodeTab.setSelected(true);
                faceTab.getChildAt(0).setSelected(false);
                qrCodeTab.getChildAt(0).setSelected(true);
                qrFragment = new QrCodeScanFragment();
                Bundle bundle = new Bundle();
                bundle.putString("school_id", mSchoolId);
                // Only the QR fragment also gets scan_result set to true.
                bundle.putBoolean("scan_result", true);
                qrFragment.setArguments(bundle);
                getFragmentManager().beginTransaction().replace(R.id.content, qrFragment).commitAllowingStateLoss();
                AppPreferences.setReviewMethod("0");
            }

        } else {
            // Any other view goes to the base class click handling.
            super.onClick(v);
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        initViews();
        // Neither tab is selected yet, so the simulated click passes the isSelected check and
        // loads a fragment; if the stored method is not "0", the face tab opens.
        if (CourseTypeUtils.isEqual(AppPreferences.getReviewMethod(), "0")) {//二维码
            qrCodeTab.performClick();
        } else {
            faceTab.performClick();
        }

    }
}
