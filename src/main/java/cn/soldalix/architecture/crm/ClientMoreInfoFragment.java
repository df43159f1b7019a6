package cn.soldalix.architecture.crm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.ClientStageView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

/**
 * 客户更多详情
 */
@FragmentName("CRMClientMoreInfoFragment")
public class ClientMoreInfoFragment extends BaseResponseFragment implements View.OnClickListener {

    private String groupId;
    private String groupNumber;
    private String groupName;
    private ClientStageView stageView;

    @Override
    @Nullable
    protected View onCreateContentView(LayoutInflater inflater,
                                  ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.crm_client_more_info, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        if (groupName != null) {
            UIAction.setFragmentTitle(this, groupName);
        }
        stageView = (ClientStageView) view.findViewById(R.id.stage_view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        stageView.bind(this, groupId, groupNumber, getUserId(), false);
        UIAction.setRightButton(getView(), R.string.crm_client_info_manager, this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            groupId = args.getString("group_id");
            groupNumber = args.getString("group_number");
            groupName = args.getString("group_name");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isAdded()) {
            if (resultCode != Activity.RESULT_OK) {
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                switch (requestCode) {
                    case 36864:
                    case 36865:
                    case 36866:
                    case 36867:
                        stageView.onActivityResult(requestCode, resultCode, data);
                        break;
                    default:
                        super.onActivityResult(requestCode, resultCode, data);
                        break;
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (stageView != null) {
            stageView.unregisterObserver();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_btn) {
            startActivity(NormalActivity.openGroupNumber(getActivity(), groupNumber));
        }
    }
}
