package cn.soldalix.groups.logic.content;

import android.net.Uri;

/**
 * The provider's table URIs under the contract names the message screens use (groups, and the
 * message files, i.e. attachments); the URIs themselves are ProviderUris'.
 */
public final class MGContract {

    private MGContract() {
    }

    public static final class Groups {
        public static final Uri CONTENT_URI = ProviderUris.Group2.uri;
    }

    public static final class Files {
        public static final Uri CONTENT_URI = ProviderUris.Attachment.uri;
    }
}
