/*
 * Response carrying a file id and one surface made of a title, content, button text and user info.
 * The surface fields are read through getters on the nested Surface2, while fileId has no
 * accessor.
 */
package cn.soldalix.groups.logic.transport.data;

public class SurfaceData extends BaseResp {
    private String fileId;
    private Surface2 surface;

    public Surface2 getSurface() {
        return surface;
    }

    public class Surface2 {
        private String title;
        private String content;
        private String buttonText;
        private GroupRelationInfo userInfo;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getButtonText() {
            return buttonText;
        }

        public GroupRelationInfo getUserInfo() {
            return userInfo;
        }
    }

}
