/*
 * Holds a message's signing group and its live-class switches as public fields that are read
 * directly.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * The signature part of a message: who signed it (the signing group), and the live-class switches
 * it carries as "true"/"false" strings.
 */
public class SignatureData {

    public SignatureInfo signature;

    /**
     * Strings, not booleans, so a missing switch is null; compare with "true".equals(...) to avoid
     * a NullPointerException.
     */
    public String allowHand;
    public String allowBarrage;
    public String allowReply;
    public String allowSpeak;
    public String allowShare;
    public String showUserList;

    /**
     * The signing group's name.
     */
    public static class SignatureInfo {
        public String groupName;
    }
}
