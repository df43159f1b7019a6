/*
 * Mutable holder for a single local image uri that can be passed in an Android Parcel or by Java
 * serialization; the Parcel constructor reads the uri back through readFromParcel.
 */
package cn.soldalix.groups.logic.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Image implements Parcelable, Serializable {

	private String localUri;

	public String getLocalUri() {
		return localUri;
	}

	public void setLocalUri(String localUri) {
		this.localUri = localUri;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This is the only value written, so readFromParcel must read exactly one string to match.
		dest.writeString(localUri);
	}

	protected void readFromParcel(Parcel in) {
		localUri = in.readString();
	}

	public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {

		public Image createImage(Parcel in) {
			return new Image(in);
		}

		public Image[] newImageArray(int size) {
			return new Image[size];
		}

		@Override
		public Image createFromParcel(Parcel source) {
			return createImage(source);
		}

		@Override
		public Image[] newArray(int size) {
			return newImageArray(size);
		}
	};

	public Image() {
	}

	/**
	 * Zero tells Android the parcel holds no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}

	public Image(Parcel in) {
		readFromParcel(in);
	}
}
