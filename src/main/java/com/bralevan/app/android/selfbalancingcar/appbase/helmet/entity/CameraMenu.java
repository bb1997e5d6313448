/*
 * Parcelable holder for one camera menu: a title, an id, the current selection and a list of
 * CameraMenuItem entries. The values are set through setters and passed between Android components
 * as a Parcel.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.helmet.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CameraMenu implements Parcelable {
	private String title;
	private String id;
	private String selection;
	private List<CameraMenuItem> items;

	public String getId() {
		return id;
	}

	public void setSelection(String selection) {
		this.selection = selection;
	}

	public void setTitle(String title) {
		this.title = title;
		}

	public String getTitle() {
		return title;
	}
	
	@Override
	public String toString() {
		return "CameraMenu{title:'"+title+"', id:'"+id+"', sel:'"+selection+"', items:"+items+"}";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Write order title, id, selection, items must match the private constructor's read order. A
	 * null items list is written as a marker and read back as null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeString(title);
		dest.writeString(id);
		dest.writeString(selection);
		dest.writeList(items);
	}

	public CameraMenu (){}

	public void setId(String id) {this.id = id;
	}

	public static final Creator<CameraMenu> CREATOR = new Creator<CameraMenu>() {
		@Override
		public CameraMenu createFromParcel(Parcel source) {
			return new CameraMenu(source);
		}

		@Override
		public CameraMenu[] newArray(int size) {
			return new CameraMenu[size];
		}
	};

	public List<CameraMenuItem> getItems() {
		return items;
	}

	public String getSelection() {
		return selection;
	}

	private CameraMenu(Parcel in) {
		this.title = in.readString();
		this.id = in.readString();
		this.selection = in.readString();
		// CameraMenuItem's class loader lets the parcelled elements be rebuilt; the result is an
		// ArrayList whatever List type was written.
		this.items = in.readArrayList(CameraMenuItem.class.getClassLoader());
	}


	public void setItems(List<CameraMenuItem> items) {
		this.items = items;
	}
}
