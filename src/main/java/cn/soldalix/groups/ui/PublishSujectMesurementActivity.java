/*
 * Hosts SubjectMeasureFragment and feeds it NFC tag ids. buildIntent supplies the group number,
 * the group name and an int "type". createContentFragment builds the fragment from the launching
 * intent and keeps it in a field. Later NFC intents arrive in onNewIntent through the single-top
 * pending intent from createNfcPendingIntent, and are forwarded to that fragment as uppercase hex
 * strings.
 */
package cn.soldalix.groups.ui;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.utils.UIAction;

public class PublishSujectMesurementActivity extends MGBaseFragmentActivity {
    /**
     * Null until createContentFragment runs; onNewIntent checks it before use.
     */
    private SubjectMeasureFragment fragment ;

    public static Intent buildIntent(Context context, String groupName, int type,String groupNumber) {
        Intent intent = new Intent(context, PublishSujectMesurementActivity.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("type",type);
        return intent;
    }

    @Override
    protected PendingIntent createNfcPendingIntent() {
        Intent intent = new Intent(this, PublishSujectMesurementActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(this, 0, intent, 0);
    }

    @Override
    protected Fragment createContentFragment() {
        Intent intent = getIntent();
        fragment = createFragment(SubjectMeasureFragment.class,intent);
        return fragment;
    }

    @Override
    public void onBackPressed() {
        if (!UIAction.isLandscape(this)) {
            super.onBackPressed();
        }
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        // Only tech-discovered tags are handled, and only while UserInfo has a non-null name; a
        // null or empty EXTRA_ID is ignored.
        if(NfcAdapter.ACTION_TECH_DISCOVERED.equals(action) && UserInfo.getInstance().getName() != null){
            byte[] bytes = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
            if(bytes!=null&&bytes.length>0) {
                String str = bytesToHex(bytes, 0, bytes.length);
                if(fragment!=null)
                fragment.onSubjectSelected(str);
            }
        }
    }

    /**
     * Formats bytes[start] through bytes[start+len-1] as two hex digits each, then uppercases the
     * whole string. %02x prints a negative byte as its unsigned value, so {0x0A, (byte)0xFF} gives
     * "0aff", then "0AFF".
     */
    static String bytesToHex(byte[] bytes, int start, int len) {
        String ret = "";
        for (int i = 0; i < len; i++) {
            ret += String.format("%02x", bytes[i + start]);
        }

        return ret.toUpperCase();
    }
}
