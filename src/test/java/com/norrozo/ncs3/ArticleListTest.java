/*
 * Checks the article lists built from ApiServer's data: a category chosen by menu button, all
 * categories at once and an empty category, then the check-in sent at each start and the dialogs
 * for a stopped server and a failed query.
 */
package com.norrozo.ncs3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ArticleListTest extends ServerTest
{
	@Test
	public void numericCategoryGetsItsNameThenItsArticles()
	{
		MainActivity a = App.start();
		App.tap(a, "SecurityAlert");
		List<String> rows = App.rows((ArticleTable)App.current(a));
		assertEquals("Viewing category: Security Alert", rows.get(0));
		// Built with the app's own formatter, so the expected text holds in any time zone.
		String date = Util.get(a).formatunixtime(1764001200000L);
		assertEquals(date + "\nCategory: Security Alert\nAlert 12: chat app bug\nMessages exposed.", rows.get(1));
	}

	@Test
	public void breakingNewsListsAllCategories()
	{
		MainActivity a = App.start();
		App.tap(a, "BreakingNews");
		List<String> rows = App.rows((ArticleTable)App.current(a));
		assertEquals("Viewing category: All", rows.get(0));
		Set<String> categories = new HashSet<String>();
		for (String row : rows)
			if (row.contains("\nCategory: ")) categories.add(row.split("\n")[1]);
		assertTrue(categories.toString(), categories.size() > 1);
	}

	@Test
	public void categoryWithoutArticles()
	{
		MainActivity a = App.start();
		App.tap(a, "NewsCategory");
		// Position 7 is the last of the eight category rows, and tapping its first child opens
		// that category's list.
		NewsCategories categories = (NewsCategories)App.current(a);
		((ViewGroup)categories.getAdapter().getView(7, null, categories)).getChildAt(0).performClick();
		App.settle();
		assertEquals("No articles in this category.", App.rows((ArticleTable)App.current(a)).get(0));
	}

	@Test
	public void startChecksInWithTheSameIdEachTime()
	{
		App.start();
		App.start();
		// Polls until both starts have reached ApiServer, which records each spCheckin argument in
		// arrival order.
		App.waitFor(() -> server.checkins.size() == 2);
		assertEquals(DeviceUuidFactory.getDeviceUuid().toString(), server.checkins.get(0));
		assertEquals(server.checkins.get(0), server.checkins.get(1));
	}

	@Test
	public void errors() throws Exception
	{
		server.stop();
		MainActivity a = App.start();
		App.tap(a, "AppExclusive");
		assertEquals("Server did not respond. Please check that you're online.", App.dialog());

		// Reassigning the field lets the @After method stop the new server.
		server = App.server();
		new ArticleTable(a, "99999", "%", false);
		App.settle();
		// ApiServer answers any failed procedure with an error attribute and no rows, and the app
		// reports that with this message.
		assertEquals("Internal error: malformed query (report as bug)", App.dialog());
	}
}
