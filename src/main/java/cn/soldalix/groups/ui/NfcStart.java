/*
 * Handles an NFC tag-discovered intent without showing any screen: it reads the card id, finishes
 * at once, and does the work on a background thread. The thread turns the id into an upper-case
 * hex string and sends it to VCardService.evaluatePunch. It then branches on the response code: it
 * shows a toast, saves a returned message and opens the main screen on its group, or opens the
 * quick-evaluation screen for the first qualifying group relation. Before each step that acts on
 * the result, it checks again that the same user is still logged in.
 */
package cn.soldalix.groups.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.widget.Toast;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.VCardService;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageBundle;
import cn.soldalix.groups.ui.base.MGBaseActivity;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Nfc启动界面
 */
@SuppressLint("Registered")
public class NfcStart extends MGBaseActivity {

  /**
   * Formats length bytes starting at offset as two hex digits each, then upper-cases the result.
   * For example, bytes 0x0a and 0xff give "0AFF". The caller must keep offset + length within the
   * array.
   */
  static String bytesToHex(byte[] bytes, int offset, int length) {
      StringBuilder builder = new StringBuilder();
      for (int i = 0; i < length; i++) {
          builder.append(String.format("%02x", bytes[i + offset]));
      }
      return builder.toString().toUpperCase();
  }

  @Override
  protected boolean isLoginExempt() {
      // The activity may start even when no one is logged in; onCreate checks the user name
      // itself.
      return true;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    String action = intent.getAction();
    // Only ACTION_TECH_DISCOVERED intents with a logged-in user name and a non-empty card id start
    // the task. Every other case just finishes.
    if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
        UserInfo userInfo = UserInfo.getInstance();
        String myName = userInfo.getName();
        if (myName != null) {
            byte[] cardId = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
            if (cardId != null && cardId.length > 0) {
                // The application context is passed because this activity finishes right away,
                // while the thread and the activities it starts outlive it.
                new Thread(new NfcCardTask(getApplicationContext(), cardId, getCurrentUserId())).start();
            }
        }
    }

    // Finishes on every path, so the activity never stays visible.
    finish();
  }

    /**
     * Runs the card lookup off the main thread. Toasts are posted back to the main thread through
     * MGApp.postToMainThread.
     */
    private static class NfcCardTask implements Runnable {

        private Context context;
        private byte[] cardId;
        private String userId;

        private NfcCardTask(Context context, byte[] cardId, String userId) {
            this.context = context;
            this.cardId = cardId;
            this.userId = userId;
        }

        @Override
        public void run() {
            String cardIdString = bytesToHex(cardId, 0, cardId.length);
            // A null response ends the task silently. Codes other than 14, 0 and 1 are also
            // ignored.
            MessageBundle mb = new VCardService(context).evaluatePunch(cardIdString, userId, null);
            if (mb != null) {
                int code = mb.getCode();
                if (code == 14) {
                    MGApp.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, R.string.nfc_start_err_unbind_card, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    // Code 0 passes the relations on with no categories, and the response message
                    // as the error text for the quick-evaluation screen.
                    if (code == 0) {
                        List<GroupRelationInfo> relations = mb.getRelations();
                        if (relations != null && !relations.isEmpty()) {
                            publishGroupRelations(relations, null, userId, mb.getMessage());
                        }
                    } else if (code == 1) {
                        Message message = mb.getMessageEntity();
                        List<GroupRelationInfo> relations = mb.getRelations();
                        List<CategoryResp.Category> categories = mb.getCategorys();
                        String userId = this.userId;
                        if (message != null && message.getId() != null && message.getId() > 0) {
                            // The login is checked again because the network call may have taken
                            // long enough for the user to log out or switch.
                            if (isNotCurrentUser(userId)) {
                                return;
                            }
                            String groupNumber = message.getGroupNumber();
                            // Without a group number there is nothing for the main screen to open,
                            // so the message is not saved either.
                            if (StringUtils.isEmpty(groupNumber)) {
                                return;
                            }
                            List<Message> messages = new ArrayList<>(1);
                            messages.add(message);
                            MessageManager.getInstance(context).saveMessages(messages, userId, null, null, null, null, null, false, false, false, true, null);
                            Intent intent = Main.createIntent(context, false);
                            intent.putExtra("target_group_number", groupNumber);
                            // NEW_TASK is required because the activity is started from the
                            // application context, not from an activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            MGApp.postToMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, R.string.publish_evaluate_quickly_save_successful, Toast.LENGTH_SHORT)
                                            .show();
                                }
                            });
                        } else if (relations != null && !relations.isEmpty() && categories != null
                                && !categories.isEmpty() && categories.get(0) != null) {
                            publishGroupRelations(relations, categories, userId, null);
                        }
                    }
                }
            }
        }

        /**
         * Opens the quick-evaluation screen for the first relation that passes every check, then
         * stops. Later relations are not looked at, and if none qualifies nothing happens.
         */
        private void publishGroupRelations(List<GroupRelationInfo> relations, List<CategoryResp.Category> categories, String userId, String errMsg) {
            for (GroupRelationInfo gr : relations) {
                if (isNotCurrentUser(userId)) {
                    break;
                }
                // Relations with no user id, or whose user id equals the current user's, are
                // skipped.
                if(gr != null && !StringUtils.isEmpty(gr.getUserId()) && !StringUtils.nullSafeEquals(gr.getUserId(), userId)) {
                    String classGroupId = gr.getGroupNumber();
                    String homeGroupId = gr.getGroupId();
                    // Both group ids must be present, and a matching app record must exist for the
                    // class group and the current user.
                    if(!StringUtils.isEmpty(homeGroupId) && !StringUtils.isEmpty(classGroupId) &&
                            ContentQueries.GroupAppRecord.hasAppForGroupDm(context, classGroupId,
                                    "1005", userId, "1")) {
                        String userType = ContentQueries.GroupMember.queryUserType(context, classGroupId, userId, userId);
                        // Only the user types "1" and "2" returned for this group go on to the
                        // evaluation screen.
                        if("1".equals(userType) || "2".equals(userType)) {
                            if (isNotCurrentUser(userId)) {
                                break;
                            }
                            ArrayList<GroupRelationInfo> grs = new ArrayList<>(1);
                            grs.add(gr);
                            String groupName = gr.getGroupName();
                            if (StringUtils.isEmpty(groupName)) {
                                // When the relation has no group name, it is looked up from the
                                // local group table.
                                groupName = ContentQueries.GroupInfo2.findHC(context, ProviderUris.Group2.uri, classGroupId, userId);
                            }
                            Intent evaluationIntent = PublishEvaluationQuickly.createIntent(context, groupName, classGroupId, "1005", grs, categories);
                            evaluationIntent.putExtra("err_msg", errMsg);
                            // CLEAR_TOP reuses an evaluation screen that is already open in the
                            // task. NEW_TASK is needed for the application context.
                            evaluationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(evaluationIntent);
                            break;
                        }
                    }
                }
            }
        }

        /**
         * True when no one is logged in or the logged-in user id differs from the id captured when
         * the card was scanned.
         */
        private boolean isNotCurrentUser(String userId) {
            UserInfo userInfo = UserInfo.getInstance();
            String myName = userInfo.getName();
            return myName == null || !StringUtils.nullSafeEquals(UserInfo.getInstance().getUserId(), userId);
        }
    }
}
