/*
 * Two mutable global base addresses, both empty until some code assigns them.
 */
package com.Util;

public class NetworkAddress {

	public static String domainHTTPS = "";
	public static String domain = "";
}
