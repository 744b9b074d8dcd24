// Stand-in for the Adobe AIR runtime's extension entry point (com.adobe.fre), which AIR loads by class name.
package com.adobe.fre;

public interface FREExtension {
	void initialize();

	FREContext createContext(String contextType);

	void dispose();
}
