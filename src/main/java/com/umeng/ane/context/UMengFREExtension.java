/*
 * Gives the AIR runtime a new UMengFREContext on each context request; no setup or teardown is
 * needed.
 */
package com.umeng.ane.context;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class UMengFREExtension implements FREExtension {

	@Override
	public FREContext createContext(String arg0) {
		return new UMengFREContext();
	}

	@Override
	public void dispose() {
	}

	@Override
	public void initialize() {
	}
}
