/*
 * start builds MainActivity under Robolectric and runs virtual time past the splash; tap clicks a
 * view found by its tag, then settle polls until no ProgressDialog is showing; rows, text and
 * dialog turn the screen back into strings. idle only moves the main looper's clock, while waitFor
 * also sleeps in real time so that requests running on other threads against ApiServer can finish.
 */
package com.norrozo.ncs3;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.ApiServer;

/** Drives the app as a person would: starts it, taps, waits for the server, and reads the screen. */
class App
{
	/**
	 * Binds loopback port 80 and throws BindException while another ApiServer holds it, so the old
	 * one has to be stopped first; the data folder is resolved against the working directory.
	 */
	static ApiServer server() throws IOException
	{
		return new ApiServer(new File("stubs/standin"));
	}

	/** Starts MainActivity and waits out the splash. */
	static MainActivity start()
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(2000);
		return activity;
	}

	static View content(MainActivity activity)
	{
		// The content frame's first child is the splash before idling and the main view
		// afterwards, as StartTest checks.
		return ((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	static View current(MainActivity activity)
	{
		return HistoryManagerView.get(activity).currentView();
	}

	/** Taps a menu button by its name, then waits for the server's answers. */
	static void tap(MainActivity activity, String button)
	{
		content(activity).findViewWithTag(button).performClick();
		settle();
	}

	static void idle(long millis)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static void waitFor(BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 10000;
		while (true)
		{
			// Runs due main-thread work before each check, so results that background threads
			// posted back are visible to the condition; fail ends the test after ten real seconds.
			idle(10);
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("timed out");
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}

	/** Waits until no request with a spinner is open. */
	static void settle()
	{
		// Also true when no dialog was ever shown, because null is not a ProgressDialog.
		waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
	}

	/** The message of the last dialog shown that is not a spinner, or null. */
	static String dialog()
	{
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Searched newest first; ProgressDialog is itself an AlertDialog, so it has to be excluded
		// explicitly.
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog))
				return shadowOf((AlertDialog)shown.get(i)).getMessage().toString();
		return null;
	}

	/** The text of each position of a list, as its adapter shows it. */
	static List<String> rows(ListView list)
	{
		List<String> out = new ArrayList<String>();
		for (int p = 0; p < list.getAdapter().getCount(); p++)
			out.add(text(list.getAdapter().getView(p, null, list)));
		return out;
	}

	static String text(View v)
	{
		// An EditText or button is a TextView too and counts whole, even when empty; a view that
		// is neither gives the empty string.
		if (v instanceof TextView) return ((TextView)v).getText().toString();
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup)v).getChildCount(); i++)
			{
				String t = text(((ViewGroup)v).getChildAt(i));
				// Empty children are skipped, so a row without text, like the ad row, reads as an
				// empty string and an article row reads its date, category, title and excerpt one
				// per line.
				if (!t.isEmpty()) sb.append(sb.length() > 0 ? "\n" : "").append(t);
			}
		return sb.toString();
	}
}
