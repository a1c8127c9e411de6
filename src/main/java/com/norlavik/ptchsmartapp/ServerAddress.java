/*
 * Reads the property on every call, so a value set at runtime redirects later calls; when it is
 * set, the given host is ignored.
 */
package com.norlavik.ptchsmartapp;

/**
 * The scheme and host of the hospital's server, in front of every address the app calls. The
 * code's own hosts stand unless the system property "ptch.server" (e.g. http://127.0.0.1:8080)
 * points all of them at another server.
 */
final class ServerAddress {

	static String of(String host) {
		return System.getProperty("ptch.server", "http://" + host);
	}
}
