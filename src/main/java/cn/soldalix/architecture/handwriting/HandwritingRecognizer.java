/*
 * Sends the stroke data gathered in a public text buffer to a handwriting engine and returns its
 * result, and separately decodes a comma-separated list of numeric character codes into its first
 * character. The engine is created once from the given context and reused by every recognize call.
 */
package cn.soldalix.architecture.handwriting;

import android.content.Context;

/**
 * 手写识别服务
 */
public final class HandwritingRecognizer {

    public StringBuilder strokeBuffer = new StringBuilder();

    private final com.hanvon.HandwritingEngine engine;

    public HandwritingRecognizer(Context context) {
        engine = new com.hanvon.HandwritingEngine(context, "YOUR_APP_KEY");
    }

    public String recognize() {
        return engine.recognize("1", "chns", strokeBuffer.toString());
    }


    /**
     * 将逗号分隔的字符码序列解码，返回其中第一个字符；"0"解码为空格
     *
     * @param chars 逗号分隔的字符码
     * @return 解码后的第一个字符
     */
    public String decodeFirstChar(String chars) {
        String[] charCodesStr = chars.split(",");
        char[] charString = new char[charCodesStr.length];

        for (int i = 0, len = charCodesStr.length, j = 0; i < len; ++i) {
            String charStr = charCodesStr[i];
            if ("0".equals(charStr)) {
                charString[j++] = ' ';
            } else {
                // Each code is parsed as a decimal number and cast to a char, so "72,105" yields
                // 'H' and 'i' and the method returns "H"; a non-numeric code throws
                // NumberFormatException.
                charString[j++] = (char) Integer.parseInt(charStr);
            }
        }

        return charString.length > 0 ? String.valueOf(charString[0]) : null;
    }

}
