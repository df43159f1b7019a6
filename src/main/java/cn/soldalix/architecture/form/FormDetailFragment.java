/*
 * Opens the inherited to-do progress screen under this fragment's name: getIntent passes the
 * message id and group number straight through to createIntent, adding nothing.
 */
package cn.soldalix.architecture.form;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.architecture.todo.TodoProgressFragment;
import cn.soldalix.groups.utils.FragmentName;

/**
 * The progress feedback of a to-do (128901), opened by the to-do card's action.
 */
@FragmentName("FormDetailFragment")
public class FormDetailFragment extends TodoProgressFragment {

    public static Intent getIntent(Context context, String msgId, String groupNumber) {
        return createIntent(context, msgId, groupNumber);
    }
}
