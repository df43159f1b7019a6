/*
 * Live-broadcast details read from and written to JSON. parseLiveInfo and toJsonString use the
 * same shared Gson, so the field names here form the wire format in both directions.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.GsonUtil;

/**
 * 直播的信息
 *
 */
@SuppressWarnings("unused")
public class LiveInfo {

	private String groupId;//班群Id，发布人的群
	private Long msgId;//消息ID，如果是接收到的直播，这里表示发布直播查看成员列表传的消息ID
	private String liveId;//直播id，表示直播的唯一标识
	private Long liveFromUserId;//发布人ID
	private String startTime;
	private String endTime;
	private String appType;//当前的应用类型

	public String getStartTime() {
		return startTime;
	}

	public void setLiveFromUserId(Long liveFromUserId) {
		this.liveFromUserId = liveFromUserId;
	}

	public void setLiveId(String liveId) {
		this.liveId = liveId;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getAppType() {
		return appType;
	}

	public Long getMsgId() {
		return msgId;
	}

	public String getLiveId() {
		return liveId;
	}

	public Long getLiveFromUserId() {
		return liveFromUserId;
	}

	/**
	 * Turns a JSON string that cannot be parsed into null after printing the trace, so callers
	 * must check the result for null.
	 */
	public static LiveInfo parseLiveInfo(String json) {
		try {
			return GsonUtil.getGson().fromJson(json, LiveInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Unlike parseLiveInfo, this does not catch serialization errors, so they reach the caller.
	 */
	public String toJsonString() {
		return GsonUtil.getGson().toJson(this);
	}


}
