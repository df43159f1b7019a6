/*
 * Defines the contract for an input bar that switches among the soft keyboard, an emoji panel, a
 * media panel and an audio record panel, and exposes its text field, send button and footer panel
 * to callers. Listeners for keyboard detection, recording results, record-view swipes and media
 * panel readiness are handed in through setters, while isRecording, isKeyboardShown and
 * isPanelVisible report the current state. getVisibility and setVisibility mirror the View methods
 * of the same names.
 */
package cn.soldalix.groups.utils;

import android.widget.Button;

import cn.soldalix.groups.ui.view.DetectKeyboardFooterPanel;
import cn.soldalix.groups.ui.view.DetectKeyboardRelativeLayout;
import cn.soldalix.groups.ui.view.FaceEditText;
import cn.soldalix.groups.ui.view.MediaPanel;
import cn.soldalix.groups.ui.view.SwipeTouchListener;
import cn.soldalix.groups.ui.view.ViewStateListener;

/**
 * 媒体输入view
 */
public interface MediaInputView extends ViewStateListener {

    /**
     * 媒体面板准备完毕回调
     */
    public interface MediaPanelCallback {
        /**
         * Receives both the input view and its media panel once the panel is ready, so one
         * callback can serve several input views.
         */
        void onMediaPanelReady(MediaInputView mediaInputView, MediaPanel mediaPanel);
    }

    /**
     * 显示emoji面板
     */
    void showEmojiPanel();

    /**
     * 显示多媒体面板
     */
    void showMediaPanel();

    /**
     * 隐藏软键盘
     */
    void hideSoftKeyboard();

    /**
     * 是否有面板可见
     */
    boolean isPanelVisible();

    /**
     * 隐藏面板
     */
    void hidePanels();

    /**
     * 显示音频录制面板
     */
    void showRecordPanel();

    /**
     * 隐藏音频录制面板
     */
    void hideRecordPanel();

    /**
     * 显示软键盘
     */
    void showKeyboard();

    /**
     * 发送按钮点击事件
     */
    void onSendClicked();

    /**
     * 输入内容恢复响应
     */
    void onResumeInput();

    /**
     * 设置键盘监听
     * @param detectKeyboardRelativeLayout 监听View
     */
    void setDetectKeyboardRelativeLayout(DetectKeyboardRelativeLayout detectKeyboardRelativeLayout);

    /**
     * 设置音频录制监听
     * @param listener 音频录制监听
     */
    void setRecordCallback(AudioRecorder.RecordFinishListener listener);

    /**
     * 音频录制提示view
     * @param listener 响应事件监听
     */
    void setRecordViewCallback(SwipeTouchListener.SwipeListener listener);

    /**
     * 设置媒体面板响应事件监听
     * @param mediaPanelCallback 媒体面板响应事件监听
     */
    void setMediaPanelCallback(MediaPanelCallback mediaPanelCallback);

    /**
     * 是否正在录制
     */
    boolean isRecording();

    /**
     * 是否键盘显示
     */
    boolean isKeyboardShown();

    /**
     * 获取输入框
     */
    FaceEditText getEditText();

    /**
     * 获取发送按钮
     */
    Button getOkBtn();

    /**
     * 获取下面的面板
     */
    DetectKeyboardFooterPanel getPanelsView();

    /**
     * 获取可视状态
     */
    int getVisibility();

    /**
     * 设置可视状态
     * @param visibility 可视状态
     */
    void setVisibility(int visibility);
}
