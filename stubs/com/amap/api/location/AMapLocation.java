package com.amap.api.location;

import android.location.Address;
import android.location.Location;

/** Stand-in for the location SDK's fix: the platform's fix with the geocoder's place names. */
public class AMapLocation extends Location {
	private final String province, city, district;

	public AMapLocation(Location location, Address address) {
		super(location);
		province = address == null ? null : address.getAdminArea();
		city = address == null ? null : address.getLocality();
		district = address == null ? null : address.getSubLocality();
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}
}
