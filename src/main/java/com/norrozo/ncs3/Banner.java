/*
 * Builds a horizontal header strip of three images loaded from app assets. When the center image
 * is at least as wide as the parent, it is scaled down to the parent width and the side views stay
 * empty; otherwise the left and right images are stretched to fill the remaining width. If any
 * asset fails to open, the constructor returns before adding any views.
 */
package com.norrozo.ncs3;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;

class Banner extends LinearLayout
{
	Util util;
	public Banner(MainActivity activity, int parentWidth)
	{
		super(activity);
		setOrientation(LinearLayout.HORIZONTAL);
		util = Util.get(activity);
		
		Bitmap left, center, right;
		AssetManager assets = activity.getAssets();
		try 
		{
			left = BitmapFactory.decodeStream(assets.open("other/bannerSideL.jpg"));
			center = BitmapFactory.decodeStream(assets.open("other/header.png"));
			right = BitmapFactory.decodeStream(assets.open("other/bannerSideR.jpg"));
		}
		catch (IOException e) 
		{
			return;
		}
		
		// Held as a double so the ratio below is not truncated by integer division.
		double ctrWidth = center.getWidth();
		double ratio = ctrWidth / parentWidth;
		
		ImageView leftIV = new ImageView(activity), centerIV = new ImageView(activity), rightIV = new ImageView(activity);
		
		if(ratio > 0.999) //center image is at least as wide as the parent -- scale it to fit
		{
			// Example: a 600-wide center in a 480-wide parent gives ratio 1.25, so the image
			// becomes 480 wide and its height is divided by 1.25.
			center = Bitmap.createScaledBitmap(center, (int)(ctrWidth / ratio), (int)(center.getHeight() / ratio), false);
		}
		else
		{
			// Example: a 720-wide parent and a 480-wide center give each side 120 pixels, at the
			// center's height.
			int width = (int)((parentWidth - ctrWidth) / 2);
			left = Bitmap.createScaledBitmap(left, width, center.getHeight(), false);
			leftIV.setImageBitmap(left);
			right = Bitmap.createScaledBitmap(right, width, center.getHeight(), false);
			rightIV.setImageBitmap(right);
		}
		
		centerIV.setImageBitmap(center);
		
		this.addView(leftIV);
		this.addView(centerIV);
		this.addView(rightIV);
	}
}
