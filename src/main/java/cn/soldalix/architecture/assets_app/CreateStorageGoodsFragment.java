/*
 * Edits one goods entry in one of two modes chosen by isFixed: a fixed asset with model and serial
 * fields, or a quantity with a number field. It prefills from an optional StorageGoods JSON and
 * lets the user pick a category through SelectAssetsTypeFragment. It returns the entry as JSON
 * under "text" through setResultAndFinish. When isModify is set, a delete view instead returns
 * category_id with IS_DELETED. onViewCreated must create the edit fields before
 * onActivityCreated's fillFromJson writes into them.
 */
package cn.soldalix.architecture.assets_app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.ClientInfo;
import cn.soldalix.groups.logic.transport.data.StorageGoods;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.groups.utils.GsonHolder;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.IntentFactory;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;

import com.google.gson.JsonObject;
import com.soldalix.SimpleAutowire;

/**
 * 编辑保存货品
 */
@FragmentName("CreateStorageGoodsFragment")
public class CreateStorageGoodsFragment extends BaseFragment2 {

    /**
     * Chooses the form mode. True shows model and serial and hides the number; false does the
     * reverse. It also sets asseType on save.
     */
    @SimpleAutowire("address")
    boolean isFixed;

    @SimpleAutowire("can_modify")
    boolean isModify;

    /**
     * Optional StorageGoods JSON used to prefill the form; empty leaves the form blank.
     */
    @SimpleAutowire("json")
    String json;
    /**
     * Set from the prefill JSON or the picker result, then saved in the entry or returned on
     * delete.
     */
    private Long categoryId; // 货品分类id
    /**
     * Parent category name from the prefill or the picker, saved as pName.
     */
    private String parentName;
    private TextView typeTextView; // 货品类型
    /**
     * Only numberEditText, or only the model and serial pair, is created, depending on isFixed.
     * The other stays null, so every later use is guarded by the same flag.
     */
    private EditText numberEditText;
    private EditText modelEditText;
    private EditText serialEditText;

    public static Intent newIntent(Context context, String json, boolean isLight, boolean isModify) {
        Intent intent = IntentFactory.create(context, CreateStorageGoodsFragment.class);
        IntentExtras.put(intent, CreateStorageGoodsFragment.class, json, isLight, isModify);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.create_storage_goods_layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.add);

        // The type row is a clickable item, not an input; the picker or the prefill fills its
        // text, which is read back on save.
        typeTextView = UIAction.initOptionalItem(view, R.id.assets_type_layout, R.string.assets_type, this, false);

        if (isFixed) {
            ViewUtil.hideViews(view, new int[]{R.id.input_num_layout});
            modelEditText = (EditText) UIAction.initOptionalItemNoListener(view, R.id.input_model_layout, R.string.model_str, false);
            serialEditText = (EditText) UIAction.initOptionalItemNoListener(view, R.id.input_assets_num_layout, R.string.assets_num, false);
        } else {
            ViewUtil.hideViews(view, new int[]{R.id.input_model_layout, R.id.input_assets_num_layout});
            numberEditText = (EditText) UIAction.initOptionalItemNoListener(view, R.id.input_num_layout, R.string.crm_contract_num, false);
        }

        // The delete view gets a listener and becomes visible only in modify mode.
        if (isModify) {
            View deleteView = view.findViewById(R.id.del);
            deleteView.setOnClickListener(this);
            deleteView.setVisibility(View.VISIBLE);
        }


        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so the mode's edit fields already exist when they are filled.
        fillFromJson();
    }

    /**
     * 给界面赋值
     */
    private void fillFromJson() {
        if (StringUtils.isEmpty(json)) {
            return;
        }
        // A null parse result leaves the form blank.
        StorageGoods appsGoods = GsonHolder.getGson().fromJson(json, StorageGoods.class);
        if (appsGoods == null) {
            return;
        }
        parentName = appsGoods.pName;
        typeTextView.setText(appsGoods.categoryName);
        categoryId = appsGoods.categoryId;

        if (isFixed)//固定资产
        {
            serialEditText.setText(appsGoods.serialNumber);
            // Puts the cursor at the end of the prefilled text.
            serialEditText.setSelection(appsGoods.serialNumber.length());

            modelEditText.setText(appsGoods.modelName);
            modelEditText.setSelection(appsGoods.modelName.length());
        } else {
            // Shows the quantity as its decimal string; for example, 3 becomes "3" with the cursor
            // after it.
            String num = String.valueOf(appsGoods.applyAmount);
            numberEditText.setText(num);
            numberEditText.setSelection(num.length());
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.assets_type_layout:
                Intent intent = SelectAssetsTypeFragment.newIntent(getActivity(), null);
                // Uses request code 36866. The callback reads the picker's JSON from "text" and
                // expects the keys name, parentName and id.
                startForResult(intent, 36866, new BaseFragment2.ActivityResultCallback() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Intent data) {
                        String json = data.getStringExtra("text");
                        JsonObject jsonObject = JsonUtils.parse(json).getAsJsonObject();
                        String name = jsonObject.get("name").getAsString();
                        parentName = jsonObject.get("parentName").getAsString();
                        typeTextView.setText(name);
                        categoryId = jsonObject.get("id").getAsLong();

                    }
                });
                break;

            // Delete returns the category id and IS_DELETED true in place of a goods JSON; the
            // flag separates this result from a save.
            case R.id.del: {
                Intent intentBack = new Intent();
                intentBack.putExtra("category_id", categoryId);
                intentBack.putExtra("IS_DELETED", true);
                setResultAndFinish(intentBack);
            }
            break;
            default:
                // Other clicks, including the type row's parent handling, go to the base class.
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void onLeftButtonClick(View v, int position) {
        super.onLeftButtonClick(v, position);


        // The type is checked through its displayed text, so a prefilled or picked name passes.
        String type = typeTextView.getText().toString().trim();
        if (promptIfEmpty(type, 0, R.string.assets_type)) {
            return;
        }

        // Only the active mode's variables are filled; the others stay null and are never written
        // to the result.
        String num = null, model = null, serial = null;
        if (isFixed) {
            serial = serialEditText.getText().toString();
            model = modelEditText.getText().toString();
            if (promptIfEmpty(serial, 0, R.string.assets_num)
                    || promptIfEmpty(model, 0, R.string.model_str)) {
                return;
            }
        } else {
            num = numberEditText.getText().toString();
            if (promptIfEmpty(num, 0, R.string.crm_contract_num)) {
                return;
            }
        }

        StorageGoods appsGoods = new StorageGoods();
        appsGoods.type = "1";
        appsGoods.groupId = ClientInfo.getGroupId();
        // asseType follows the mode: "1" for a fixed asset, "2" otherwise.
        appsGoods.asseType = isFixed ? "1" : "2";
        appsGoods.fromUserId = getUserId();
        appsGoods.categoryId = categoryId;
        appsGoods.categoryName = type;
        appsGoods.pName = parentName;

        if (isFixed) {
            // A fixed asset always counts as one unit, identified by its serial number.
            appsGoods.applyAmount = 1;
            appsGoods.serialNumber = serial;
            appsGoods.modelName = model;

        } else {
            // Input is only checked for emptiness, so Integer.parseInt throws on text such as
            // "12a" or "3000000000".
            appsGoods.applyAmount = Integer.parseInt(num);
        }


        Intent intent = new Intent();
        // Returns the entry under "text", the same key this form reads from the picker.
        intent.putExtra("text", GsonHolder.getGson().toJson(appsGoods));
        setResultAndFinish(intent);
    }
}
