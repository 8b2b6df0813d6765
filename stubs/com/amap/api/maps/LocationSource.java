package com.amap.api.maps;

import android.location.Location;

/** Stand-in for the map's location source: AMap activates it when its location layer is on. */
public interface LocationSource {
	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}

	void activate(OnLocationChangedListener listener);

	void deactivate();
}
