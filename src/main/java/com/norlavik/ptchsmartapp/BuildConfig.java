package com.norlavik.ptchsmartapp;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
