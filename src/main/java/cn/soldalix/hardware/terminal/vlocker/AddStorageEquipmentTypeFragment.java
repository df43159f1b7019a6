/*
 * Collects one storage equipment type name from a single text field and hands it back to the
 * caller as the "text" result extra, which the selection list reads on request code 200. An empty
 * entry shows a hint toast and keeps the screen open.
 */
package cn.soldalix.hardware.terminal.vlocker;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

@FragmentName("AddStorageEquipmenTypeFragment")
public class AddStorageEquipmentTypeFragment extends TitleBarFragment{

    public AddStorageEquipmentTypeFragment(){

    }

    private EditText editText;

    @Override
    protected void onLeftButtonClick(View v, int button) {
        super.onLeftButtonClick(v,button);
            String item= editText.getText().toString();
            // Empty input returns nothing and leaves the screen open; otherwise the typed name
            // goes back under the key "text" and the screen finishes.
            if(StringUtils.isEmpty(item)){
                showLongToastRes(R.string.reply_footer_panel_hint_text);
            }else{
                Intent intent = new Intent();
                intent.putExtra("text", item);
                setResultAndFinish(intent);
            }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.add_storage_equipmen_type_fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The field must be bound here, before any title button click reads it.
        editText=(EditText)view.findViewById(R.id.edit);
        UIAction.setFragmentTitleRes(this,R.string.add_equipment);
        UIAction.setRightImageButton(view,R.drawable.ic_ok,this);
    }
}
