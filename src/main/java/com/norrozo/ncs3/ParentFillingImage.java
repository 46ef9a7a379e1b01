/*
 * An ImageView that shows a bitmap from the app assets, stretched to exactly the size the parent
 * offers during measuring. It can also show a second "touched" bitmap while pressed. Both bitmaps
 * are decoded once in the constructor, and sizeImage creates a freshly scaled copy on every
 * measure and every touch change.
 */
package com.norrozo.ncs3;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.IOException;

class ParentFillingImage extends ImageView{
	/**
	 * bitmapTouched is null when no touched image was given, and that turns off the press swap in
	 * onTouchEvent.
	 */
	Bitmap bitmap = null, bitmapTouched;
	Util util;
	
	public ParentFillingImage(MainActivity activity, String img, String imgTouched){
		super(activity);
		util = Util.get(activity);
		AssetManager assets = activity.getAssets();
		try {
			bitmap = BitmapFactory.decodeStream(assets.open(img));
			// If opening img fails, the touched image is never tried, and bitmapTouched stays
			// null.
			bitmapTouched = imgTouched == null ? null : BitmapFactory.decodeStream(assets.open(imgTouched));
		} catch (IOException e) {
			System.out.println(img);
			//TODO handle images not found.
		}
	}
	
	public ParentFillingImage(MainActivity activity, String img){
		this(activity, img, null);
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The sizes are taken from the spec whatever its mode, so a 480x200 offer gives a 480x200
		// bitmap, with the aspect ratio ignored.
		int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
		sizeImage(bitmap, parentWidth, parentHeight);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	private void sizeImage(Bitmap image, int parentWidth, int parentHeight){
		// Filtering is on, and a new scaled bitmap is created on every call.
		setImageBitmap(Bitmap.createScaledBitmap(image, parentWidth, parentHeight, true));
		invalidate();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e){
		int act = e.getAction();
		if(bitmapTouched != null){
			// Press shows the touched image at the view's current size, and release restores the
			// normal one.
			if(act == MotionEvent.ACTION_DOWN)
				sizeImage(bitmapTouched, getWidth(), getHeight());
			if(act == MotionEvent.ACTION_UP)
				sizeImage(bitmap, getWidth(), getHeight());
		}
		// Always passes the event on, so normal click handling still runs.
		return super.onTouchEvent(e);
	}
}
