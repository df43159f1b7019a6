/*
 * Maps the cover list reply: the envelope plus covers, each giving only the file id of its image,
 * with getters only.
 */
package cn.soldalix.groups.logic.transport.data.vc.admission;

import java.util.List;

import cn.soldalix.groups.logic.transport.data.BaseResp;

/**
 * The cover images an admission notice may use (AdmissionServer.getAdmissionCoverList).
 */
public class AdmissionCoverResp extends BaseResp {

    private List<Cover> covers;

    public List<Cover> getCovers() {
        return covers;
    }

    /** One cover: the file id of its image. */
    public static class Cover {
        private String fileId;

        public String getFileId() {
            return fileId;
        }
    }
}
