package com.calronia.sh.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A bracelet found by the search: advertised name, MAC address and sign ("true" for the row
 * chosen on the binding screen, else "false"). Parcelable so the list can go to the binding screen;
 * two devices are equal when their addresses are, so repeated scan reports add one row.
 */
public class BlueDevice implements Parcelable {

	private String name;
	private String address;
	private String sign;

	public BlueDevice(String name, String address, String sign) {
		this.name = name;
		this.address = address;
		this.sign = sign;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof BlueDevice)) {
			return false;
		}
		String other = ((BlueDevice) o).address;
		return address == null ? other == null : address.equals(other);
	}

	@Override
	public int hashCode() {
		return address == null ? 0 : address.hashCode();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(address);
		dest.writeString(sign);
	}

	public static final Parcelable.Creator<BlueDevice> CREATOR = new Parcelable.Creator<BlueDevice>() {
		@Override
		public BlueDevice createFromParcel(Parcel source) {
			return new BlueDevice(source.readString(), source.readString(), source.readString());
		}

		@Override
		public BlueDevice[] newArray(int size) {
			return new BlueDevice[size];
		}
	};
}
