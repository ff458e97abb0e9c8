// Small replacement for the analytics service's online parameters. There is no server here: the
// parameters are kept on the device in the SharedPreferences file PREFS, and a key that was never
// set reads as "".
package com.umeng.analytics.game;

import android.content.Context;

public class UMGameAgent {
	public static final String PREFS = "online_config";

	// Nothing to fetch: the stored parameters are the current ones.
	public static void updateOnlineConfig(Context context) {
	}

	public static String getConfigParams(Context context, String key) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
	}
}
