/*
 * Mutable audio holder with a duration and a local uri that can travel in an Android Parcel or
 * through Java serialization. writeToParcel and the Parcel constructor, through readFromParcel,
 * must keep the same field order.
 */
package cn.soldalix.groups.logic.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Audio implements Parcelable, Serializable {

	private long duration;
	private String localUri;

	public long getDuration() {
		return duration;
	}

	public String getLocalUri() {
		return localUri;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setLocalUri(String localUri) {
		this.localUri = localUri;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The uri goes out before the duration, and readFromParcel reads them back in this order.
		dest.writeString(localUri);
		dest.writeLong(duration);
	}

	protected void readFromParcel(Parcel in) {
		localUri = in.readString();
		duration = in.readLong();
	}

	/**
	 * Android calls this to rebuild instances and arrays; both overrides just forward to the
	 * helper methods.
	 */
	public static final Parcelable.Creator<Audio> CREATOR = new Parcelable.Creator<Audio>() {

		public Audio createAudio(Parcel in) {
			return new Audio(in);
		}

		public Audio[] newAudioArray(int size) {
			return new Audio[size];
		}

		@Override
		public Audio createFromParcel(Parcel source) {
			return createAudio(source);
		}

		@Override
		public Audio[] newArray(int size) {
			return newAudioArray(size);
		}
	};

	public Audio() {
	}

	public int describeContents() {
		return 0;
	}

	public Audio(Parcel in) {
		readFromParcel(in);
	}
}
