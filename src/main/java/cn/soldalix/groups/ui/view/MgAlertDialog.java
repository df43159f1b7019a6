/*
 * A two-button message dialog that inflates a layout into itself, fills its title, message,
 * optional custom view and buttons through setters, and styles the buttons the first time it
 * starts. Button clicks are not handled directly: onClick posts messages to a Handler whose
 * callback is this dialog, so handleMessage runs the button's listener, and then, when autoDismiss
 * is on, a separate message dismisses the dialog. The recommended button, set through
 * setMessageRes or setDefaultButton, only takes effect in onStart, so it and the button setup must
 * be done before the first show. A nested Builder chains these setters on a CustomDialog.
 */
package cn.soldalix.groups.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.UIAction;

/**
 * 带两个按钮的消息对话框，按钮中间有一分界线，点击按钮后可自动dismiss
 * 
 */

public class MgAlertDialog extends Dialog implements Handler.Callback, View.OnClickListener, CustomDialog {
	
	private TextView titleView;
	
	private ImageView titleDivider;
	
	private TextView messageView;
    
    private Button positiveButton;
    
    private ImageView btnDivider;
    
    private Button negativeButton;
    
    private LinearLayout contentContainer;
    
    /**
     * Set at the end of inflateContent; findViewById is redirected to it, so lookups reach only
     * the inflated content.
     */
    private View rootView;
    
    /**
     * 消息框中推荐的按钮，默认是反面按钮
     */
    private int recommendedButton = DialogInterface.BUTTON_NEGATIVE;

    private ViewStub progressStub;

    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    /**
     * When true, every positive or negative click is followed by a dismiss.
     */
    private boolean autoDismiss = true;

    /**
     * Created in the constructor with this dialog as callback; a Handler built without a Looper
     * binds to the constructing thread's Looper, so the dialog must be constructed on a thread
     * that has one.
     */
    private Handler handler;

    private DialogInterface.OnCancelListener cancelListener;
    
    private DialogInterface.OnDismissListener dismissListener;
    
    /**
     * Guards onStart so button backgrounds and colors are worked out once, on the first start
     * only.
     */
    private boolean contentInflated;
    
    public MgAlertDialog(Context context) {
    	this(context, R.layout.mg_alert_dialog, null);
    }

    public MgAlertDialog(Context context, int res) {
    	this(context, res, null);
    }
    
    /**
     * Uses R.style.dialog and inflates res as the whole content; a null params gives the default
     * size chosen in inflateContent.
     */
    public MgAlertDialog(Context context, int res, ViewGroup.LayoutParams params) {
        super(context, R.style.dialog);
        inflateContent(res, params);
        handler = new Handler(this);
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    /**
     * 生成content
     */
    private void inflateContent(int res, ViewGroup.LayoutParams params) {
    	// Inflated without a parent, so the layout params passed to setContentView below decide
    	// the size. The two buttons get this dialog as click listener only if the layout contains
    	// them; the message view is used without a check, so res must contain R.id.content.
    	View content = LayoutInflater.from(getContext()).inflate(res, null, false);
    	titleView = (TextView) content.findViewById(R.id.title);
    	titleDivider = (ImageView) content.findViewById(R.id.title_divider);
        messageView = (TextView) content.findViewById(R.id.content);
        // Lets a long message scroll inside its TextView instead of growing the dialog without
        // bound.
        messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
        btnDivider = (ImageView) content.findViewById(R.id.btn_divider);
        positiveButton = (Button) content.findViewById(R.id.positive);
        if (positiveButton != null) {
            positiveButton.setOnClickListener(this);
        }

        negativeButton = (Button) content.findViewById(R.id.negative);
        if (negativeButton != null) {
            negativeButton.setOnClickListener(this);
        }

        progressStub = (ViewStub) content.findViewById(R.id.progress_layout_stub);
        contentContainer = (LinearLayout) content.findViewById(R.id.view);
        // With no params the width comes from R.dimen.alert_dialog_width and the height wraps the
        // content.
        if (params == null) {
        	int defaultWidth = getContext().getResources().getDimensionPixelSize(R.dimen.alert_dialog_width);
        	params = new ViewGroup.LayoutParams(defaultWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setContentView(content, params);
        rootView = content;
    }

    /**
     * 设置消息框中推荐的按钮
     * @param id
     */
    @Override
    public void setMessageRes(int id) {
    	// Stores the button id drawn as recommended, the same as setDefaultButton; it takes
    	// DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE and is read only in onStart.
    	recommendedButton = id;
    }

    /**
     * 设置按钮
     * @param whichButton
     * @param text
     * @param listener
     */
    @Override
    public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
        // Only BUTTON_POSITIVE and BUTTON_NEGATIVE are handled; any other id is ignored. Setting a
        // button also makes it visible, which onStart later uses to choose backgrounds and the
        // divider. A null listener still shows the button, and a click then only dismisses when
        // autoDismiss is on.
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                positiveButton.setText(text);
                positiveButton.setVisibility(View.VISIBLE);
                positiveListener = listener;
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                negativeButton.setText(text);
                negativeButton.setVisibility(View.VISIBLE);
                negativeListener = listener;
                break;
        }
    }

    public void setDismissCallback(DialogInterface.OnDismissListener callback) {
        dismissListener = callback;
    }

    @Override
    public void setBackgroundFromResources(Resources resources) {
        // Recolors only a visible title, and the divider only when the title is also visible, so
        // call this after setTitle.
        if (titleView != null && titleView.getVisibility() == View.VISIBLE) {
        	titleView.setTextColor(resources.getColor(R.color.first_text_color));
        	if (titleDivider != null && titleDivider.getVisibility() == View.VISIBLE) {
        		titleDivider.setImageResource(R.color.cook_book_line_color);
        	}
        }
    }

    public void setCustomContent(View view) {
    	// Replaces whatever was in the container. A view whose layout params are not LinearLayout
    	// params, including none at all, is added full width with wrapped height.
    	contentContainer.removeAllViews();
    	ViewGroup.LayoutParams params = view.getLayoutParams();
    	if (!(params instanceof LinearLayout.LayoutParams)) {
    		params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	}
    	contentContainer.addView(view, params);
    }
    
    @Override
    public void setMessage(CharSequence message) {
    	// A null or empty message hides the message view entirely rather than showing blank space.
    	if (message != null && message.length() > 0) {
    		messageView.setVisibility(View.VISIBLE);
    		messageView.setText(message);
    	} else {
    		messageView.setVisibility(View.GONE);
    	}
    }

    /**
     * 设置就否自动隐藏
     * @param cancelable 是否自动隐藏
     */
    @Override
    public void setAutoDismiss(boolean cancelable) {
        autoDismiss = cancelable;
    }

    /**
     * 获取对应的按钮
     * @param whichButton 按钮ID
     */
    public Button getButton(int whichButton) {
        // Any id other than BUTTON_POSITIVE, including unknown ones, returns the negative button.
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                return positiveButton;
            default:
                return negativeButton;
        }
    }

