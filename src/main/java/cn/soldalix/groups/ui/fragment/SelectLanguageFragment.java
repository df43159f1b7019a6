/*
 * Offers the choices Auto, Chinese and English, and saves a changed choice when confirmed.
 * onActivityCreated builds the list and checks the saved language's row through the ListView's
 * single-choice mode. The adapter draws no checks of its own. On confirm, a changed choice is
 * stored, and the app restarts at its main screen when refreshLanguage reports a change and the
 * API level is below 11 or the screen is in dual panel.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.ui.adapter.SelectableListAdapter;
import cn.soldalix.groups.ui.base.MGBaseActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 选择语言
 */
@FragmentName("SelectLanguageFragment")
public class SelectLanguageFragment extends ListPickerFragment<SelectLanguageFragment.LanguageItem> {

    /**
     * Row of the saved language when the screen opened, and 0 (Auto) when nothing matched. Confirm
     * compares against it to detect a change.
     */
    private int checkedIndex;

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.settings_language);
    }

    @Override
    protected SelectableListAdapter createAdapter() {
        SelectableListAdapter<LanguageItem> adapter = super.createAdapter();
        // The adapter's own checking is off; the selection is tracked by the ListView's
        // CHOICE_MODE_SINGLE instead.
        adapter.setCheckable(false);
        adapter.setDividerRes(R.drawable.bg_check_list_item_divider);
        return adapter;
    }

    @Override
    protected SelectableListAdapter.ItemFormatter getItemFormatter() {
        return new LanguageItemCallbacks();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ArrayList<LanguageItem> items = new ArrayList<LanguageItem>();
        // Rows are ordered Auto, Chinese, English, with codes "auto", "zh" and "en".
        items.add(new LanguageItem(getString(R.string.select_language_auto), "auto"));
        items.add(new LanguageItem(getString(R.string.language_zh), Locale.SIMPLIFIED_CHINESE.getLanguage()));
        items.add(new LanguageItem(getString(R.string.language_en), Locale.ENGLISH.getLanguage()));
        showItems(items, false);

        String language = AppPreferences.getLanguage(getActivity());
        int index = 0;
        // For example, a saved "en" matches the third row and gives index 2. A null or unknown
        // value matches nothing and leaves 0.
        for (LanguageItem item : items) {
            if (StringUtils.nullSafeEquals(language, item.getCode())) {
                checkedIndex = index;
                break;
            }
            index++;
        }
        getListView().setItemChecked(checkedIndex, true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_right_img_btn) {
            int checkedPosition = getListView().getCheckedItemPosition();
            // Preferences are only written when the checked row differs from the one checked at
            // start.
            if (checkedPosition != checkedIndex) {
                // 修改了语言
                LanguageItem item = (LanguageItem) getListView().getItemAtPosition(checkedPosition);
                AppPreferences.setLanguage(getActivity(), item.getCode());
                // Otherwise the screen just closes after saving.
                if (MGApp.getInstance().refreshLanguage() && (Build.VERSION.SDK_INT < 11 || isInDualPanel())) {
                    // 修改语言后重启
                    MGBaseActivity.finishActivities(getActivity());
                    startActivity(MGApp.getInstance().buildMainIntent(getActivity(), true));
                    return;
                }
            }
            closeSelf();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        getListView().setItemsCanFocus(true);
    }

    public class LanguageItem {
        private String value;
        private String code;

        public LanguageItem(String value, String code) {
            this.value = value;
            this.code = code;
        }

        public String getLabel() {
            return value;
        }

        public String getCode() {
            return code;
        }
    }

    /**
     * Shows each item's label and reports no item as checked; the check state comes only from the
     * ListView.
     */
    private class LanguageItemCallbacks implements SelectableListAdapter.ItemFormatter {

        @Override
        public CharSequence formatText(Object item) {
            return getItemText((LanguageItem) item);
        }

        @Override
        public boolean isChecked(Object item) {
            return isItemEnabled((LanguageItem) item);
        }

        public boolean isItemEnabled(LanguageItem item) {
            return false;
        }

        public CharSequence getItemText(LanguageItem item) {
            return item.getLabel();
        }
    }
}
