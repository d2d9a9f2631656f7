/* Stand-in for the Baidu geocoding SDK: the place a point lies in. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
	/**
	 * Only city here; the SDK's AddressComponent also carries province, district, street and
	 * streetNumber.
	 */
	public static class AddressComponent {
		public String city;
	}

	final AddressComponent addressDetail = new AddressComponent();

	public AddressComponent getAddressDetail() {
		return addressDetail;
	}
}
