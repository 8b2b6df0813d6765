package com.amap.api.location;

import android.location.Address;
import android.location.Location;

import java.util.Objects;

/**
 * Stand-in for the location SDK's fix: the platform's fix with the geocoder's place names, "" for
 * each name the geocoder doesn't give.
 */
public class AMapLocation extends Location {
	private final String province, city, district;

	public AMapLocation(Location location, Address address) {
		super(location);
		province = Objects.toString(address == null ? null : address.getAdminArea(), "");
		city = Objects.toString(address == null ? null : address.getLocality(), "");
		district = Objects.toString(address == null ? null : address.getSubLocality(), "");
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
