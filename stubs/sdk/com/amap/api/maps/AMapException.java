/* Stand-in for the AMap SDK's AMapException: the checked error of the offline map downloads. */
package com.amap.api.maps;

public class AMapException extends Exception {
	private static final long serialVersionUID = 1L;

	public AMapException(String errorMessage) {
		super(errorMessage);
	}

	public String getErrorMessage() {
		return getMessage();
	}
}
