/*
 * Callback contract for a network job: one call on success, another on failure.
 */
package com.Util;

public interface NetworkInterface
{
	public abstract void didCompleteNetworkJob(NetworkJob job);
	
	public abstract void didFailNetworkJob(NetworkJob job);
}
