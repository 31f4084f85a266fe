/*
 * Stand-in for the analytics SDK's EasyTracker (no registry serves it; analytics is not rebuilt).
 * It keeps the calls that the activities make and sends nothing anywhere.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker {
	private static EasyTracker instancia;

	public static EasyTracker getInstance(Context context) {
		if (instancia == null) instancia = new EasyTracker();
		return instancia;
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}
}
