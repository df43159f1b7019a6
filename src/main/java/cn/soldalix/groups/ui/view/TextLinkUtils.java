/*
 * Adds clickable links for web addresses, e-mail addresses and phone numbers with Linkify.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.util.Linkify;

/**
 * Makes the web addresses, e-mail addresses and phone numbers in a message's text clickable,
 * keeping the spans the text already has (mentions, topics, images).
 */
public class TextLinkUtils {

    public static CharSequence addLinks(Context context, CharSequence text) {
        // Null and empty texts come back as the same object.
        if (text == null || text.length() == 0) {
            return text;
        }
        // A Spannable input is changed in place and returned; any other text is copied into a
        // SpannableString, which carries over its spans, and the copy is returned.
        Spannable spannable = text instanceof Spannable ? (Spannable) text : new SpannableString(text);
        Linkify.addLinks(spannable, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
        return spannable;
    }
}
