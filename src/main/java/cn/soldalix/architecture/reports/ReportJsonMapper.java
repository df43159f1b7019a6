/*
 * Builds the query object for opening a report. It merges the parameters the report was entered
 * with and those of the selected row, then keeps only the fields MessageQuery2 declares. Row
 * parameters are added after the incoming ones, so a key present in both takes the row's value.
 */
package cn.soldalix.architecture.reports;

import cn.soldalix.groups.logic.transport.data.MessageQuery2;
import cn.soldalix.groups.logic.transport.data.ReportData;
import cn.soldalix.groups.utils.GsonUtil;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.Set;

public class ReportJsonMapper {
    public static JsonObject build(ReportData.ReportSheet.ReportSheetRow target, JsonObject incoming) {
        JsonObject ret = new JsonObject();

        // 添加进入报表的参数
        if (null != incoming) {
            Set<Map.Entry<String, JsonElement>> entries = incoming.entrySet();
            if (null != entries) {
                for (Map.Entry<String, JsonElement> next : entries) {
                    ret.add(next.getKey(), next.getValue());
                }
            }
        }

        // 添加当前选中表格里的参数
        if (null != target) {
            if (null != target.getParams()) {
                Set<Map.Entry<String, JsonElement>> entries = target.getParams().entrySet();
                if (null != entries) {
                    for (Map.Entry<String, JsonElement> next : entries) {
                        ret.add(next.getKey(), next.getValue());
                    }
                }
            }
        }

        if (ret.has("excels")) {
            ret.remove("excels");
        }

        // 经 MessageQuery2 转换一次，只保留其声明的字段
        MessageQuery2 messageQuery2 = GsonUtil.getGson().fromJson(ret.toString(), MessageQuery2.class);
        // Serialising the parsed object back gives JSON in MessageQuery2's shape, which is parsed
        // into a tree for the edits below.
        String json = GsonUtil.getGson().toJson(messageQuery2);
        JsonParser jsonParser = new JsonParser();
        JsonObject fromMessageQuery2 = null;
        JsonElement jsonElement = jsonParser.parse(json);
        if (jsonElement.isJsonObject()) {
            fromMessageQuery2 = jsonElement.getAsJsonObject();

            // A parentId or userId equal to 0 is removed, so these keys appear only with a
            // non-zero value.
            if (fromMessageQuery2.has("parentId")) {
                if (fromMessageQuery2.get("parentId").getAsLong() == 0) {
                    fromMessageQuery2.remove("parentId");
                }
            }

            if (fromMessageQuery2.has("userId")) {
                if (fromMessageQuery2.get("userId").getAsLong() == 0) {
                    fromMessageQuery2.remove("userId");
                }
            }
        } else {
            // If the round trip does not yield an object, an empty object is returned, so callers
            // never get null.
            fromMessageQuery2 = new JsonObject();
        }
        return fromMessageQuery2;
    }
}
