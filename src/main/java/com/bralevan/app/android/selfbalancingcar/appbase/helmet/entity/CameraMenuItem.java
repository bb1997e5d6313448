package com.bralevan.app.android.selfbalancingcar.appbase.helmet.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One option of a camera menu: id is the code the camera uses (the item's id attribute), value the
 * label shown. Parcelable; the write and read order is id, value, selected.
 */
public class CameraMenuItem implements Parcelable {
	private String id;
	private String value;
	private boolean selected;

	public CameraMenuItem() {}

	private CameraMenuItem(Parcel in) {
		this.id = in.readString();
		this.value = in.readString();
		this.selected = in.readByte() != 0;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/** The camera's code for this option; the same as the id. */
	public String getKey() {
		return id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/** The label shown for this option; the same as the value. */
	public String getName() {
		return value;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public String toString() {
		return "CameraMenuItem{id:'" + id + "', value:'" + value + "', selected:" + selected + "}";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(value);
		dest.writeByte((byte) (selected ? 1 : 0));
	}

	public static final Creator<CameraMenuItem> CREATOR = new Creator<CameraMenuItem>() {
		@Override
		public CameraMenuItem createFromParcel(Parcel source) {
			return new CameraMenuItem(source);
		}

		@Override
		public CameraMenuItem[] newArray(int size) {
			return new CameraMenuItem[size];
		}
	};
}
