/* Stand-in for the Baidu location SDK: the options the app sets; the device stand-in needs none. */
package com.baidu.location;

/**
 * These setters store nothing here. Baidu's client reads them from the option.
 */
public class LocationClientOption {
	public void setOpenGps(boolean open) {
	}

	public void setCoorType(String type) {
	}

	public void setProdName(String name) {
	}
}
