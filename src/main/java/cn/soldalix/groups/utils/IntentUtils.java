/*
 * Builds intents for the system dialler, messaging app and package installer, and fills screen
 * arguments through IntentAutowire. The dial and SMS helpers start the activity themselves from
 * whatever context is passed. The install and argument helpers only return the intent, for the
 * caller to start or keep filling. sendSmsToAll funnels into sendSms, so every SMS path ends in
 * one ACTION_SENDTO intent.
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Intents for the phone's own apps (dialler, messages, package installer) and screen arguments.
 */
public class IntentUtils {

    /** Opens the dialler with the number filled in. */
    public static void dial(Context context, String number) {
        // A null number becomes "tel:" with nothing after it, so the dialler opens empty and the
        // concatenation never sees null.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + StringUtils.nullToEmpty(number)));
        // NEW_TASK lets a non-activity context, such as the application, start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Opens the messages app with the number and, when given, the text filled in. */
    public static void sendSms(Context context, String number, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + StringUtils.nullToEmpty(number)));
        if (body != null) {
            intent.putExtra("sms_body", body);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** One message to several numbers (separated by ';'). */
    public static void sendSmsToAll(Context context, String[] numbers, String body) {
        // Numbers are joined with ';' and no leading separator, so {"1","2"} gives "1;2"; a null
        // array gives an empty recipient.
        StringBuilder sb = new StringBuilder();
        if (numbers != null) {
            for (String n : numbers) {
                if (sb.length() > 0) {
                    sb.append(';');
                }
                sb.append(n);
            }
        }
        sendSms(context, sb.toString(), body);
    }

    /** Installs the APK at the path. */
    public static Intent createInstallIntent(String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
        return intent;
    }

    /** Puts a screen's group arguments into its intent under its autowired keys. */
    public static Intent putGroupArgs(Intent intent, Class clazz, Object... args) {
        return IntentAutowire.injectIntent(intent, clazz, args);
    }
}
