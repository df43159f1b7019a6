/*
 * Sends on/off commands for a light, a curtain and an air conditioner over a TCP socket. Each row
 * opens an OptionsDialog, and picking an item queues string commands on a background
 * HandlerThread. Both handlers use this fragment as their callback. Message 0 runs the socket send
 * on the worker thread, and message 1 runs on the result handler to close the progress dialog and
 * report failure. The curtain sends a second batch after a delay, and success of the first batch
 * is not reported, so the progress dialog stays open until the second batch finishes.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FileUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

@FragmentName("IotConsoleFragment")
public class IotConsoleFragment extends BaseResponseFragment implements Handler.Callback,
        View.OnClickListener, OptionsDialog.OnItemSelectListener {

    /**
     * Started lazily by the first sendCommands call and quit in onDestroyView.
     */
    private HandlerThread commandThread;
    private Handler commandHandler;

    /**
     * Built in onActivityCreated, so it handles messages on the looper of the thread that ran that
     * callback.
     */
    private Handler resultHandler;

    /**
     * Each dialog is built on its first click and then reused.
     */
    private OptionsDialog lightMenu;
    private OptionsDialog curtainMenu;
    private OptionsDialog airConditionerMenu;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setFragmentTitleRes(this, R.string.iot_console_title);

        {
            View v = view.findViewById(R.id.light);
            final TextView key = (TextView) v.findViewById(R.id.key);
            key.setText(R.string.iot_console_light);
            v.setOnClickListener(this);
        }
        {
            View v = view.findViewById(R.id.curtain);
            final TextView key = (TextView) v.findViewById(R.id.key);
            key.setText(R.string.iot_console_curtain);
            v.setOnClickListener(this);
        }

        {
            View v = view.findViewById(R.id.air_conditioner);
            final TextView key = (TextView) v.findViewById(R.id.key);
            key.setText(R.string.iot_console_air_conditioner);
            v.setOnClickListener(this);
            UIAction.setBackgroundKeepPadding(v, R.drawable.bg_pref_item_divider_none);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        resultHandler = new Handler(this);
    }

    /**
     * Clears every queued message first, including a delayed second batch from an earlier curtain
     * command, but not a send that is already running. With a delay and a second batch, the first
     * message carries arg1 = 1. For example, opening the curtain sends "C0","B1" now and "B0"
     * after 10000 ms, and progress is dismissed only after "B0".
     */
    private void sendCommands(String[] commands, long delayMillis, String[] commands2) {
        if (commandThread == null) {
            commandThread = new HandlerThread("IotCommand");
            commandThread.start();
            commandHandler = new Handler(commandThread.getLooper(), this);
        }
        // Clears both plain and delayed messages, because the null token matches every message.
        commandHandler.removeCallbacksAndMessages(null);
        showProgress(R.string.please_wait, false);
        if (delayMillis > 0 && commands2 != null) {
            commandHandler.obtainMessage(0, 1, 0, commands).sendToTarget();
            final Message msg = commandHandler.obtainMessage(0, commands2);
            commandHandler.sendMessageDelayed(msg, delayMillis);
        } else {
            commandHandler.obtainMessage(0, commands).sendToTarget();
        }
    }

    /**
     * Connects with a 2000 ms timeout and returns false on a connect or write error. Each command
     * is written as its default-charset bytes and flushed, with a 500 ms pause between commands.
     * For example, {"C0","B1"} takes at least 500 ms.
     */
    private boolean sendCommandBySocket(String[] commands) {
        Socket socket;
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress("iot.server.example", 8888), 2000);
        } catch (Exception e) {
            FileLogger.logError("IotConsoleFragment", "sendCommandBySocket connect error", e);
            return false;
        }

        OutputStream os = null;
        try {
            os = socket.getOutputStream();
            int i = 0;
            for (String command : commands) {
                if (i != 0) {
                    // The pause comes only between commands, never before the first one.
                    SystemClock.sleep(500);
                }
                os.write(command.getBytes());
                os.flush();
                i++;
            }
            FileLogger.logErrorText("IotConsoleFragment", String.format("sendCommandBySocket ok, commands: %s",
                    Arrays.toString(commands)));
            return true;
        } catch (Exception e) {
            FileLogger.logError("IotConsoleFragment", "sendCommandBySocket send error", e);
            return false;
        } finally {
            // The stream and the socket are closed whether the send succeeded or failed.
            FileUtil.closeQuietly(os);
            if (!socket.isClosed()) {
                try {
                    socket.close();
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false once the fragment is detached means no further work runs on either
        // thread.
        if (!isAdded()) {
            return false;
        }
        switch (msg.what) {
            case 0: {
                final boolean b = sendCommandBySocket((String[]) msg.obj);
                // The result is reported unless this was a successful first batch with arg1 = 1. A
                // failed first batch is still reported, so the user is not left waiting for the
                // delayed batch.
                if (isAdded() && (msg.arg1 != 1 || !b)) {
                    if (!b) {
                        // arg1 = 1 in the result message marks failure and makes case 1 show the
                        // toast.
                        resultHandler.obtainMessage(1, 1, 0).sendToTarget();
                    } else {
                        resultHandler.sendEmptyMessage(1);
                    }
                }
                return true;
            }
            // Runs on resultHandler, so the dialog and the toast are handled there.
            case 1:
                dismissProgress();
                // Cancels any delayed second batch still queued, for example after the first
                // curtain batch failed.
                commandHandler.removeCallbacksAndMessages(null);
                if (msg.arg1 == 1) {
                    showShortToastRes(R.string.action_failed);
                }
                return true;
        }

        return false;
    }

    @Override
    protected @Nullable
    View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.iot_console, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (lightMenu != null) {
            lightMenu.clear();
        }
        if (curtainMenu != null) {
            curtainMenu.clear();
        }
        if (airConditionerMenu != null) {
            airConditionerMenu.clear();
        }
        if (commandHandler != null) {
            commandHandler.removeCallbacksAndMessages(null);
        }
        if (commandThread != null) {
            // Setting the field to null makes the next sendCommands build a new thread and
            // handler.
            commandThread.quit();
            commandThread = null;
        }
        if (resultHandler != null) {
            resultHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.light) {
            if (lightMenu == null) {
                lightMenu = createMenu();
                lightMenu.setShowTitle(true);
                lightMenu.setTitleRes(R.string.iot_console_light);
            }
            if (!lightMenu.isShowing()) {
                lightMenu.show();
            }
        } else if (id == R.id.curtain) {
            if (curtainMenu == null) {
                curtainMenu = createMenu();
                curtainMenu.setShowTitle(true);
                curtainMenu.setTitleRes(R.string.iot_console_curtain);
            }
            if (!curtainMenu.isShowing()) {
                curtainMenu.show();
            }
        } else if (id == R.id.air_conditioner) {
            if (airConditionerMenu == null) {
                airConditionerMenu = new OptionsDialog(getActivity());
                airConditionerMenu.setItemListener(this);
                airConditionerMenu.addResItem(0, R.string.iot_console_open_or_close);
                airConditionerMenu.setShowTitle(true);
                airConditionerMenu.setTitleRes(R.string.iot_console_air_conditioner);
            }
            if (!airConditionerMenu.isShowing()) {
                airConditionerMenu.show();
            }
        }
    }

    /**
     * The light and curtain dialogs share these two items, open with id 0 and close with id 1.
     */
    private OptionsDialog createMenu() {
        OptionsDialog optionsDialog = new OptionsDialog(getActivity());
        optionsDialog.setItemListener(this);
        optionsDialog.addResItem(0, R.string.iot_console_open);
        optionsDialog.addResItem(1, R.string.iot_console_close);
        return optionsDialog;
    }

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        // The item id chooses open or close, and the dialog instance chooses which device is
        // addressed.
        final int id = item.getId();
        switch (id) {
            case 0: {
                if (dialog == lightMenu) {
                    sendCommands(new String[]{"A1"}, 0, null);
                } else if (dialog == curtainMenu) {
                    // The curtain sends two commands at once and one more 10000 ms later; closing
                    // it mirrors this with its own codes.
                    sendCommands(new String[]{"C0", "B1"}, 10000, new String[]{"B0"});
                } else if (dialog == airConditionerMenu) {
                    // The air-conditioner dialog has a single toggle item, which sends the same
                    // command each time.
                    sendCommands(new String[]{"hwkg"}, 0, null);
                }
                break;
            }
            case 1: {
                if (dialog == lightMenu) {
                    sendCommands(new String[]{"A0"}, 0, null);
                } else if (dialog == curtainMenu) {
                    sendCommands(new String[]{"B0", "C1"}, 10000, new String[]{"C0"});
                } else if (dialog == airConditionerMenu) {
                    sendCommands(new String[]{"hwkg"}, 0, null);
                }
                break;
            }
        }
    }
}
