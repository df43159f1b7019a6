/*
 * Holds the area id the content lookup returns, plus a nested area type that Gson reads from the
 * picker's JSON.
 */
package cn.soldalix.groups.extension.api.request.content.model;

import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.utils.GsonUtil;

/**
 * The area a place name stands for (its area id; 0 or none when unknown), as the content lookup
 * answers it.
 */
public class SchoolAreaResp extends BaseResp {
    /**
     * Gson fills it by field name; it stays null when the reply has no areaId.
     */
    private Long areaId;

    public Long getAreaId() {
        return areaId;
    }

    /** An area a school lies in, as the area picker returns it (areaId, areaName). */
    public static class SchoolArea {
        private Long areaId;
        private String areaName;

        /** The area read from the picker's JSON, or null when it does not parse. */
        public static SchoolArea fromJson(String json) {
            // Malformed JSON or a type mismatch throws and yields null; a null json also yields
            // null, as Gson returns null for it.
            try {
                return GsonUtil.getGson().fromJson(json, SchoolArea.class);
            } catch (Exception e) {
                return null;
            }
        }

        public Long getId() {
            return areaId;
        }

        public void setId(Long id) {
            this.areaId = id;
        }

        public String getName() {
            return areaName;
        }
    }
}
