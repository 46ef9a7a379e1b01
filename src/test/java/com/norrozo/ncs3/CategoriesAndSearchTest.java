/*
 * Checks the category list and both ways to start a search from the search bar, whose child 1 is
 * the text field and child 2 the search button.
 */
package com.norrozo.ncs3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;

import java.util.List;

public class CategoriesAndSearchTest extends ServerTest
{
	@Test
	public void newsCategoriesListEveryCategoryAndOpenOne()
	{
		MainActivity a = App.start();
		App.tap(a, "NewsCategory");
		NewsCategories categories = (NewsCategories)App.current(a);
		List<String> rows = App.rows(categories);
		assertEquals(8, rows.size());
		assertEquals("1) App Exclusive", rows.get(0));
		assertEquals("7) Privacy & Law", rows.get(6));
		((ViewGroup)categories.getAdapter().getView(6, null, categories)).getChildAt(0).performClick();
		App.settle();
		// Position 6 holds the seventh row, Privacy & Law, and row 1 under the header is its
		// newest article, since ApiServer sorts newest first.
		rows = App.rows((ArticleTable)App.current(a));
		assertTrue(rows.get(1), rows.get(1).contains("Privacy rules change"));
	}

	@Test
	public void searchByButtonFindsEitherWord()
	{
		MainActivity a = App.start();
		ViewGroup bar = (ViewGroup)((ViewGroup)App.content(a)).getChildAt(1);
		((EditText)bar.getChildAt(1)).setText("phishing,RANSOMWARE");
		// ApiServer splits its word argument only on | and lowercases it, so matches for both
		// words mean the app sent the comma across as a | separator.
		bar.getChildAt(2).performClick();
		App.settle();
		String rows = App.rows((ArticleTable)App.current(a)).toString();
		assertTrue(rows, rows.startsWith("[Search results, "));
		for (String title : new String[]{"Exclusive 1: phishing kits", "Alert 6: phishing wave", "Alert 1: ransomware", "Alert 9: ransomware"})
			assertTrue(title, rows.contains(title));
	}

	@Test
	public void searchByEnterSearchesOnce()
	{
		MainActivity a = App.start();
		EditText field = (EditText)((ViewGroup)((ViewGroup)App.content(a)).getChildAt(1)).getChildAt(1);
		field.setText("nothing-matches-this");
		// A key-down and key-up pair, as a keyboard sends; acting on both would start two
		// searches.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		App.settle();
		assertEquals("[No articles found., No more articles available]", App.rows((ArticleTable)App.current(a)).toString());
		// After one search a single BACK reaches the menu; a second search would leave another
		// result list in between.
		ArticleTableTest.back(a);
		assertTrue(App.current(a) instanceof MainMenu);
	}
}
