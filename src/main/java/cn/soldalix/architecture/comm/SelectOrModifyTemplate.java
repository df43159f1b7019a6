/*
 * Shows the message templates for one message type in a three-column grid, filling it from cache
 * first and then from the server, and returns the tapped template's message as JSON to the caller.
 * A title button toggles editMode. In edit mode, templates owned by the current user whose type is
 * not "1" show delete and draft marks, and tapping one opens an editor instead of returning it.
 * Deleting sends an update with status "d". The 1080 reply triggers a reload, and the 1079 reply
 * carries the list that showTemplates puts into the adapter. The editor class depends on
 * messageType: "1006" or "1016" opens EditTemplateFragment2, "1011" opens EditTemplateFragment3,
 * and any other type opens EditTemplateFragment.
 */
package cn.soldalix.architecture.comm;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.ClientInfo;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.Template;
import cn.soldalix.groups.logic.transport.data.TemplateListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseListFragment3;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.GridSpacingDecoration;
import cn.soldalix.groups.ui.view.AppAlertDialog;
import cn.soldalix.ui.util.DensityUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.IntentFactory;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.Collection;
import java.util.List;

@FragmentName("SelectOrModifyTemplate")
public class SelectOrModifyTemplate extends BaseListFragment3<Template> {

    @SimpleAutowire("message_type")
    String messageType;// 消息类型


    private AppAlertDialog confirmDialog;
    /**
     * The template whose delete mark was tapped last; the reused dialog's OK listener reads it
     * when clicked, so it always deletes the latest tapped item.
     */
    private Template selectedTemplate;

    /**
     * Read both by bindItem, which shows the delete and draft marks, and by onItemClick, which
     * chooses edit or return; it is flipped only by the right title button.
     */
    boolean editMode = false;

    private void loadTemplates() {

        // The reply comes back to onResponse through a weak-reference listener.
        MessageManager messageManager = MessageManager.getInstance(getAppContext());
        messageManager.getTemplateList(ClientInfo.getClientId(),
                messageType, ClientInfo.getVersionName(),
                new WeakRefResponseListener(this));
    }

    @Override
    protected void onLoadCache() {
        super.onLoadCache();
        // The cache is keyed by message type and client id; when nothing is cached the grid stays
        // as it is until the server replies.
        TemplateListResp templateListResp =
                readCache(TemplateListResp.class,
                        new String[]{this.messageType, ClientInfo.getClientId()});
        if (templateListResp == null) return;

        showTemplates(templateListResp);
    }

    @Override
    public void onResponse(Response response) {
        final int requestId = response.getRequestInfo().getRequestId();
        // Reply 1080 re-requests the list so the grid reflects the change, then also gives the
        // reply to the base class.
        if (requestId == 1080) {
            hideProgress();
            loadTemplates();
            super.onResponse(response);
        } else if (requestId == 1079) {
            hideProgress();
            showTemplates((TemplateListResp)response.getData());
        } else {
            super.onResponse(response);
        }
    }


    @Override
    protected void onRightButtonClick(View view, int id) {
        super.onRightButtonClick(view, id);
        // Rebinding every item makes bindItem re-check editMode, so the delete and draft marks
        // appear or vanish at once.
        editMode = !editMode;
        ((Button)view).setText(editMode ? R.string.register_verify_mobile_act_done:R.string.edit_update);
        listAdapter.notifyDataSetChanged();
    }

    /*
   * 显示模板数据
   * */
    private void showTemplates(TemplateListResp templateListResp) {
        List<Template> list = templateListResp.templates;
        // Replaces the adapter's whole data set with the received list.
        listAdapter.setNewData(list);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        listAdapter.setFooterViewAsFlow(true);
        return new GridLayoutManager(getActivity(), 3);
    }

