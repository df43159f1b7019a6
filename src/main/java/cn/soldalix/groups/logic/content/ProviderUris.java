/*
 * Holds the content Uris the app uses to address its data, with one nested holder per table or
 * query family, all under a single content authority. Each Uri is built once, when its class
 * initializes, by appending a path to the string form of baseUri, so the authority is defined in
 * one place. Sub-paths such as "/m/gno" extend a family's base path, while some related Uris use
 * separate top-level segments instead. The outer class is abstract and only holds constants;
 * nothing here reads or writes data itself.
 */
package cn.soldalix.groups.logic.content;

import android.net.Uri;

public abstract class ProviderUris {

    @SuppressWarnings("unused")
    public static final Uri baseUri = Uri.parse("content://cn.soldalix.yjl.ly");

    @SuppressWarnings("unused")
    public static class User2 {
        /**
         * The result is baseUri's string followed by "/u". Every other holder builds its Uris the
         * same way.
         */
        public static final Uri uri = Uri.parse(baseUri + "/u");
    }

    @SuppressWarnings("unused")
    public static class Group2 {
        public static final Uri uri = Uri.parse(baseUri + "/g");
        public static final Uri officialUri = Uri.parse(baseUri + "/og");
        /**
         * myGroupUri lies two segments below the "/g" path, while officialUri is its own top-level
         * segment, "/og", and not a child of "/g".
         */
        public static final Uri myGroupUri = Uri.parse(baseUri + "/g/my_r");
    }

    @SuppressWarnings("unused")
    public static class GroupRecord {
        public static final Uri uri = Uri.parse(baseUri + "/gr");
    }

    @SuppressWarnings("unused")
    public static class Message2 {
        public static final Uri uri = Uri.parse(baseUri + "/m");
        /**
         * Each of these extends "/m" by exactly one segment.
         */
        public static final Uri gnoUri = Uri.parse(baseUri + "/m/gno");
        public static final Uri psUri = Uri.parse(baseUri + "/m/ps");
        public static final Uri subUri = Uri.parse(baseUri + "/m/sub");
    }

    @SuppressWarnings("unused")
    public static class Attachment {
        public static final Uri uri = Uri.parse(baseUri + "/atta");
        /**
         * The image, chat and class Uris are separate top-level segments, not children of "/atta";
         * only gnoUri nests under "/atta".
         */
        public static final Uri imageUri = Uri.parse(baseUri + "/iatta");
        public static final Uri chatUri = Uri.parse(baseUri + "/catta");
        public static final Uri classUri = Uri.parse(baseUri + "/ccatta");
        public static final Uri gnoUri = Uri.parse(baseUri + "/atta/gno");
    }

    @SuppressWarnings("unused")
    public static class Record {
        public static final Uri uri = Uri.parse(baseUri + "/r");
        /**
         * classRecordUri, classCourseRecordUri and videoMeetingRecordUri each use their own
         * top-level segment. Only gnoUri extends "/r".
         */
        public static final Uri classRecordUri = Uri.parse(baseUri + "/cr");
        public static final Uri classCourseRecordUri = Uri.parse(baseUri + "/ccr");
        public static final Uri videoMeetingRecordUri = Uri.parse(baseUri + "/vmr");
        public static final Uri gnoUri = Uri.parse(baseUri + "/r/gno");
    }

    @SuppressWarnings("unused")
    public static class MemberMessage {
        public static final Uri uri = Uri.parse(baseUri + "/mm");
        /**
         * prUri starts its own "/pr" path, and prGnoUri nests under that path rather than under
         * "/mm".
         */
        public static final Uri prUri = Uri.parse(baseUri + "/pr");
        public static final Uri gnoUri = Uri.parse(baseUri + "/mm/gno");
        public static final Uri prGnoUri = Uri.parse(baseUri + "/pr/gno");
    }

    @SuppressWarnings("unused")
    public static class GroupAppRel {
        public static final Uri uri = Uri.parse(baseUri + "/gar");
        public static final Uri appUri = Uri.parse(baseUri + "/gar/app");
    }

    @SuppressWarnings("unused")
    public static class MessageDetail {
        public static final Uri uri = Uri.parse(baseUri + "/md");
    }

    @SuppressWarnings("unused")
    public static class ImSession {
        public static final Uri uri = Uri.parse(baseUri + "/is");
        /**
         * These ImSession Uris share the "/is" path and differ only in the last segment, which
         * names an operation such as "update_or_insert" rather than another table.
         */
        public static final Uri updateOrInsertUri = Uri.parse(baseUri + "/is/update_or_insert");
        public static final Uri joinLastMsgUri = Uri.parse(baseUri + "/is/join_last_msg");
        public static final Uri joinLastMbUri = Uri.parse(baseUri + "/is/join_last_mb");
        public static final Uri updateHamUri = Uri.parse(baseUri + "/is/update_ham");
    }

