/*
 * init must run before getDeviceUuid, which returns null until then; it creates a random UUID only
 * when the preferences hold none, so every later start parses the same stored text back into the
 * static field.
 */
package com.norrozo.ncs3;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Gives the device a random id on its first start and keeps it in the app's shared preferences.
 */
class DeviceUuidFactory
{
	private static final String PREFS_FILE = "device_id.xml";
	private static final String PREFS_DEVICE_ID = "device_id";
	private static UUID uuid;

	static void init(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		String id = prefs.getString(PREFS_DEVICE_ID, null);
		if (id == null)
		{
			id = UUID.randomUUID().toString();
			prefs.edit().putString(PREFS_DEVICE_ID, id).commit();
		}
		uuid = UUID.fromString(id);
	}

	static UUID getDeviceUuid()
	{
		return uuid;
	}
}
