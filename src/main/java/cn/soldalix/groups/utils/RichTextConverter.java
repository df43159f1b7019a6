/*
 * Flattens rich text into a plain string by joining parsed segments. It uses RichTextParser on
 * Honeycomb and later, and LegacyRichTextParser before that.
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.os.Build;

import java.util.ArrayList;

public class RichTextConverter {

    public static String parseRichText(Context context, String source){
        return joinSegments(source);
    }

    /**
     * Type 2 segments contribute their value and all others their text, in parser order. Returns
     * null, not an empty string, when the parser yields null or no segments.
     */
    private static String joinSegments(String source){
        String content = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ArrayList<RichTextParser.Segment> segments = RichTextParser.getInstance().parse(source);
            if (segments != null && !segments.isEmpty()) {
                StringBuilder builder = new StringBuilder();
                for(RichTextParser.Segment segment:segments){
                    if(2 == segment.type){
                        builder.append(segment.value);
                    }else{
                        builder.append(segment.text);
                    }
                }
                content = builder.toString();
            }
        }else{
            ArrayList<LegacyRichTextParser.Segment> segments = LegacyRichTextParser.getInstance().parse(source);
            if (segments != null && !segments.isEmpty()) {
                StringBuilder builder = new StringBuilder();
                for(LegacyRichTextParser.Segment segment:segments){
                    if(2 == segment.type){
                        builder.append(segment.value);
                    }else{
                        builder.append(segment.text);
                    }
                }
                content = builder.toString();
            }
        }

        return content;
    }
}
