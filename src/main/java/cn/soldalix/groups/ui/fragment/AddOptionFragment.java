/*
 * Lets the user edit one answer option of a question and sends the result back to the caller.
 * onCreate reads the option JSON, title, deletable flag and option count from the arguments.
 * onViewCreated binds the media editor and shows the delete button only when deletion is allowed.
 * onActivityCreated then loads the option into the editor. The confirm button returns the edited
 * option and a position taken from the title. The delete path returns an IS_DELETED flag instead,
 * and back press asks for confirmation while the editor has content.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.OptionMediaView;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

@FragmentName("AddOptionFragment")
public class AddOptionFragment extends BaseResponseFragment implements View.OnClickListener, BackPressHandler {

    /**
     * Bound in onViewCreated, so it is null before the view exists and every use below runs after
     * that point.
     */
    private OptionMediaView mediaView;
    /**
     * Parsed from the "text" argument; stays null for a new option, and the editor then starts
     * empty.
     */
    private QuestionInfo.QuestionOption option;
    private String title;
    private boolean deletable = true;
    /**
     * Number of options the question currently has, from the "size" argument; stays 0 when that
     * argument or "text" is missing.
     */
    private int optionCount;
    private Button addButton;
    private CustomDialog deleteDialog;
    /**
     * Deleting is refused unless more than this many options exist, so a question keeps at least
     * two.
     */
    private int minOptionCount = 2;
    private CustomDialog exitDialog;

    /**
     * Counts as unsaved content whenever the media view holds text, images or files.
     */
    private boolean hasMedia() {
        return mediaView.hasContent();
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_question_option, container, false);
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back press while the exit dialog is up; returning false lets
        // the host handle it normally.
        if (hasMedia()) {
            exitDialog = UIAction.createExitDialog(getActivity(), this);
            exitDialog.show();
            return true;
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so mediaView is already bound when the parsed option is handed
        // over.
        mediaView.setOption(this, option);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive while the fragment is detached are dropped. Only request codes 257
        // and 258 with RESULT_OK and non-null data go to the media view; everything else goes to
        // the base class.
        if (isAdded()) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                switch (requestCode) {
                    case 257:
                    case 258:
                        mediaView.onActivityResult(requestCode, resultCode, data);
                        break;
                    default:
                        super.onActivityResult(requestCode, resultCode, data);
                        break;
                }

            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            QuestionInfo.QuestionOption option = mediaView.getOption();
            if (option == null) {
                showLongToastRes(R.string.question_option_content_empty);
            } else if (StringUtils.isEmpty(option.getContent()) && (option.getMedias() == null || option.getMedias().isEmpty())) {
                showLongToastRes(R.string.question_option_content_empty);
            } else {
                Intent intent = new Intent();
                intent.putExtra("text", option.toJson());
                // The position sent back is the title's last character, so a title ending in "3"
                // yields "3"; title must be non-empty here.
                char c = title.charAt(title.length() - 1);
                intent.putExtra("position", Character.toString(c));
                setResultAndFinish(intent);
            }
        } else if (id == R.id.add_option) {
            // Example: with 2 options the tip is shown, with 3 the confirm dialog opens. The
            // button is normally hidden in the first case, but this check still guards the click.
            if (optionCount <= minOptionCount) {
                showLongToastRes(R.string.questionnaire_options_min_tip);
            } else {
                // Built once and reused on later clicks; onDestroyView clears it so a new view
                // gets a fresh dialog.
                if (deleteDialog == null) {
                    deleteDialog = UIAction.createDialog(getActivity());
                    deleteDialog.setTitle(R.string.del_question_option_confirm_title);
                    deleteDialog.setDialogButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.putExtra("IS_DELETED", true);
                            setResultAndFinish(intent);
                        }
                    });
                    deleteDialog.setDialogButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
                }
                deleteDialog.show();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        // Arguments must be present, since data is used without a null check.
        String optionString = data.getString("text");
        title = data.getString("title");
        // Deletable and the count are only read for an existing option. A new option keeps
        // optionCount 0, which hides the delete button.
        if (!StringUtils.isEmpty(optionString)) {
            deletable = data.getBoolean("IS_DELETED", true);
            option = QuestionInfo.QuestionOption.parse(optionString);
            if (data.containsKey("size")) {
                optionCount = data.getInt("size", 0);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Open dialogs are dismissed and dropped so none outlives the view that created it.
        super.onDestroyView();
        if (deleteDialog != null) {
            if (deleteDialog.isShowing()) {
                deleteDialog.dismiss();
            }
            deleteDialog = null;
        }

        if (mediaView != null) {
            mediaView.dismissDialogs();
        }
        if (exitDialog != null) {
            if (exitDialog.isShowing()) {
                exitDialog.dismiss();
            }
            exitDialog = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitle(this, title);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        mediaView = (OptionMediaView) view.findViewById(R.id.medias_view);

        //设置View底部Padding
        int padding = (int) getResources().getDimension(R.dimen.list_padding_left);
        mediaView.setPadding(0, 0, 0, padding);

        addButton = (Button) view.findViewById(R.id.add_option);
        // The button with id add_option acts as the delete button. It is shown with the delete
        // label only for a deletable option when more than two options exist, and hidden
        // otherwise.
        if (deletable && optionCount > minOptionCount) {
            addButton.setText(R.string.del_question_option_title);
        } else {
            addButton.setVisibility(View.GONE);
        }
        addButton.setOnClickListener(this);
    }
}
