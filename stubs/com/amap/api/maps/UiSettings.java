package com.amap.api.maps;

/** Stand-in for the map's controls; the stand-in map draws none. */
public class UiSettings {
	public void setMyLocationButtonEnabled(boolean enabled) {
	}
}
