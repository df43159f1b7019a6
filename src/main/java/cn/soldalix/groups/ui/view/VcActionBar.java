/*
 * Hosts the in-class toolbar: a toggle that opens or closes a selection panel, three actions in it
 * that close the panel and report to an ActionListener, and two checkbox rows. Views are found and
 * wired in onFinishInflate, so clicks are handled only after inflation. The praxis action's
 * visibility follows showPraxis, which may be set before or after inflation.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import cn.soldalix.groups.R;

/**
 * pad在课操作栏
 */

public class VcActionBar extends RelativeLayout implements View.OnClickListener {
    /**
     * The panel's visibility is the toggle state. toolView's background is switched alongside it
     * so the two stay in step.
     */
    private View selectView;
    private CheckBox pcCheckBox;
    private CheckBox studentCheckBox;
    private ActionListener actionListener;
    private boolean showPraxis;
    private View praxisView;

    private View toolView;
    public VcActionBar(Context context) {
        super(context);
    }

    public VcActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VcActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VcActionBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Each callback runs after the panel has been closed, and only when a listener is set.
     */
    public interface ActionListener {
        void onScreenClick();
        void onPersonClick();
        void onPraxisClick();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.action_rang_select) {
            // The background mirrors the panel: pic_grounding1 while open and pic_grounding3 while
            // closed. Each action branch below resets to the closed pair.
            if (selectView.getVisibility() == VISIBLE) {
                selectView.setVisibility(GONE);
                toolView.setBackgroundResource(R.drawable.pic_grounding3);
            } else {
                selectView.setVisibility(VISIBLE);
                toolView.setBackgroundResource(R.drawable.pic_grounding1);
            }
        } else if (id == R.id.action_screen) {
            selectView.setVisibility(GONE);
            toolView.setBackgroundResource(R.drawable.pic_grounding3);
            if (actionListener != null) {
                actionListener.onScreenClick();
            }
        } else if (id == R.id.action_person) {
            selectView.setVisibility(GONE);
            toolView.setBackgroundResource(R.drawable.pic_grounding3);
            if (actionListener != null) {
                actionListener.onPersonClick();
            }

        } else if (id == R.id.action_praxis) {
            selectView.setVisibility(GONE);
            toolView.setBackgroundResource(R.drawable.pic_grounding3);
            if (actionListener != null) {
                actionListener.onPraxisClick();
            }

        }else if (id == R.id.my_pc) {
            pcCheckBox.setChecked(pcCheckBox.isChecked());
        } else if (id == R.id.student) {
            studentCheckBox.setChecked(studentCheckBox.isChecked());
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        selectView = findViewById(R.id.select_view);

        findViewById(R.id.my_pc).setOnClickListener(this);
        pcCheckBox = (CheckBox) findViewById(R.id.pc_checkbox);
        // Any listeners on the PC checkbox itself are cleared. Clicks on the surrounding my_pc row
        // go to onClick.
        pcCheckBox.setOnCheckedChangeListener(null);
        pcCheckBox.setOnClickListener(null);
        studentCheckBox = (CheckBox) findViewById(R.id.student_checkbox);
        findViewById(R.id.student).setOnClickListener(this);

        findViewById(R.id.action_screen).setOnClickListener(this);
        findViewById(R.id.action_rang_select).setOnClickListener(this);
        findViewById(R.id.action_person).setOnClickListener(this);

        findViewById(R.id.action_praxis).setOnClickListener(this);
        praxisView= findViewById(R.id.action_praxis);
        // Applies a setActionPraxis call made before inflation, when praxisView was still null and
        // only the flag could be stored.
        if (showPraxis) {
            praxisView.setVisibility(VISIBLE);
        }else{
            praxisView.setVisibility(GONE);
        }

        toolView = findViewById(R.id.vc_tool);


    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setActionPraxis(boolean show) {
        showPraxis = show;

        // Before inflation praxisView is null, so only the flag is stored here and onFinishInflate
        // applies it later.
        if (praxisView != null) {
            praxisView.setVisibility(showPraxis ? VISIBLE : GONE);
        }
    }
}
