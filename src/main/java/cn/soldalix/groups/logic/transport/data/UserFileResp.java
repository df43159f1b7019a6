/*
 * Maps the reply that names a user's file: the BaseResp envelope plus one data object holding two
 * strings.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * A user's file on the server: the mini program (userName) and page (path) it opens.
 */
public class UserFileResp extends BaseResp {
    public FileData data;

    public static class FileData {
        public String userName;
        public String path;
    }
}
