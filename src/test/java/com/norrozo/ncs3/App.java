package com.norrozo.ncs3;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

/** Drives the app as a person would: starts it, waits, and finds what it shows. */
class App
{
	static View content(MainActivity activity)
	{
		return ((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	static void idle(long millis)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
