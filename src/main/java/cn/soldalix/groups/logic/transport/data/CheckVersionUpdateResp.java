/*
 * Holds the version-check answer: one VersionInfo for the current release plus a list of versions.
 * Each VersionInfo has an OS version, build count, status, version name, file size, download
 * address and description.
 */
package cn.soldalix.groups.logic.transport.data;

import java.io.Serializable;
import java.util.List;

/**
 * 判断版本更新的返回数据
 */
public class CheckVersionUpdateResp extends BaseResp {

    private VersionInfo version;

    /**
     * versions has no accessor in this class, so only getVersion exposes data.
     */
    private List<VersionInfo> versions;

    /**
     * 版本信息
     *
     * @see cn.soldalix.groups.logic.transport.data.CheckVersionUpdateResp.VersionInfo
     */
    public VersionInfo getVersion() {
        return version;
    }

    public static class VersionInfo implements Serializable {

        private String clientOSVersion;
        /**
         * buildCount, status and fileSize are primitives and read 0 when the value is absent, so 0
         * cannot be told apart from a missing value.
         */
        private int buildCount;
        private int status;
        private String currentVersion;
        private long fileSize;
        private String downLoadUrl;
        private String versionDesc;

        public String getClientOSVersion() {
            return clientOSVersion;
        }

        public void setClientOSVersion(final String clientOSVersion) {
            this.clientOSVersion = clientOSVersion;
        }

        public int getBuildCount() {
            return buildCount;
        }

        public void setBuildCount(final int buildCount) {
            this.buildCount = buildCount;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(final int status) {
            this.status = status;
        }

        public String getCurrentVersion() {
            return currentVersion;
        }

        public void setCurrentVersion(final String currentVersion) {
            this.currentVersion = currentVersion;
        }

        public long getFileSize() {
            return fileSize;
        }

        public void setFileSize(final long fileSize) {
            this.fileSize = fileSize;
        }

        /**
         * Named as a URI but returns the downLoadUrl field; under field-based JSON binding the key
         * is downLoadUrl with a capital L.
         */
        public String getDownloadUri() {
            return downLoadUrl;
        }

        public void setDownloadUri(final String downLoadUrl) {
            this.downLoadUrl = downLoadUrl;
        }

        public String getVersionDesc() {
            return versionDesc;
        }

        public void setVersionDesc(final String versionDesc) {
            this.versionDesc = versionDesc;
        }
    }

}
