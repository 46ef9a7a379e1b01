/*
 * More is a ScrollView over a column holding a settings box, the About and Help boxes, a links
 * header and the links. Each box has a toggle at child 0 and a body at child 1 that starts hidden;
 * the settings body holds the email field at 1, the category check boxes at 3 and the submit
 * button at 4. The tests cover help texts, email checks, saving followed categories and location
 * to ApiServer, and the links.
 */
package com.norrozo.ncs3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class MoreTest extends ServerTest
{
	/** Opens More from the menu: its toggle boxes, the links header and the links. */
	static ViewGroup more(MainActivity a)
	{
		// Going home first lets the helper be called again from any screen, as the save test does
		// to reopen More.
		HistoryManagerView.get(a).goHome();
		App.tap(a, "More");
		return (ViewGroup)((ScrollView)App.current(a)).getChildAt(0);
	}

	@Test
	public void helpTextsInBoxesThatOpenAndClose()
	{
		ViewGroup more = more(App.start());
		ViewGroup about = (ViewGroup)more.getChildAt(1), help = (ViewGroup)more.getChildAt(2);
		// The help texts arrive from ApiServer, so the test polls until they are in the views.
		App.waitFor(() -> App.text(about).equals("About Us\nWe report on cyber crime, security alerts and the people who fight them."));
		App.waitFor(() -> App.text(help).startsWith("Help\nTap a button on the main screen"));
		for (int i = 0; i < 3; i++)
			assertEquals(View.GONE, ((ViewGroup)more.getChildAt(i)).getChildAt(1).getVisibility());
		about.getChildAt(0).performClick();
		assertEquals(View.VISIBLE, about.getChildAt(1).getVisibility());
		about.getChildAt(0).performClick();
		assertEquals(View.GONE, about.getChildAt(1).getVisibility());
	}

	@Test
	public void submitChecksTheEmail()
	{
		ViewGroup settings = settings(more(App.start()));
		((EditText)settings.getChildAt(1)).setText("");
		// Rejected before any request, so no settle is needed and the follows map stays empty.
		settings.getChildAt(4).performClick();
		assertEquals("Email address is empty.", App.dialog());
		((EditText)settings.getChildAt(1)).setText("reader@example");
		settings.getChildAt(4).performClick();
		assertEquals("Email address is not in the right format.", App.dialog());
		assertTrue(server.follows.isEmpty());
	}

	@Test
	public void submitSavesTheChoicesAndMoreShowsThemAgain()
	{
		MainActivity a = App.start();
		LocationManager lm = (LocationManager)a.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(lm.getBestProvider(new Criteria(), false));
		fix.setLatitude(40.5);
		fix.setLongitude(-74.25);
		// The fix becomes the provider's last known location, which the submit then sends along.
		shadowOf(lm).setLastKnownLocation(fix.getProvider(), fix);
		ViewGroup settings = settings(more(a));
		List<CheckBox> boxes = boxes(settings);
		assertTrue(checked(boxes).isEmpty());
		// The third and fourth boxes; the ids checked below are the ones ApiServer lists for them.
		boxes.get(2).setChecked(true);
		boxes.get(3).setChecked(true);
		((EditText)settings.getChildAt(1)).setText("reader@example.com");
		settings.getChildAt(4).performClick();
		App.settle();
		assertEquals("Category settings updated", App.dialog());
		// ApiServer keeps each email's follows as a set, so their order does not matter.
		assertEquals(new HashSet<String>(Arrays.asList("3330", "7975")), server.follows.get("reader@example.com"));
		// A delta of 0 needs the exact values back; 40.5 and -74.25 are exact in binary, so
		// formatting and parsing leave them unchanged.
		assertArrayEquals(new double[]{40.5, -74.25}, server.locations.get("reader@example.com"), 0);

		// Reopening rebuilds More, and spSelectAllCategories2 marks followed categories with 1, so
		// those boxes come back checked.
		settings = settings(more(a));
		assertEquals("reader@example.com", ((EditText)settings.getChildAt(1)).getText().toString());
		assertEquals(Arrays.asList("Security Alert", "Cyber Radio"), checked(boxes(settings)));
	}

	@Test
	public void submitWithNoLocationFixOrBeforeTheListLoads()
	{
		MainActivity a = App.start();
		ViewGroup settings = settings(more(a));
		boxes(settings).get(0).setChecked(true);
		((EditText)settings.getChildAt(1)).setText("reader@example.com");
		// No fix was set, so the latitude argument has to be empty, or ApiServer would store a
		// pair.
		settings.getChildAt(4).performClick();
		App.settle();
		assertEquals("Category settings updated", App.dialog());
		assertEquals(Collections.singleton("24531"), server.follows.get("reader@example.com"));
		assertNull(server.locations.get("reader@example.com"));

		// With the server stopped the reopened list never loads; the email from the first submit
		// is filled in again, so submit gets past the email checks and stops at the list check.
		server.stop();
		settings = settings(more(a));
		settings.getChildAt(4).performClick();
		assertEquals("The list of news categories is loading.", App.dialog());
	}

	@Test
	public void linkOpensItsPage()
	{
		MainActivity a = App.start();
		ViewGroup more = more(a);
		assertEquals("Please visit one of our Twitter or Facebook pages.", ((TextView)more.getChildAt(3)).getText().toString());
		// Tapping a link opens its page in the app's own WebPage, and BACK returns to the More
		// ScrollView.
		ViewGroup links = (ViewGroup)more.getChildAt(4);
		((ViewGroup)links.getChildAt(1)).getChildAt(1).performClick();
		assertEquals("https://www.facebook.com/pages/Example-News/100000000000001", shadowOf((WebPage)App.current(a)).getLastLoadedUrl());
		ArticleTableTest.back(a);
		assertTrue(App.current(a) instanceof ScrollView);
		assertNull(App.dialog());
	}

	static ViewGroup settings(ViewGroup more)
	{
		return (ViewGroup)((ViewGroup)more.getChildAt(0)).getChildAt(1);
	}

	/** Waits for the category boxes of the notification settings. */
	static List<CheckBox> boxes(ViewGroup settings)
	{
		ViewGroup list = (ViewGroup)settings.getChildAt(3);
		// Until spSelectAllCategories2 answers, child 0 is absent or not a CheckBox; getChildAt
		// past the end gives null, which is no CheckBox either.
		App.waitFor(() -> list.getChildAt(0) instanceof CheckBox);
		List<CheckBox> out = new ArrayList<CheckBox>();
		for (int i = 0; i < list.getChildCount(); i++)
			out.add((CheckBox)list.getChildAt(i));
		return out;
	}

	static List<String> checked(List<CheckBox> boxes)
	{
		List<String> out = new ArrayList<String>();
		for (CheckBox cb : boxes)
			if (cb.isChecked()) out.add(cb.getText().toString());
		return out;
	}
}
