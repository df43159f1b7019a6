/*
 * Input row that adds a remark label and a tappable remark area to the parent's numeric field.
 * After the parent binds, bindInput shows the already-remarked text only when the cached first
 * entry for optionId has a non-blank remark, and the not-remarked text otherwise. A tap on the
 * remark area forwards the ids stored by bindInput to the RemarkListener.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;

public class QuestionStaticRemarkInputView extends QuestionStaticInputView implements View.OnClickListener{
    private TextView remarkText;
    private View remarkItem;
    RemarkListener remarkListener;

    public interface RemarkListener{
        void onRemarkClicked(Long questionId,Long optionId);
    }

    public QuestionStaticRemarkInputView(Context context) {
        super(context);
    }

    public QuestionStaticRemarkInputView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public QuestionStaticRemarkInputView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bindInput(QuestionInfo.QuestionOption option, int position, int focusedPosition) {
        // The parent call runs first because it sets optionId, which the cache lookup below uses.
        super.bindInput(option, position, focusedPosition);
        int remarkTxtId;
        if (cacheData != null && cacheData.containsKey(optionId)){
            ArrayList<QuestionInfo.QuestionOption> optionArrayList = cacheData.get(optionId);
            if (optionArrayList != null && !optionArrayList.isEmpty()){
                QuestionInfo.QuestionOption optionNew = optionArrayList.get(0);
                String remark = optionNew.getRemark();
                if (remarkText != null && StringUtils.isNotBlank(remark)){
                    remarkTxtId = R.string.already_remark;
                }else{
                    remarkTxtId = R.string.not_remark;
                }
            }else{
                remarkTxtId = R.string.not_remark;
            }
        }else{
            remarkTxtId = R.string.not_remark;
        }
        remarkText.setText(remarkTxtId);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.remark_item){
            if (remarkListener != null){
                // Passes optionId first and questionId second, the values that bindInput stored.
                remarkListener.onRemarkClicked(optionId,questionId);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        // super runs first so the parent's edit text and unit views are found before the remark
        // views. The remark area gets a click handler only if the layout contains one.
        super.onFinishInflate();
        remarkText = (TextView)findViewById(R.id.add_remark);
        remarkItem = findViewById(R.id.remark_item);
        if (remarkItem != null){
            remarkItem.setOnClickListener(this);
        }
    }

    public void setRemarkListener(RemarkListener remarkListener) {
        this.remarkListener = remarkListener;
    }
}
