/*
 * Parcelable record of one media file on the helmet: id, name, path, format, date and resolution
 * strings, a long size and a selected flag. The FORMAT_ constants name format values, but nothing
 * here checks that format holds one of them. writeToParcel and the private constructor copy every
 * field in one fixed order. describe and describeWithSuffix flatten a file into one string.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.helmet.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class HelmetFile implements Parcelable {
	public static final String FORMAT_JPEG = "jpeg";
	public static final String FORMAT_AVI = "avi";
	public static final String FORMAT_MP4 = "mp4";
	public static final String FORMAT_MOV = "mov";
	public static final String FORMAT_ALL = "all";
	private String id;
	private String name;
	private String path;
	private String format;
	private String date;
	private String resolution;
	private long size;
	private boolean selected;

	public String getDate() {
		return date;
	}

	public String getPath() {
		return path;
	}

	public String getName() {
		return name;
	}

	public String getFormat() {
		return format;
	}

	public String getId() {
		return id;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public String getResolution() {
		return resolution;
	}

	public boolean isSelected() {
		return selected;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(path);
		dest.writeString(format);
		dest.writeString(date);
		dest.writeString(resolution);
		dest.writeLong(size);
		// The flag travels as a one-element boolean array, which the constructor reads back into
		// an array of exactly that length.
		dest.writeBooleanArray(new boolean[]{selected});
	}

	public HelmetFile() {}

	public static final Creator<HelmetFile> CREATOR = new Creator<HelmetFile>() {
		@Override
		public HelmetFile createFromParcel(Parcel source) {
			return new HelmetFile(source);
		}

		@Override
		public HelmetFile[] newArray(int size) {
			return new HelmetFile[size];
		}
	};

	/**
	 * Reads fields in the order writeToParcel writes them; moving a line on only one side shifts
	 * every later value.
	 */
	private HelmetFile(Parcel source) {
		this.id = source.readString();
		this.name = source.readString();
		this.path = source.readString();
		this.format = source.readString();
		this.date = source.readString();
		this.resolution = source.readString();
		this.size = source.readLong();
		boolean[] b = new boolean[1];
		source.readBooleanArray(b);
		selected = b[0];
}

	public void setDate(String date) {
		this.date = date;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Joins all fields with no separators, and null fields print as "null". E.g. id "1", name
	 * "a.mp4", path "/x", format "mp4", null date and resolution, and size 10 give
	 * "1a.mp4/xmp4nullnull10". A null file gives "".
	 */
	public static String describe(HelmetFile file) {
		if (file!=null) {
			return file.getId() + file.getName() + file.getPath() + file.getFormat() + file.getDate() + file.getResolution() + file.getSize();
		} else {
			return "";
		}
	}

	/**
	 * Same string as describe with suffix appended; a null file still gives "" and the suffix is
	 * dropped.
	 */
	public static String describeWithSuffix(HelmetFile file, String suffix) {
		if (file!=null) {
			return file.getId() + file.getName() + file.getPath() + file.getFormat() + file.getDate() + file.getResolution() + file.getSize() + suffix;
		} else {
			return "";
		}
	}
}
