// Stand-in for the ad service's banner view: there is no ad service here, so no ad ever fills
// and every request is reported to the listener as failed.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View implements Ad
{
	private AdListener listener;

	/**
	 * Ignores size and unit id, which the real AdView uses for its requests.
	 */
	public AdView(Activity activity, AdSize size, String adUnitId)
	{
		super(activity);
	}

	public void setAdListener(AdListener listener)
	{
		this.listener = listener;
	}

	public void loadAd(AdRequest request)
	{
		if (listener != null) listener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
	}
}