    @Override
    public void setMessageStringRes(int res) {
    	setMessage(getContext().getString(res));
    }

    @Override
    public void cancel() {
        // The cancel listener runs before the platform cancel, which itself leads to dismiss() and
        // so to the dismiss listener.
        if (cancelListener != null) {
            cancelListener.onCancel(this);
        }
        super.cancel();
    }

    @Override
    public void alignMessage(int gravity) {
    	// Same effect as setMessageGravity.
    	messageView.setGravity(gravity);
    }

    @Override
    public void setMessageGravity(int gravity) {
    	messageView.setGravity(gravity);
    }

    @Override
    public void setDefaultButton(int whichButton) {
    	recommendedButton = whichButton;
    }
    
    @Override
    public void dismiss() {
        // The callback runs before the platform dismiss removes the window.
        if (dismissListener != null) {
        	dismissListener.onDismiss(this);
        }
        super.dismiss();
    }

    @Override
    public View findViewById(int res) {
    	// Searches only the inflated content view rather than the window's decor.
    	return rootView.findViewById(res);
    }
    
    /**
     * 消息处理
     */
    @Override
    public boolean handleMessage(Message msg) {
    	// Messages other than the two button ids and 0 are left unconsumed. The button ids are the
    	// platform constants BUTTON_POSITIVE (-1) and BUTTON_NEGATIVE (-2), so the dismiss code 0
    	// cannot clash with them.
    	boolean consume = true;
        switch (msg.what) {
            case DialogInterface.BUTTON_POSITIVE:
                if (positiveListener != null) {
                    positiveListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                if (negativeListener != null) {
                    negativeListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
                }
                break;
            case 0:
                dismiss();
                break;
            default:
            	consume = false;
        }
        return consume;
    }

    @Override
    public void onClick(View view) {
        // Both messages go to the same handler in order, so the listener message is handled before
        // the dismiss message and the listener still sees an open dialog. With no listener, only
        // the dismiss message is sent.
        int id = view.getId();
        if (id == R.id.positive) {
            if (positiveListener != null) {
                handler.sendEmptyMessage(DialogInterface.BUTTON_POSITIVE);
            }
            if (autoDismiss) {
                handler.sendEmptyMessage(0);
            }
        } else if (id == R.id.negative) {
            if (negativeListener != null) {
                handler.sendEmptyMessage(DialogInterface.BUTTON_NEGATIVE);
            }
            if (autoDismiss) {
                handler.sendEmptyMessage(0);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Later calls to setButton or setDefaultButton are not restyled after the first start,
        // because this flag stays true. The flag is set before the null check, so a layout lacking
        // either button or the divider is never styled.
        if (!contentInflated) {
        	//dialog展示的时候初始化按钮显示
            contentInflated = true;
            if (positiveButton == null || negativeButton == null || btnDivider == null) {
            	return;
            }
            // Example: with only the positive button set, p is true and n false, so the positive
            // button gets the single background and the recommend text color, and the divider
            // keeps its layout visibility. With both set and the default recommendation, the
            // negative (left) button gets the recommend color and the positive (right) the normal
            // one.
            boolean p = positiveButton.getVisibility() == View.VISIBLE;
            boolean n = negativeButton.getVisibility() == View.VISIBLE;
            if (p && n) {
            	btnDivider.setVisibility(View.VISIBLE);
            	positiveButton.setBackgroundResource(R.drawable.btn_mg_alert_dialog_right);
            	negativeButton.setBackgroundResource(R.drawable.btn_mg_alert_dialog_left);
            } else if (p) {
            	positiveButton.setBackgroundResource(R.drawable.btn_mg_alert_dialog_single);
            } else if (n) {
            	negativeButton.setBackgroundResource(R.drawable.btn_mg_alert_dialog_single);
            }
            
            if (p && n) {
            	// Any value other than BUTTON_POSITIVE, such as the default BUTTON_NEGATIVE,
            	// recommends the negative button.
            	if (recommendedButton == DialogInterface.BUTTON_POSITIVE) {
            		// 推荐正面按钮
            		positiveButton.setTextColor(getContext().getResources().getColorStateList
            				(R.color.mg_alert_dialog_recommend_btn_text));
            		negativeButton.setTextColor(getContext().getResources().getColorStateList
            				(R.color.mg_alert_dialog_normal_btn_text));
            	} else {
            		// 默认是推荐反面按钮
            		positiveButton.setTextColor(getContext().getResources().getColorStateList(
            				(R.color.mg_alert_dialog_normal_btn_text)));
            		negativeButton.setTextColor(getContext().getResources().getColorStateList
            				(R.color.mg_alert_dialog_recommend_btn_text));
            	}
            } else if (p) {
            	// 如果只有正面按钮或者反面按钮，始终都是推荐
        		positiveButton.setTextColor(getContext().getResources().getColorStateList(
        				(R.color.mg_alert_dialog_recommend_btn_text)));
        	} else {
        		// Also reached when neither button is visible, in which case the hidden negative
        		// button is recolored.
        		negativeButton.setTextColor(getContext().getResources().getColorStateList(
        				(R.color.mg_alert_dialog_recommend_btn_text)));
        	}
        }
    }

	@Override
	public void setTitle(CharSequence title) {
		// A null or empty title hides both the title and its divider; the title views are used
		// without null checks, so the layout must contain them.
		if (title != null && title.length() > 0) {
			titleView.setText(title);
			titleView.setVisibility(View.VISIBLE);
			titleDivider.setVisibility(View.VISIBLE);
		} else {
			titleView.setVisibility(View.GONE);
	    	titleDivider.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void setTitle(int res) {
		setTitle(getContext().getString(res));
	}

	/** Aligns the title text (a Gravity value). */
	public void setTitleGravity(int gravity) {
		titleView.setGravity(gravity);
	}
	
	/**
	 * Each call applies straight to the one dialog made in the constructor by
	 * UIAction.createMgDialog, and build returns that same instance, so a Builder should not be
	 * reused for a second dialog.
	 */
	public static class Builder {
		private CustomDialog dialog;
		
		public Builder(Context context) {
			dialog = UIAction.createMgDialog(context);
		}
		
		public Builder center(int icon) {
			// Centers the message text through alignMessage.
			dialog.alignMessage(Gravity.CENTER);
			return this;
		}

		public Builder message(String str) {
			dialog.setMessage(str);
			return this;
		}

		public Builder positiveButton(String str,
				DialogInterface.OnClickListener listener) {
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, str, listener);
			return this;
		}

		public Builder negativeButton(String str,
				DialogInterface.OnClickListener listener) {
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, str, listener);
			return this;
		}

		public Builder recommended(int id) {
			// Forwards to CustomDialog.setMessageRes; in MgAlertDialog that chooses the
			// recommended button.
			dialog.setMessageRes(id);
			return this;
		}

		/** The button drawn as recommended ({@link #recommended}). */
		public Builder defaultButton(int whichButton) {
			return recommended(whichButton);
		}

		/** Centers the message ({@link #center}); callers pass Gravity.CENTER. */
		public Builder centerMessage(int gravity) {
			return center(gravity);
		}

		/**
		 * Returns the dialog without showing it; the caller shows it.
		 */
		public CustomDialog build() {
			return dialog;
		}

	}
}
