/*
 * Every createContext call returns a new ExtensionContext and ignores its argument; initialize and
 * dispose do nothing.
 */
package com.veldaTia.ane.context;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class VeldaTiaFREExtension implements FREExtension {

	@Override
	public FREContext createContext(String arg0) {
		return new ExtensionContext();
	}

	@Override
	public void dispose() {
	}

	@Override
	public void initialize() {
	}
}
