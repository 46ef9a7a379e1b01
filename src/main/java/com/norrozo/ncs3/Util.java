/*
 * Each instance wraps one MainActivity and serves its views with screen checks, string helpers, a
 * one-button dialog and files in the activity's private storage. Text files are written and read
 * as UTF-8, and every stream is moved through the private copy loop. The URL form of saveFile
 * downloads on its own thread and reports back on the main thread, while downloadToTemp blocks its
 * caller. startupCheckin sends the id from DeviceUuidFactory to the server through DBDownloader.
 */
package com.norrozo.ncs3;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Helpers shared by the app's views, one instance per activity.
 */
public class Util
{
	/**
	 * Implementations run on the main thread, so they may touch views; a null name means nothing
	 * was saved.
	 */
	interface FileCallback
	{
		public void fileSaved(String name);
	}

	/**
	 * Filled lazily by get, one entry per activity; StartTest expects the entry to be gone once
	 * its activity is destroyed.
	 */
	static Map<Context, Util> instances = new HashMap<Context, Util>();
	private final MainActivity ma;
	final int matchparent = ViewGroup.LayoutParams.MATCH_PARENT;
	final int wrapcontent = ViewGroup.LayoutParams.WRAP_CONTENT;

	private Util(MainActivity activity)
	{
		ma = activity;
	}

	static Util get(MainActivity ma)
	{
		Util ret = instances.get(ma);
		if (ret == null)
		{
			ret = new Util(ma);
			instances.put(ma, ret);
		}
		return ret;
	}

	/**
	 * Portrait and undefined orientations both count as vertical, since only landscape gives
	 * false.
	 */
	boolean vertical()
	{
		return ma.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * The size bits rank small, normal, large and xlarge in that order, so both large and xlarge
	 * screens pass.
	 */
	boolean largeScreen()
	{
		int size = ma.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	int rgbToInt(int r, int g, int b)
	{
		return Color.rgb(r, g, b);
	}

	/**
	 * spCheckin gets the device id as its one string argument; getDeviceUuid is null until
	 * DeviceUuidFactory.init has run, so calling this earlier throws.
	 */
	void startupCheckin()
	{
		String id = DeviceUuidFactory.getDeviceUuid().toString();
		new DBDownloader("spCheckin", new String[]{id}, new String[]{"string"}, "", false, null, "checkin", ma, false);
	}

	/**
	 * Null and out-of-range text such as 2147483648 give false, because parseInt throws
	 * NumberFormatException for both; a leading sign, as in -7, still gives true.
	 */
	boolean isInt(String s)
	{
		try
		{
			Integer.parseInt(s);
			return true;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}

	/**
	 * Any run of spaces, tabs or newlines becomes one space, and the ends are not trimmed, so a
	 * leading newline turns into a leading space.
	 */
	String collapseSpaces(String s)
	{
		return s.replaceAll("\\s+", " ");
	}

	/**
	 * Locale.US keeps month names in English on any device, but the time zone is the device
	 * default, which is why ArticleListTest builds its expected date through this same method.
	 */
	String formatunixtime(long milliseconds)
	{
		return new SimpleDateFormat("MMM d, yyyy h:mm a", Locale.US).format(new Date(milliseconds));
	}

	void createDialog(String title, String message)
	{
		new AlertDialog.Builder(ma)
			.setTitle(title)
			.setMessage(message)
			.setNeutralButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			})
			.create().show();
	}

	String readFile(String name) throws IOException
	{
		InputStream is = ma.openFileInput(name);
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			copy(is, baos);
			return baos.toString("UTF-8");
		}
		finally
		{
			is.close();
		}
	}

	/**
	 * MODE_PRIVATE replaces an earlier file of that name instead of appending; the UTF-8 bytes
	 * match what readFile decodes.
	 */
	void saveFile(String name, String text) throws IOException
	{
		OutputStream os = ma.openFileOutput(name, Context.MODE_PRIVATE);
		try
		{
			os.write(text.getBytes("UTF-8"));
		}
		finally
		{
			os.close();
		}
	}

	/**
	 * Downloads url into the app's files off the main thread, then hands the file's name to cb on
	 * the main thread. A failed download hands on null.
	 */
	void saveFile(final MainActivity activity, final String url, final FileCallback cb)
	{
		new Thread() {
			public void run()
			{
				// The name is whatever follows the last slash, so a URL ending in episode1.mp3 is
				// saved as episode1.mp3, and fetching it again overwrites that file.
				String name = url.substring(url.lastIndexOf('/') + 1);
				try
				{
					InputStream is = new URL(url).openStream();
					OutputStream os = activity.openFileOutput(name, Context.MODE_PRIVATE);
					try
					{
						copy(is, os);
					}
					finally
					{
						is.close();
						os.close();
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
					name = null;
				}
				final String saved = name;
				activity.runOnUiThread(new Runnable() {
					public void run()
					{
						cb.fileSaved(saved);
					}
				});
			}
		}.start();
	}

	/**
	 * The network read and the disk write both run on the calling thread; the file gets a
	 * generated name with the given suffix in the cache directory.
	 */
	File downloadToTemp(String url, String extension) throws IOException
	{
		File tmp = File.createTempFile("download", extension, ma.getCacheDir());
		InputStream is = new URL(url).openStream();
		OutputStream os = new FileOutputStream(tmp);
		try
		{
			copy(is, os);
		}
		finally
		{
			is.close();
			os.close();
		}
		return tmp;
	}

	/**
	 * read gives -1 only at end of stream, so every chunk, at most 8192 bytes each, is copied.
	 */
	private static void copy(InputStream is, OutputStream os) throws IOException
	{
		byte[] buf = new byte[8192];
		int cnt;
		while ((cnt = is.read(buf)) >= 0)
			os.write(buf, 0, cnt);
	}
}
