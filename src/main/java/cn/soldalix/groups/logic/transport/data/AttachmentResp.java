/*
 * Describes the response for a message's attachments, and parses it with Gson, returning null for
 * blank or malformed JSON.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * Attachments of a message and their image sizes.
 */
public class AttachmentResp extends BaseResp {

    public static class AttachmentInfo {

        public static class FileImages {


    /**
     * Text that is only whitespace counts as blank, and a JsonParseException becomes null instead
     * of being thrown.
     */
    public static AttachmentResp parse(String json) {
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            return new com.google.gson.Gson().fromJson(json, AttachmentResp.class);
        } catch (com.google.gson.JsonParseException e) {
            return null;
        }
    }
}
    }
}
