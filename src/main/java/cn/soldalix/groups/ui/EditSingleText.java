/*
 * Hosts a single-line text editor whose fragment class depends on the int extra "type": 1 gives
 * EditPersonMemoNameFragment and any other value gives EditSingleTextFragment. Callers start from
 * createIntent or createPersonIntent and chain the put helpers, each of which writes extras onto
 * the same intent and returns it. onCreate then asks createFragment, which subclasses may
 * override, for the fragment and adds it under the tag "saved_state".
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.EditPersonMemoNameFragment;
import cn.soldalix.groups.ui.fragment.EditSingleTextFragment;

public class EditSingleText extends MGBaseFragmentActivity {

	public static Intent createIntent(Context ctx) {
		return new Intent(ctx, EditSingleText.class);
	}

	public static Intent createPersonIntent(Context ctx, String personId) {
		Intent intent = createIntent(ctx);
		intent.putExtra("type", 1);
        intent.putExtra("person_id", personId);
		return intent;
	}
	/**
	 * Each put helper changes the passed intent in place and returns that same object, so the
	 * calls can be nested.
	 */
	public static Intent putInputType(Intent intent, int inputType) {
		intent.putExtra("input_type", inputType);
		return intent;
	}


	/**
	 * Both a resource id and a literal string are stored for the empty-text toast, and which one
	 * is used is left to the fragment.
	 */
	public static Intent putTextExtras(Intent intent, String title, String text, String hintText,
									   int emptyTextToastResId, String emptyTextToast, int lines,
									   boolean isCalcByte, int maxTextLength) {
		intent.putExtra("title", title)
				.putExtra("text", text)
				.putExtra("hint_text", hintText)
				.putExtra("empty_text_toast_res_id", emptyTextToastResId)
				.putExtra("empty_text_toast", emptyTextToast)
				.putExtra("lines", lines)
				.putExtra("calc_by_byte", isCalcByte)
				.putExtra("max_length", maxTextLength);
		return intent;
	}

	public static Intent putIsCheck(Intent intent, boolean isCheck) {
		intent.putExtra("is_check", isCheck);
		return intent;
	}

	/** The sort value of the item being edited, kept with it when the edit is saved. */
	public static Intent putSort(Intent intent, String sort) {
		intent.putExtra("sort", sort);
		return intent;
	}
	
    public static EditSingleTextFragment selectFragment(Intent intent) {
        EditSingleTextFragment f;
        switch (intent.getIntExtra("type", 0)) {
            case 1:
                // 编辑个人备注
                f = createFragment(EditPersonMemoNameFragment.class, intent);
                break;
            default:
                f = createFragment(EditSingleTextFragment.class, intent);
                break;
        }
        return f;
    }

    /**
     * This instance hook wraps the static selectFragment, so a subclass can supply a different
     * EditSingleTextFragment while reusing onCreate.
     */
    protected EditSingleTextFragment createFragment(Intent intent) {
        return selectFragment(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_frame);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Looking up the tag first stops a second copy from being added next to a fragment
        // restored after recreation.
        if (fragmentManager.findFragmentByTag("saved_state") == null) {
            EditSingleTextFragment f = createFragment(getIntent());
            fragmentManager.beginTransaction().add(R.id.content_frame, f, "saved_state").commit();
        }
    }
	
}