    @SuppressWarnings("unused")
    public static class InstantMessage {
        public static final Uri uri = Uri.parse(baseUri + "/im");
        /**
         * "/im/a", "/im/gno_a" and "/im/mb_a" mirror "/im", "/im/gno" and "/im/mb", differing only
         * by the "a" in the last segment, so similar-looking constants are easy to mix up.
         */
        public static final Uri aUri = Uri.parse(baseUri + "/im/a");
        public static final Uri gnoUri = Uri.parse(baseUri + "/im/gno");
        public static final Uri gnoAUri = Uri.parse(baseUri + "/im/gno_a");
        public static final Uri mbAUri = Uri.parse(baseUri + "/im/mb_a");
        public static final Uri mbUri = Uri.parse(baseUri + "/im/mb");
        public static final Uri gbUri = Uri.parse(baseUri + "/im/gb");
        public static final Uri liveUri = Uri.parse(baseUri + "/im/live");
        /** The messages of one conversation: append its cId (same as gnoUri). */
        public static final Uri withUserUri = gnoUri;
    }

    @SuppressWarnings("unused")
    public static class Notification2 {
        public static final Uri uri = Uri.parse(baseUri + "/ntf");
        public static final Uri gnoUri = Uri.parse(baseUri + "/ntf/gno");
    }

    @SuppressWarnings("unused")
    public static class UserRelation {
        public static final Uri uri = Uri.parse(baseUri + "/ur");
        /**
         * groupBySubscriberNoUri and updateSubscriberUri below follow the same pattern: an
         * operation name appended under "/ur".
         */
        public static final Uri groupByGnoAndTypeUri = Uri.parse(baseUri + "/ur/group_by_gno_and_type");
        public static final Uri iusUri = Uri.parse(baseUri + "/ur/ius");
        public static final Uri updateOrInsertUri = Uri.parse(baseUri + "/ur/update_or_insert");
        public static final Uri gbUri = Uri.parse(baseUri + "/ur/gb");
        /**
         * gbE2Uri goes one segment deeper than gbUri, giving "/ur/gb/e2".
         */
        public static final Uri gbE2Uri = Uri.parse(baseUri + "/ur/gb/e2");
        public static final Uri groupBySubscriberNoUri = Uri.parse(baseUri + "/ur/group_by_subscriber_no");
        public static final Uri updateSubscriberUri = Uri.parse(baseUri + "/ur/update_subscriber");
    }

    @SuppressWarnings("unused")
    public static class MessageCollect {
        public static final Uri collectUri = Uri.parse(baseUri + "/mc");
        /**
         * collectSUri adds "/s" below "/mc".
         */
        public static final Uri collectSUri = Uri.parse(baseUri + "/mc/s");
        /** The collected-messages table ({@link #collectUri}). */
        public static final Uri CONTENT_URI = collectUri;
    }

    @SuppressWarnings("unused")
    public static class ChatMessage {
        public static final Uri chatMessageUri = Uri.parse(baseUri + "/cm");
        /**
         * chatMessageNoUri adds "/cno" below "/cm".
         */
        public static final Uri chatMessageNoUri = Uri.parse(baseUri + "/cm/cno");
    }

    public static class ClassMessage {
        /**
         * "/ccm" is a different segment from ChatMessage's "/cm", not a child of it. The "/cno"
         * child repeats the ChatMessage pattern.
         */
        public static final Uri classMessageUri = Uri.parse(baseUri + "/ccm");
        public static final Uri classMessageNoUri = Uri.parse(baseUri + "/ccm/cno");
    }

    @SuppressWarnings("unused")
    public static class PushMessage {
        public static final Uri uri = Uri.parse(baseUri + "/pmi");
    }

    @SuppressWarnings("unused")
    public static class SmsMessage {
        public static final Uri uri = Uri.parse(baseUri + "/smsg");
    }

    @SuppressWarnings("unused")
    public static class WorkMessage {
        public static final Uri uri = Uri.parse(baseUri + "/wmrm");
    }

    @SuppressWarnings("unused")
    public static class App {
        public static final Uri uri = Uri.parse(baseUri + "/app");
    }

    @SuppressWarnings("unused")
    public static class MessagePoll {
        public static final Uri uri = Uri.parse(baseUri + "/mp");
    }


    @SuppressWarnings("unused")
    public static class DynamicMessage {
        public static final Uri uri = Uri.parse(baseUri + "/dmi");
    }


    @SuppressWarnings("unused")
    public static class MessageTips {
        public static final Uri uri = Uri.parse(baseUri + "/mti");
    }

    @SuppressWarnings("unused")
    public static class ChatList {
        public static final Uri uri = Uri.parse(baseUri + "/lch");
    }

    @SuppressWarnings("unused")
    public static class Advert {
        public static final Uri uri = Uri.parse(baseUri + "/ad");
    }

    @SuppressWarnings("unused")
    public static class Praise {
        /**
         * Unlike the other holders, this field and the ones in PraiseAll and OnServer are not
         * final. Any code can reassign them, and every later reader then sees the new Uri.
         */
        public static Uri uri = Uri.parse(baseUri + "/pra");
    }

    @SuppressWarnings("unused")
    public static class PraiseAll {
        public static Uri uri = Uri.parse(baseUri + "/praa");

    }

    @SuppressWarnings("unused")
    public static class OnServer {
        /**
         * The segment "/onSer" is mixed case. Uri paths are compared case-sensitively, so anything
         * matching it must use exactly this spelling.
         */
        public static Uri uri = Uri.parse(baseUri + "/onSer");
    }

    @SuppressWarnings("unused")
    public static class Label {
        /**
         * "/la" is the last top-level segment; each new holder needs its own segment that does not
         * clash with the ones above.
         */
        public static final Uri uri = Uri.parse(baseUri + "/la");
    }
}
