package com.amap.api.maps.model;

/** Stand-in for the map's icon factory. */
public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor(resId);
	}
}