    @Override
    protected int getItemLayoutResId() {
        return R.layout.template_item;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadTemplates();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.del) {
            // bindItem puts the item into the delete view's tag, which is how the tapped template
            // is found here.
            this.selectedTemplate = (Template) v.getTag();
            if (this.selectedTemplate == null) return;
            // The dialog is built once and reused; button -2 only closes it, and button -1 sends
            // the deletion.
            if (confirmDialog == null) {
                confirmDialog = UIAction.createAlertDialog(getActivity());
                confirmDialog.setMessageText(getString(R.string.del_confirm_hint));
                confirmDialog.setButton(-2, getString(R.string.cancel), (DialogInterface.OnClickListener) null);
                confirmDialog.setButton(-1, getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The update carries only the identifying fields of the template plus
                        // status "d", not its title or message.
                        Template template = new Template();
                        template.id = selectedTemplate.id;
                        template.type = selectedTemplate.type;
                        template.userId = selectedTemplate.userId;
                        template.appType = selectedTemplate.appType;
                        template.groupId = selectedTemplate.groupId;
                        template.status = "d";

                        showProgress(R.string.please_wait, true);
                        MessageManager messageManager = MessageManager.getInstance(getAppContext());
                        messageManager.updateTemplate(template, getResponseListener());
                        // The broadcast goes out right after the request is queued, before its
                        // reply arrives.
                        MGReceiver.sendIntBroadcast("del_template",0);
                    }
                });
            }
            confirmDialog.show();
        }  else if(R.id.create_class_item == id) {
            Class<?> cls = EditTemplateFragment.class;
            // Same editor choice as in onItemClick; passing null as the JSON argument opens the
            // editor with no existing template.
            if("1006".equals(messageType) || "1016".equals(messageType)) {
                cls = EditTemplateFragment2.class;
            } else if("1011".equals(messageType)) {
                cls = EditTemplateFragment3.class;
            }
            // The callback reloads the list and broadcasts without checking resultCode, so it also
            // runs when the editor is cancelled.
            startForResult(EditTemplateFragment.createIntent(getActivity(), messageType, null, cls), 4108, new BaseFragment2.ActivityResultCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    // 重新加载模板列表
                    loadTemplates();
                    MGReceiver.sendIntBroadcast("del_template",0);
                }
            });
        }else {
            super.onClick(v);
        }

    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        Template template = listAdapter.getItem(position);
        if(template == null) {
            return;
        }
        Intent intent = null;

        // Same ownership and type test that bindItem uses for the delete mark, so only items
        // showing the mark open the editor.
        if(editMode && getUserId().equals(template.userId) && !"1".equals(template.type)) {
            Class<?> cls = EditTemplateFragment.class;
            if("1006".equals(messageType) || "1016".equals(messageType) ) {
                cls = EditTemplateFragment2.class;
            } else if("1011".equals(messageType)) {
                cls = EditTemplateFragment3.class;
            }
            startForResult(EditTemplateFragment.createIntent(getActivity(), messageType, Utility.toJson(template), cls), 4108, new BaseFragment2.ActivityResultCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    // 重新加载模板列表
                    loadTemplates();
                    MGReceiver.sendIntBroadcast("del_template",0);
                }
            });
            return;
        } else {
            intent = new Intent();
            // Returns the template's message as JSON. A template with no message returns no JSON.
            if (template.message != null) {
                intent.putExtra("json_string", template.message.toJson());
            }
            // Finishes even when the message is null, in which case the result intent carries no
            // extra.
            setResultAndFinish(intent);
        }

    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitleRes(R.string.able_to_use_template);

        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
        UIAction.setRightButton(view, R.string.edit_update, this);
        listAdapter.setOnItemChildClickListener(this);
        // The add-template tile is a footer, not a data item, so it never appears in
        // listAdapter.getItem results; its clicks go to onClick.
        View addTemplateView = addFooter(R.layout.add_template_layout);
        ((TextView) addTemplateView.findViewById(R.id.key)).setText(getFormattedString(R.string.publish_week_plan_title_fmt, R.string.template_title));
        addTemplateView.setOnClickListener(this);

        // Converts 15 dp to pixels for the grid gaps, e.g. 30 px at a density of 2.0; the 3 must
        // match the span count of createLayoutManager.
        int spaceDp = DensityUtils.dip2px(getAppContext(), 15f);
        recyclerView.addItemDecoration(new GridSpacingDecoration(3, spaceDp, true));
    }

    public static Intent createIntent(Context context, String messageType) {
        return IntentFactory.createWithArg(context, SelectOrModifyTemplate.class, messageType);
    }

    @Override
    public void bindItem(BaseRVHolderWrapper helper, Template item) {
        super.bindItem(helper, item);

        helper.setText(R.id.name, item.title);

        Message message = item.message;
        ImageView head = (ImageView) helper.getView(R.id.logo);
        String iconUrl = item.logo;

        // Icon fallback: when the template has no logo, the URL of the first media item in its
        // message is used, and when there is neither, the placeholder drawable is shown.
        if(StringUtils.isEmpty(iconUrl)
                && message != null && Utility.isNotEmpty((Collection<?>)message.getMediaList())) {
            iconUrl = message.getMediaList().get(0).getUrl();
        }
        ImageLoader.loadImageWithPlaceholder(getActivity(), head, iconUrl, R.drawable.ic_temp_default);

        helper.setGone(R.id.del, editMode && getUserId().equals(item.userId) && !"1".equals(item.type));
        helper.setGone(R.id.ic_draf, editMode && getUserId().equals(item.userId) && !"1".equals(item.type));
        // Tags the delete view with its item on each bind, so a recycled view always points at the
        // template it currently shows.
        helper.getView(R.id.del).setOnClickListener(this);
        helper.getView(R.id.del).setTag(item);
    }
}
