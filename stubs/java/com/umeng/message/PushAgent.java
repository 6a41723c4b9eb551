// Stand-in for the Umeng push SDK: enable() registers the device under its ANDROID_ID, which becomes the registration id.
package com.umeng.message;

import android.content.Context;
import android.provider.Settings;

public class PushAgent {

	private static PushAgent instance;

	private final Context context;
	private String registrationId = "";

	private PushAgent(Context context) {
		this.context = context;
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent(context.getApplicationContext());
		}
		return instance;
	}

	public void enable() {
		// Set at once; Umeng's agent fetches its token asynchronously from its server.
		registrationId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public void onAppStart() {
	}

	public String getRegistrationId() {
		return registrationId;
	}
}
