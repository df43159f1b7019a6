/*
 * Builds AdmissionServer calls and enqueues them with the REQUEST_* ids as reply tags. Two
 * requests start from a JSON string the caller keeps. toQuery flattens its top-level scalar fields
 * into a string map. getCovers sends that map whole as query parameters, while requestPersonInfo
 * reads only "schoolId" from it. JSON that is malformed or not an object gives an empty map rather
 * than an exception.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

import cn.soldalix.groups.logic.api.AdmissionServer;
import cn.soldalix.groups.logic.transport.http.base.Response;

/**
 * Requests of the admission notice ("录取通知书") screens through AdmissionServer: the classes
 * a notice can go to, the cover images, and a new student's admission data. Each reply carries
 * the request id its screen checks. Screens pass the client's stored JSON (its school and
 * query values) as they keep it.
 */
public class AdmissionNoticeRequest extends ServiceRequestBase {

    /**
     * Distinct reply tags, so replies arriving at one shared listener can be told apart.
     */
    public static final int REQUEST_COVERS = 139265;
    public static final int REQUEST_GROUPS = 139266;
    public static final int REQUEST_PERSON_INFO = 139269;

    private final AdmissionServer server;

    public AdmissionNoticeRequest(Context context) {
        super(context);
        server = createServer(AdmissionServer.class);
    }

    /** The administrative classes of the school; flag "1" as the screen passes it. */
    public void getAdmissionPersons(String schoolId, String flag, Response.ResponseListener listener) {
        enqueueCall(server.getAdmissionGroupList(schoolId, flag), REQUEST_GROUPS, null, listener);
    }

    /** The cover images: the stored JSON's values as the query, with the cover type. */
    public void getCovers(String json, String type, Response.ResponseListener listener) {
        Map<String, String> query = toQuery(json);
        if (type != null) {
            // Put after the JSON values, so type replaces any "type" field in the JSON; a null
            // type keeps the JSON's own value, if there is one.
            query.put("type", type);
        }
        enqueueCall(server.getAdmissionCoverList(query), REQUEST_COVERS, null, listener);
    }

    /** A student's admission data; the school comes from the stored config JSON's "schoolId". */
    public void requestPersonInfo(String configJson, String userId, Response.ResponseListener listener) {
        // If the JSON has no schoolId or cannot be parsed, schoolId is passed as null.
        String schoolId = toQuery(configJson).get("schoolId");
        enqueueCall(server.getAdmissionUserInfo(schoolId, userId), REQUEST_PERSON_INFO, null, listener);
    }

    /** The top-level plain values of a JSON object (empty for anything else). */
    private static Map<String, String> toQuery(String json) {
        Map<String, String> query = new HashMap<>();
        JsonElement element;
        try {
            // Gson throws a runtime exception on malformed text; catching it turns bad input into
            // an empty query.
            element = new JsonParser().parse(json);
        } catch (RuntimeException e) {
            return query;
        }
        if (element == null || !element.isJsonObject()) {
            return query;
        }
        JsonObject object = element.getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            JsonElement value = entry.getValue();
            // Only strings, numbers and booleans are kept, in their string form; nested objects,
            // arrays and JSON null are dropped, so {"schoolId":12,"tags":[1]} gives {schoolId=12}.
            if (value != null && value.isJsonPrimitive()) {
                query.put(entry.getKey(), value.getAsString());
            }
        }
        return query;
    }
}
