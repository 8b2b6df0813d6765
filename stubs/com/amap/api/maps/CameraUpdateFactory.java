package com.amap.api.maps;

/** Stand-in for the map's camera moves. */
public class CameraUpdateFactory {
	public static CameraUpdate zoomTo(float zoom) {
		return new CameraUpdate(zoom);
	}
}
