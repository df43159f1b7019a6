package cn.soldalix.groups.utils;

import android.content.DialogInterface;
import android.content.res.Resources;

/**
 * 自定义对话框接口
 */
public interface CustomDialog extends DialogInterface {
    /**
     * 设置提示内容
     * @param resId 资源id
     */
    void setMessageRes(int resId);

    /**
     * 设置按键
     * @param whichButton Button id
     * @param text Button 文本
     * @param listener 点击事件监听
     */
    void setButton(int whichButton, CharSequence text,
                   DialogInterface.OnClickListener listener);

    /**
     * 设置 window background
     * @param res 资源
     */
    void setBackgroundFromResources(Resources res);

    /**
     * 设置提示内容
     * @param text 提示文本
     */
    void setMessage(CharSequence text);

    /**
     * 显示 dialog
     */
    void show();

    /**
     * 设置 dialog 可否取消
     * @param flag 可否取消
     */
    void setCancelable(boolean flag);

    /**
     * 设置按键点击后是否自动隐藏
     * @param autoDismiss 是否自动隐藏
     */
    void setAutoDismiss(boolean autoDismiss);

    /**
     * Sets the message text from a string resource.
     * @param resId string resource id
     */
    void setMessageStringRes(int resId);

    /**
     * 设置提示内容的对齐方式
     * @param gravity Gravity 值
     */
    void alignMessage(int gravity);

    /**
     * 是否显示
     * @return 如果显示, 返回true
     */
    boolean isShowing();

    void setCanceledOnTouchOutside(boolean canceledOnTouchOutside);

    void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener);
    void setOnDismissListener(DialogInterface.OnDismissListener listener);
    /**
     * 设置提示内容的对齐方式
     * @param gravity Gravity 值
     */
    void setMessageGravity(int gravity);

    /**
     * 设置推荐(突出显示)的按键
     * @param whichButton Button id
     */
    void setDefaultButton(int whichButton);

    /**
     * 设置 title
     */
    void setTitle(int titleId);

    /**
     * 设置 title
     */
    void setTitle(CharSequence title);

    /** The message text ({@link #setMessage}). */
    default void setMessageText(CharSequence text) {
        setMessage(text);
    }

    default void setDialogButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
        setButton(whichButton, text, listener);
    }

    /** The message centered, or back to start-aligned. */
    default void setCenterMessage(boolean center) {
        setMessageGravity(center ? android.view.Gravity.CENTER
                : android.view.Gravity.START | android.view.Gravity.CENTER_VERTICAL);
    }
}
