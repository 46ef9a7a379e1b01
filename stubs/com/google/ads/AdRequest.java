// Stand-in for the ad service's request: there is no ad service here.
package com.google.ads;

public class AdRequest
{
	/**
	 * Only NO_FILL here; the real ErrorCode also has INVALID_REQUEST, NETWORK_ERROR and
	 * INTERNAL_ERROR.
	 */
	public enum ErrorCode { NO_FILL }
}
