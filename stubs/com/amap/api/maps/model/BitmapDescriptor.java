package com.amap.api.maps.model;

/** Stand-in for a map icon: a drawable resource. */
public class BitmapDescriptor {
	private final int resId;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}

	public int getResId() {
		return resId;
	}
}
