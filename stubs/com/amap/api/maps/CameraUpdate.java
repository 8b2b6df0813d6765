package com.amap.api.maps;

/** Stand-in for a camera move of the map: only a zoom level here. */
public class CameraUpdate {
	final float zoom;

	CameraUpdate(float zoom) {
		this.zoom = zoom;
	}
}
