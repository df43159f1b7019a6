/*
 * File response carrying FileInfo with ids, a name, a remark, a size, paths and URLs.
 * FileInfo.FileImages parses a separate JSON text into original and thumb sizes, each holding a
 * width and a height. The fields file and fileInfo have the same type but are separate, and each
 * has its own getter.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.GsonUtil;

/**
 *  文件返回
 *
 */
@SuppressWarnings("unused")
public class FileResp extends BaseResp {

    private FileInfo file;

    public FileInfo getFile() {
        return file;
    }

    public static class FileInfo {

        private String id;

        private String name;

        private String remark;

        /**
         * size is a primitive long, so a missing value reads as 0, not null.
         */
        private long size;

        private String viewpath;

        private String fileId;

        private String path;

        private String remoteUri;

        private String url;

        public String getFileId() {
            return fileId;
        }

        public String getPath() {
            return path;
        }

        public String getRemoteUri() {
            return remoteUri;
        }

        public String getUrl() {
            return url;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public long getSize() {
            return size;
        }

        public String getRemark() {
            return remark;
        }

        public static class FileImages {

            private ImageSize original;

            private ImageSize thumb;

            /**
             * Swallows any parse failure without logging and returns null, unlike the parsers that
             * print the stack trace. Callers must check for null before calling getOriginal or
             * getThumb.
             */
            public static FileImages parse(String response) {
                FileImages d = null;
                try {
                    d = GsonUtil.getGson().fromJson(response, FileImages.class);
                } catch (Exception e) {
                    // Do nothing
                }
                return d;
            }

            public ImageSize getOriginal() {
                return original;
            }

            public ImageSize getThumb() {
                return thumb;
            }

            /**
             * width and height are primitive ints, so a missing key yields 0. Check for 0 before
             * dividing by either one, for example to compute an aspect ratio.
             */
            public static class ImageSize {
                // 图片尺寸
                private int width;

                private int height;

                public int getWidth() {
                    return width;
                }

                public int getHeight() {
                    return height;
                }
            }
        }
    }

    private FileResp.FileInfo fileInfo;

    public FileResp.FileInfo getFileInfo() {
        return fileInfo;
    }
}
