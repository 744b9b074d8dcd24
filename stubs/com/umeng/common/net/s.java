// Stand-in for UMeng's request base class (com.umeng.common.net.s), as com.umeng.fb.a.a extends it:
// the request's url is its field c, a() its body, b() and c() its addresses.
package com.umeng.common.net;

import org.json.JSONObject;

public abstract class s {
	protected String c;

	public s(String url) {
		this.c = url;
	}

	public abstract JSONObject a();

	public abstract String b();

	public abstract String c();
}
