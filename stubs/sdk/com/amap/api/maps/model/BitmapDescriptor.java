/* Stand-in for the AMap SDK's BitmapDescriptor: a marker icon; nothing is rendered, so it holds no image. */
package com.amap.api.maps.model;

public final class BitmapDescriptor {

	BitmapDescriptor() {
	}
}
