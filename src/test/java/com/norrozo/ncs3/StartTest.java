/*
 * Checks the start sequence in virtual time: the splash image follows the orientation, and after
 * the splash the main view holds banner, search bar, history view and ad strip in that order, with
 * nine laid-out menu buttons. It also checks that destroying the activity drops its per-activity
 * caches and that a very narrow display still starts.
 */
package com.norrozo.ncs3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;


@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void splashThenMainScreen()
	{
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Before any idling, the content is still the splash image.
		Bitmap splash = ((ParentFillingImage)App.content(controller.get())).bitmap;
		assertTrue("vertical splash", splash.getHeight() > splash.getWidth());
		// Setting qualifiers alone leaves the activity as it is; configurationChange delivers the
		// new configuration to it.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		splash = ((ParentFillingImage)App.content(controller.get())).bitmap;
		assertTrue("horizontal splash", splash.getWidth() > splash.getHeight());
		// Back to portrait, so the rest of the test runs vertical.
		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange();

		App.idle(2000);
		ViewGroup main = (ViewGroup)App.content(controller.get());
		assertTrue(main.getChildAt(0) instanceof Banner);
		assertTrue(main.getChildAt(1) instanceof SearchBar);
		HistoryManagerView hmv = (HistoryManagerView)main.getChildAt(2);
		ViewGroup menu = (ViewGroup)hmv.currentView();
		int buttons = 0;
		// Every button in every menu row must have been laid out with a nonzero size.
		for (int r = 0; r < menu.getChildCount(); r++)
		{
			ViewGroup row = (ViewGroup)menu.getChildAt(r);
			for (int i = 0; i < row.getChildCount(); i++, buttons++)
				assertTrue(row.getChildAt(i).getWidth() > 0 && row.getChildAt(i).getHeight() > 0);
		}
		assertEquals(9, buttons);
		AdContainer ads = (AdContainer)main.getChildAt(3);
		// The AdView here reports every load as failed, yet the strip still holds exactly one
		// image banner.
		assertEquals(1, ads.getChildCount());
		assertNotNull(((ParentFillingImage)ads.getChildAt(0)).bitmap);
		assertTrue(ads.getHeight() > 0);

		// Destroying must remove this activity from both per-activity maps.
		controller.destroy();
		assertFalse(HistoryManagerView.instances.containsKey(controller.get()));
		assertFalse(Util.instances.containsKey(controller.get()));
	}

	/**
	 * 240dp is narrower than every AdSize constant, the narrowest being 300 wide, yet start must
	 * still reach MainView.
	 */
	@Test
	@Config(qualifiers = "w240dp-h320dp")
	public void displayNarrowerThanEveryAdSize()
	{
		MainActivity a = App.start();
		assertTrue(App.content(a) instanceof MainView);
	}
}
