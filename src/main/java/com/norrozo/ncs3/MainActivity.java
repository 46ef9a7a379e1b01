/*
 * Shows a splash image chosen for the screen orientation, then a Handler message sent with a
 * two-second delay builds MainView and sets it as the content. The Back key goes to
 * HistoryManagerView.pop first. onDestroy drops pending messages and this activity's cached
 * HistoryManagerView and Util.
 */
package com.norrozo.ncs3;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;

public class MainActivity extends Activity 
{
	private final Util util = Util.get(this);
	private boolean showingSplash = true;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DeviceUuidFactory.init(this);
		Util.get(this).startupCheckin();
		showSplash();
		// showingSplash starts true, so on first creation the main view is built after two
		// seconds.
		if (showingSplash)
			mainViewMaker.sendMessageDelayed(new Message(), 2000);
		else
			mainViewMaker.sendMessageDelayed(new Message(), 0);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Only while the splash is showing, the image is reloaded for the new orientation.
		if (showingSplash)
			showSplash();
	}
	private void showSplash() 
	{
		String img = "other/splash_" + (util.vertical() ? "vert" : "horz") + ".jpg";
		try 
		{
			ParentFillingImage pfi = new ParentFillingImage(this, img);
			setContentView(pfi);
		}
		catch (Exception e)
		{
			
		}
	}
	private MainView mainView = null;
	private final Handler mainViewMaker = new Handler() {
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			// If MainView cannot be built, the splash stays and showingSplash stays true.
			try 
			{
				mainView = new MainView(MainActivity.this);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return;
			}
			setContentView(mainView);
			mainView.setBackgroundColor(util.rgbToInt(255, 255, 255));
			showingSplash = false;
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		HistoryManagerView hmv = HistoryManagerView.get(this);
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (hmv.pop())
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// new Message() has what 0, so this drops a main-view build that is still pending.
		mainViewMaker.removeMessages(0);
		HistoryManagerView.instances.remove(this);
		Util.instances.remove(this);
	}
}
