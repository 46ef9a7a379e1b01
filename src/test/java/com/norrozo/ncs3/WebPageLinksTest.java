/*
 * Each test opens the second article of the Radio list, or uses the menu's ad strip, and feeds
 * links to the page's WebViewClient. A handled link must return true and either start a viewer
 * through an Intent, or download with a spinner showing and then start an audio player on the
 * saved copy. ApiServer serves both the playlist and the .mp3 file, so stopping it tests the
 * failure dialog.
 */
package com.norrozo.ncs3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** The WebView here loads no pages: the tests call the page's client as the device's browser would. */
public class WebPageLinksTest extends ServerTest
{
	/**
	 * ApiServer answers this path, looked up by its PlayListUrl value, with an M3U list of that
	 * show's .mp3 addresses.
	 */
	static final String PLAYLIST = "http://www.blogtalkradio.com/convertplaylist.aspx?PlayListUrl=ncs-weekly&OutputType=m3u";
	/** Opens the weekly radio show's article, whose page holds the playlist and .mp3 links. */
	static WebPage radioPage(MainActivity a)
	{
		App.tap(a, "Radio");
		ArticleTableTest.open(a, 2);
		return (WebPage)((ViewGroup)App.current(a)).getChildAt(1);
	}

	static WebViewClient client(WebPage page)
	{
		// The client that the app set on the page, as kept by the shadow.
		return shadowOf(page).getWebViewClient();
	}

	/** Waits for the audio player to be started, and checks that it got the first episode. */
	static void assertPlayed(MainActivity a) throws Exception
	{
		// Polls, since the player starts only after the download has completed.
		App.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent played = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, played.getAction());
		assertEquals("audio/*", played.getType());
		// ApiServer gives episode.mp3 for every .mp3 path, so the played file must be a local copy
		// with exactly its bytes.
		assertArrayEquals(Files.readAllBytes(new File("stubs/standin/episode.mp3").toPath()),
				Files.readAllBytes(new File(played.getData().getPath()).toPath()));
		// The download spinner must be gone by now.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void playlistLinkPlaysItsFirstEpisode() throws Exception
	{
		MainActivity a = App.start();
		WebPage page = radioPage(a);
		assertTrue(client(page).shouldOverrideUrlLoading(page, PLAYLIST));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		App.idle(100);
		assertPlayed(a);

		server.stop();
		client(page).shouldOverrideUrlLoading(page, PLAYLIST);
		App.idle(100);
		assertEquals("Could not connect to server", App.dialog());
		// getNextStartedActivity above consumed the first player, so any activity found now would
		// be a new one.
		assertFalse(shadowOf(a).peekNextStartedActivity() != null);
	}

	@Test
	public void mp3LinkIsSavedAndPlayed() throws Exception
	{
		MainActivity a = App.start();
		WebPage page = radioPage(a);
		assertTrue(client(page).shouldOverrideUrlLoading(page, "http://www.blogtalkradio.com/shows/ncs-weekly/episode1.mp3"));
		assertPlayed(a);
	}

	@Test
	public void youTubeLinkGoesToTheYouTubeApp()
	{
		MainActivity a = App.start();
		WebPage page = radioPage(a);
		// A vnd.youtube link is handed on within the call as a VIEW intent, with no download and
		// no waiting.
		assertTrue(client(page).shouldOverrideUrlLoading(page, "vnd.youtube:abc123"));
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("vnd.youtube:abc123", intent.getDataString());
	}

	@Test
	public void failedPageShowsTheErrorPage()
	{
		MainActivity a = App.start();
		WebPage page = radioPage(a);
		// The app answers a failed load by loading its own error page into the same view, with a
		// link that goes home.
		client(page).onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "no host", "http://unknown.example/");
		App.idle(10);
		String html = Uri.decode(shadowOf(page).getLastLoadData().data);
		assertTrue(html, html.contains("<a href=\"http://ncs-home.example/\">"));
	}

	@Test
	public void bannersFollowTheOrientationAndOpenTheirPage()
	{
		MainActivity a = App.start();
		AdContainer strip = (AdContainer)((ViewGroup)App.content(a)).getChildAt(3);
		ParentFillingImage banner = (ParentFillingImage)strip.getChildAt(0);
		assertEquals(320, banner.bitmap.getWidth()); // BannerButtons/V..._Up.png
		banner.performClick();
		assertTrue(shadowOf((WebPage)App.current(a)).getLastLoadedUrl().matches("https?://social.example/page[1-9]"));

		// The test goes home and opens a fresh list after the change, and that list's ad at
		// position 9 shows the 468-wide image.
		RuntimeEnvironment.setQualifiers("+land");
		HistoryManagerView.get(a).goHome();
		App.tap(a, "AppExclusive");
		ArticleTable list = (ArticleTable)App.current(a);
		ViewGroup adRow = (ViewGroup)list.getAdapter().getView(9, null, list);
		assertEquals(468, ((ParentFillingImage)((AdContainer)adRow.getChildAt(0)).getChildAt(0)).bitmap.getWidth()); // H..._Up.png
	}
}
