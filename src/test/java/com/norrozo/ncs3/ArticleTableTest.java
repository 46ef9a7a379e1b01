/*
 * Checks how ArticleTable pages its list, the Article screen it opens, and the ways back. Rows are
 * read through App.rows, which joins each position's text lines and reads the ad row as empty. The
 * static helpers open, back and footer are shared with the other test classes.
 */
package com.norrozo.ncs3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import java.util.List;

public class ArticleTableTest extends ServerTest
{
	@Test
	public void getMoreAppendsOlderPagesUntilNoneIsLeft()
	{
		MainActivity a = App.start();
		App.tap(a, "SecurityAlert");
		ArticleTable list = (ArticleTable)App.current(a);
		List<String> rows = App.rows(list);
		assertEquals(13, rows.size()); // header, 10 articles, an ad, footer
		// ApiServer pages by ten, so the first page is ten articles plus header, ad and footer.
		assertEquals("Get more", rows.get(12));
		// The second page's two older articles go in just above the footer, at 12 and 13, moving
		// the footer to 14.
		footer(list).performClick();
		App.settle();
		rows = App.rows(list);
		assertEquals(15, rows.size());
		assertTrue(rows.get(12).contains("Alert 2: browser update"));
		assertTrue(rows.get(13).contains("Alert 1: ransomware at a hospital"));
		assertEquals("Get more", rows.get(14));
		// The third request returns no rows, so the count stays at 15 and the footer changes its
		// text and turns gray.
		footer(list).performClick();
		App.settle();
		rows = App.rows(list);
		assertEquals(15, rows.size());
		assertEquals("No more articles available", rows.get(14));
		assertEquals(Color.GRAY, footer(list).getCurrentTextColor());
	}

	@Test
	public void openingAnArticleShowsItsTitleOverItsPage()
	{
		MainActivity a = App.start();
		App.tap(a, "Radio");
		open(a, 2);
		ViewGroup article = (ViewGroup)App.current(a);
		assertEquals("Cyber Radio: weekly show", bold((TextView)article.getChildAt(0)));
		// The shadow keeps the data string last passed to loadData, so no page has to render.
		String html = shadowOf((WebPage)article.getChildAt(1)).getLastLoadData().data;
		assertFalse(html, html.contains("<object"));
		assertTrue(html, html.contains("convertplaylist.aspx?PlayListUrl=ncs-weekly"));

		HistoryManagerView.get(a).goHome();
		App.tap(a, "FeaturedStories");
		open(a, 2);
		article = (ViewGroup)App.current(a);
		assertEquals("Inside a botnet", bold((TextView)article.getChildAt(0)));
		html = Uri.decode(shadowOf((WebPage)article.getChildAt(1)).getLastLoadData().data);
		assertTrue(html, html.contains("<object width=\"250\" height=\"250\">"));
		assertTrue(html, html.contains("value=\"http://www.youtube.com/embed/abc123\""));
		assertFalse(html, html.contains("shockwave"));
	}

	@Test
	public void backReturnsThroughTheHistoryAndHomeToTheMenu()
	{
		MainActivity a = App.start();
		App.tap(a, "AppExclusive");
		open(a, 1);
		// Each BACK pops one screen: first the article, then the list.
		back(a);
		assertTrue(App.current(a) instanceof ArticleTable);
		back(a);
		assertTrue(App.current(a) instanceof MainMenu);

		// The same route is taken twice more, to check the two other ways home from an article.
		App.tap(a, "AppExclusive");
		open(a, 1);
		((ViewGroup)((ViewGroup)App.content(a)).getChildAt(1)).getChildAt(0).performClick(); // the search bar's home icon
		assertTrue(App.current(a) instanceof MainMenu);
		App.tap(a, "AppExclusive");
		open(a, 1);
		((ViewGroup)App.content(a)).getChildAt(0).performClick(); // the header banner
		assertTrue(App.current(a) instanceof MainMenu);
	}

	@Test
	public void nineArticlesAreAllShownAroundTheAd()
	{
		MainActivity a = App.start();
		App.tap(a, "AppExclusive");
		List<String> rows = App.rows((ArticleTable)App.current(a));
		assertEquals(12, rows.size()); // header, 8 articles, an ad, the 9th article, footer
		// Even with only nine articles the ad keeps position 9 and reads as empty, which pushes
		// the ninth article to 10.
		assertEquals("", rows.get(9));
		assertTrue(rows.get(10).contains("Exclusive 1: phishing kits for sale"));
	}

	/** Taps the title of the article at a position of the current list. */
	static void open(MainActivity a, int position)
	{
		// getView with a null convertView builds a fresh row that is never attached, yet its click
		// listener still runs; position 0 is the header, so 1 is the first article.
		ArticleTable list = (ArticleTable)App.current(a);
		((ViewGroup)list.getAdapter().getView(position, null, list)).getChildAt(1).performClick();
		App.settle();
		assertTrue(App.current(a) instanceof Article);
	}

	static void back(MainActivity a)
	{
		// Only a key-down event is sent, and that is enough for the app to go back one screen.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		App.settle();
	}

	static TextView footer(ArticleTable list)
	{
		return (TextView)list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	/** The text of a view whose whole text is bold. */
	static String bold(TextView tv)
	{
		// The cast fails unless the text is Spanned; exactly one bold StyleSpan, ending where the
		// text ends, is required.
		Spanned s = (Spanned)tv.getText();
		StyleSpan[] spans = s.getSpans(0, s.length(), StyleSpan.class);
		assertTrue(spans.length == 1 && spans[0].getStyle() == Typeface.BOLD && s.getSpanEnd(spans[0]) == s.length());
		return s.toString();
	}
}
