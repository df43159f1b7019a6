package cn.soldalix.groups.logic.content;

import android.net.Uri;

/**
 * The provider's table URIs of groups and of message files (attachments), one class each; the
 * URIs themselves are ProviderUris'.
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

    /** The message file records (file, address and time rows). */
    public static final class Attachments {
        public static final Uri CONTENT_URI = ProviderUris.Advert.uri;
    }

    /** Attachments of messages and of their comments (replies). */
    public static final class Comments {
        public static final Uri CONTENT_URI = ProviderUris.Attachment.uri;
    }

    public static final class Votes {
        public static final Uri CONTENT_URI = ProviderUris.MessagePoll.uri;
    }

    /** Group members. */
    public static final class Members {
        public static final Uri CONTENT_URI = ProviderUris.GroupRecord.uri;
    }

    /** Groups a return (hand-back) refers to: the group table. */
    public static final class Returns {
        public static final Uri CONTENT_URI = ProviderUris.Group2.uri;
    }

    /** The message detail (per-user settings) table. */
    public static final class Settings {
        public static final Uri CONTENT_URI = ProviderUris.MessageDetail.uri;
    }
}
