package cn.soldalix.groups.extend.school.ui.province;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.adapter.SelectableListAdapter;
import cn.soldalix.groups.ui.fragment.PlainListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;

/**
 * 选择身份页面
 */
@FragmentName("SelectIdentityFragment")
public class SelectIdentityFragment extends PlainListFragment implements SelectableListAdapter.ItemFormatter {

    private String type;

    private SelectableListAdapter<Identity> identityAdapter;

    @Override
    public CharSequence formatText(Object item) {
        return getIdentityLabel((Identity) item);
    }

    public boolean matchesType(Identity item) {
        // Null-safe on both sides. A missing type argument checks no row, because every identity
        // built here has a non-null code.
        return item != null && StringUtils.nullSafeEquals(item.getCode(), type);
    }

    public CharSequence getIdentityLabel(Identity identity) {
        // A null label shows as empty text.
        return StringUtils.nullToEmpty(identity.getLabel());
    }

    @Override
    public boolean isChecked(Object item) {
        return matchesType((Identity) item);
    }

    @Override
    protected int getTitleRes() {
        return R.string.select_role_title;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Read here, before the adapter is built, because isChecked compares each row against it.
        type = getArguments().getString("type");

        ArrayList<Identity> identities = new ArrayList<>();

        Identity teacher = new Identity();
        teacher.setCode("2");
        teacher.setLabel(getString(R.string.identity_teacher));
        identities.add(teacher);

        Identity parent = new Identity();
        parent.setCode("3");
        parent.setLabel(getString(R.string.identity_parent));
        identities.add(parent);

        Identity student = new Identity();
        student.setCode("4");
        student.setLabel(getString(R.string.identity_student));
        identities.add(student);

        // Rows appear in the order added above: teacher, parent, student.
        identityAdapter = new SelectableListAdapter<>(getActivity(), R.layout.select_list_item, false);
        identityAdapter.setItems(identities);
        // Makes formatText and isChecked the callbacks for row text and check state.
        identityAdapter.setBinder(this);
        identityAdapter.setCheckable(true);

        listView.setAdapter(identityAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Identity identity = (Identity) parent.getItemAtPosition(position);
        if(identity != null) {
            Intent intent = new Intent();
            intent.putExtra("text", identity.getCode());
            setResultAndFinish(intent);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Single choice, so only one identity can appear selected at a time.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
    }

    class Identity{
        String  code;
        String label;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }
    }

}
