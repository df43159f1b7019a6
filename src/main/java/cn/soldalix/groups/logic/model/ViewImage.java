/*
 * Mutable description of one image to display, so it can be handed between Android components
 * inside a Parcel. It holds local, thumbnail and remote uris, an attachment id, two int resource
 * ids, a file name, a size and an original flag. Values go in through the constructors and
 * setters. writeToParcel and the Parcel constructor must list every parcelled field in the same
 * order.
 */
package cn.soldalix.groups.logic.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ViewImage implements Parcelable {
	private String thumbLocalUri;
	private String localUri;
	private String remoteUri;
	private long attachmentId;
	private int drawableResId;
	private String fileName;
	private long size;
    /**
     * Kept as a String, not a boolean, and parcelled with writeString.
     */
    private String hasOriginal;

	/**
	 * Sets only these three fields; everything else keeps its default of null or zero until a
	 * setter is called.
	 */
	public ViewImage(String localUri, String remoteUri, long attachmentId) {
		this.localUri = localUri;
		this.remoteUri = remoteUri;
		this.attachmentId = attachmentId;
	}

	public ViewImage() {
	}

	public String getLocalUri() {
		return localUri;
	}

	/**
	 * Stored apart from resId, and the two ints are parcelled separately: drawableResId fifth and
	 * resId eleventh.
	 */
	public void setDrawableResId(int drawableResId) {
		this.drawableResId = drawableResId;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setThumbLocalUri(String thumbLocalUri) {
		this.thumbLocalUri = thumbLocalUri;
	}

	public String getRemoteUri() {
		return remoteUri;
	}

	public void setLocalUri(String localUri) {
		this.localUri = localUri;
	}

	public long getAttachmentId() {
		return attachmentId;
	}

	public void setRemoteUri(String remoteUri) {
		this.remoteUri = remoteUri;
	}

	public int getDrawableResId() {
		return drawableResId;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getThumbLocalUri() {
		return thumbLocalUri;
	}

    public void setHasOriginal(String hasOriginal) {
        this.hasOriginal = hasOriginal;
    }


	public long getSize() {
		return size;
	}

	public String getFileName() {
		return fileName;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Twelve values go out in a fixed order: thumbnail, local, remote, attachment id, resource
		// id, file name, size, original flag, name, original path, resId, url.
		dest.writeString(this.thumbLocalUri);
		dest.writeString(this.localUri);
		dest.writeString(this.remoteUri);
		dest.writeLong(this.attachmentId);
		dest.writeInt(this.drawableResId);
		dest.writeString(this.fileName);
		dest.writeLong(this.size);
        // hasOriginal is written before name, originalPath, resId and url, so the Parcel
        // constructor must read them in that same order too.
        dest.writeString(hasOriginal);
        dest.writeString(name);
        dest.writeString(originalPath);
        dest.writeInt(resId);
        dest.writeString(url);
	}

	/**
	 * Android uses this to rebuild instances and arrays; both overrides only forward to the helper
	 * methods, which call the Parcel constructor or allocate an empty array.
	 */
	public static final Parcelable.Creator<ViewImage> CREATOR = new Parcelable.Creator<ViewImage>() {

		public ViewImage createViewImage(Parcel in) {
			return new ViewImage(in);
		}

		public ViewImage[] newViewImageArray(int size) {
			return new ViewImage[size];
		}

		@Override
		public ViewImage createFromParcel(Parcel source) {
			return createViewImage(source);
		}

		@Override
		public ViewImage[] newArray(int size) {
			return newViewImageArray(size);
		}
	};

	/**
	 * Reads the twelve values in the same order writeToParcel wrote them; adding a field means
	 * adding it at the same position in both places.
	 */
	public ViewImage(Parcel in) {
		this.thumbLocalUri = in.readString();
		this.localUri = in.readString();
		this.remoteUri = in.readString();
		this.attachmentId = in.readLong();
		this.drawableResId = in.readInt();
		this.fileName = in.readString();
		this.size = in.readLong();
		this.hasOriginal = in.readString();
		this.name = in.readString();
		this.originalPath = in.readString();
		this.resId = in.readInt();
		this.url = in.readString();
	}

    /**
     * Although these fields are declared after the Parcel code, name, originalPath, resId and url
     * are written and read there, so reordering them in either place breaks the round trip.
     */
    private String id;
    private String name;
    private String originalPath;
    private int resId;
    private String url;

    /**
     * id is not written to the parcel, so an instance rebuilt from a Parcel returns null here.
     */
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    /**
     * url has a setter but no getter in this class; it still travels as the last parcelled string.
     */
    public void setUrl(String url) {
        this.url = url;
    }
}
