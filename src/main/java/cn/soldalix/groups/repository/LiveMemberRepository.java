package cn.soldalix.groups.repository;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.soldalix.groups.logic.transport.data.VideoMeetingInfo;

/**
 * The members of a live room that are known here, by id, in the order they came in.
 */
public class LiveMemberRepository {

    private final Map<String, VideoMeetingInfo.Participant> members = new LinkedHashMap<String, VideoMeetingInfo.Participant>();

    /** The member of an id, or null when the room has not told of it. */
    public synchronized VideoMeetingInfo.Participant findMember(String id) {
        return id == null ? null : members.get(id);
    }

    public synchronized void putUser(String id, VideoMeetingInfo.Participant member) {
        if (id != null && member != null) {
            members.put(id, member);
        }
    }

    /** Marks a member that joined the room as online. */
    public synchronized void onUserJoined(String id) {
        VideoMeetingInfo.Participant member = findMember(id);
        if (member != null) {
            member.updateOnline(true);
        }
    }

    public synchronized void removeUser(String id) {
        if (id != null) {
            members.remove(id);
        }
    }
}
