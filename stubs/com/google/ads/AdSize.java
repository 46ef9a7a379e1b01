// Stand-in for the ad service's banner sizes: there is no ad service here.
package com.google.ads;

public class AdSize
{
	public static final AdSize BANNER = new AdSize(320, 50);
	public static final AdSize IAB_BANNER = new AdSize(468, 60);
	public static final AdSize IAB_LEADERBOARD = new AdSize(728, 90);
	public static final AdSize IAB_MRECT = new AdSize(300, 250);

	private final int width, height;

	/**
	 * Private here; the real AdSize has a public constructor for custom sizes.
	 */
	private AdSize(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	public int getWidth() { return width; }

	public int getHeight() { return height; }
}
