package com.paypal.example.paypalandroidsdkexample;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
