/*
 * Keeps the constructor's URL in field a and returns it from b(); c() returns the inherited c, and
 * a() returns null.
 */
package com.umeng.fb.a;

import com.umeng.common.net.s;

import org.json.JSONObject;

public class a extends s {

	public String a;

	public a(String url) {
		super(url);
		this.a = url;
	}

	@Override
	 public String b() {
		 return this.a;
	 }

	 @Override
	 public String c() {
		 return c;
	 }

	 @Override
	 public JSONObject a() {
		 return null;
	 }
}
