/*
 * Maps the room-signature reply, and builds and reads the JSON commands that members send in a
 * room. One shared Gson turns an ImMessage into text and back. Its msgJson is itself the JSON text
 * of a UserIdPayload, so reading a command takes two parses: ImMessage.parse, then
 * UserIdPayload.parse on msgJson. Both go through the shared parse helper, which returns null
 * instead of throwing.
 */
package cn.soldalix.groups.logic.transport.data;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * The signature that lets a user enter a live (video meeting) room, and the small JSON messages
 * that the meeting's members exchange in it.
 */
public class UserSigResp extends BaseResp {

    /**
     * Gson instances are thread-safe, so this one serves every parse and toJson here.
     */
    private static final Gson GSON = new Gson();

    public UserSig userSig;

    /**
     * Null, empty or whitespace-only text gives null, and so does text Gson rejects with
     * JsonParseException, including JsonSyntaxException; callers must check for null.
     */
    static <T> T parse(String json, Class<T> cls) {
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            return GSON.fromJson(json, cls);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * The room signature and the app it belongs to.
     */
    public static class UserSig {
        public String userSig;
        public int appId;
    }

    /**
     * A member's command in the room: its action and a JSON payload naming a user.
     */
    public static class ImMessage {
        public int action;
        public String msgJson;

        /**
         * Double-encodes the payload: new ImMessage(1, "u7").toJson() gives
         * {"action":1,"msgJson":"{\"userId\":\"u7\"}"}.
         */
        public ImMessage(int action, String userId) {
            this.action = action;
            UserIdPayload payload = new UserIdPayload();
            payload.userId = userId;
            this.msgJson = GSON.toJson(payload);
        }

        public static ImMessage parse(String json) {
            return UserSigResp.parse(json, ImMessage.class);
        }

        public String toJson() {
            return GSON.toJson(this);
        }
    }

    /**
     * The user a command is about.
     */
    public static class UserIdPayload {
        public String userId;

        public static UserIdPayload parse(String json) {
            return UserSigResp.parse(json, UserIdPayload.class);
        }
    }
}
