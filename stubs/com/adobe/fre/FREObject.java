// Stand-in for the Adobe AIR runtime: an ActionScript value handed to a native function.
package com.adobe.fre;

public class FREObject {
	private final String value;

	private FREObject(String value) {
		this.value = value;
	}

	/** The host's side: wraps an ActionScript String. */
	public static FREObject newObject(String value) {
		return new FREObject(value);
	}

	public String getAsString() {
		return value;
	}
}
