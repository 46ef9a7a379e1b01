/*
 * Shows a banner ad inside a frame layout and falls back to a randomly chosen local image banner
 * when no ad is shown; tapping the fallback opens a matching page link. The constructor picks a
 * banner size from the display, sizes the passed layout params and shows a fallback image.
 * onConfigurationChanged builds an ad view, shows a fallback while the request is pending, then
 * swaps in the ad when one arrives or a new fallback when it fails. addAltBanner and onClick share
 * the chosen fallback index, so a tap opens the link for the image on screen.
 */
package com.norrozo.ncs3;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Random;

public class AdContainer extends FrameLayout implements View.OnClickListener
{
	private AdView ad;
	/**
	 * Lets the anonymous listener reach this container, since inside it "this" is the listener.
	 */
	private AdContainer self = this;
	/**
	 * Parallel to altBannerPaths: the image at each index opens the link at the same index, so
	 * both arrays must stay the same length.
	 */
	private String[] altBanners = {"BannerButtons_GDE_Facebook", "BannerButtons_GDE_Twitter", "BannerButtons_NORROZO_Facebook", "BannerButtons_NORROZO_Twitter", "BannerButtons_LocatePC_Facebook", "BannerButtons_LocatePC_Twitter", "BannerButtons_NCS_Facebook", "BannerButtons_NCS_Twitter", "BannerButtons_Stolen_Computer_Twitter"};
	private String[] altBannerPaths = {"http://social.example/page1", "http://social.example/page2", "http://social.example/page3", "http://social.example/page4", "https://social.example/page5", "http://social.example/page6", "https://social.example/page7", "http://social.example/page8", "http://social.example/page9"};
	/**
	 * Set by addAltBanner and read by onClick.
	 */
	private int currentAltBanner = 0;
	private MainActivity activity;
	private Util util;
	
	public AdContainer(MainActivity activity, ViewGroup.LayoutParams initLP)
	{
		// The layout params must be attached and bannerSize chosen before addAltBanner runs,
		// because it writes through getLayoutParams().
		super(activity);
		this.activity = activity;
		util = Util.get(activity);
		bannerSize = selectBannerSize();
		this.setLayoutParams(initLP);
		// initLP is the object just attached, so these writes resize this container.
		initLP.width = bannerSize.getWidth();
		initLP.height = bannerSize.getHeight();
		addView(addAltBanner());
	}
	
	AdSize bannerSize;
	
	public void onConfigurationChanged(){
		// A new ad view is built on each call, using the size chosen at construction.
		ad = new AdView(activity, bannerSize, "YOUR_AD_UNIT_ID");
		ad.setAdListener(new AdListener()
		{
			@Override
			public void onReceiveAd(Ad ad)
			{
				// Drops the fallback image before the ad is added.
				self.removeAllViews();
				self.addView(self.ad);
				// The ad gets the same size as the fallback banner.
				self.getLayoutParams().height = bannerSize.getHeight();
				self.getLayoutParams().width = bannerSize.getWidth();
			}
			
			@Override
			public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error)
			{
				self.removeAllViews();
				self.addView(self.addAltBanner());
			}

			@Override
			public void onPresentScreen(Ad ad){}

			@Override
			public void onLeaveApplication(Ad ad){}

			@Override
			public void onDismissScreen(Ad ad){}
		});
		// Keeps a fallback on screen while the ad request is pending.
		self.addView(self.addAltBanner());
		ad.loadAd(new AdRequest());
	}
	
	protected View addAltBanner()
	{
		// nextInt returns 0 to length minus 1, always a valid index into both arrays.
		currentAltBanner = new Random().nextInt(altBanners.length);
		// In vertical mode with index 0 this builds "BannerButtons/V", then the first name, then
		// "_Up.png"; in horizontal mode the letter is H.
		String img = "BannerButtons/" + (util.vertical()? "V" : "H") + altBanners[currentAltBanner] + "_Up.png";
		ParentFillingImage pfi = new ParentFillingImage(activity, img);
		pfi.setOnClickListener(this);
		self.getLayoutParams().height = bannerSize.getHeight();
		self.getLayoutParams().width = bannerSize.getWidth();
		return pfi;
	}
	
	/**
	 * Picks the widest size that fits the display width and takes at most a quarter of its height;
	 * returns BANNER when none fits. On a 480x800 display, IAB_BANNER (468x60) wins; IAB_MRECT (300)
	 * is not wider.
	 */
	private AdSize selectBannerSize()
	{
		int dw = activity.getWindowManager().getDefaultDisplay().getWidth();
		int dh = activity.getWindowManager().getDefaultDisplay().getHeight();
		AdSize[] sizes = {AdSize.BANNER, AdSize.IAB_BANNER, AdSize.IAB_LEADERBOARD, AdSize.IAB_MRECT};
		AdSize out = AdSize.BANNER;
		int w = 0;
		for(AdSize sz: sizes)
			if(sz.getWidth() > w && sz.getWidth() <= dw && sz.getHeight() * 4 <= dh)
				{out = sz; w = sz.getWidth();}
		return out;
	}

	@Override
	public void onClick(View v) 
	{
		// Opens the link that matches the image last picked.
		HistoryManagerView.get(activity).loadUrl(altBannerPaths[currentAltBanner]);
	}
}
