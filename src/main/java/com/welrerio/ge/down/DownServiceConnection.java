/*
 * Connects the activity to DownService. On connect it takes the service from the binder and lets
 * the activity attach its progress listener. On disconnect the field goes back to null.
 */
package com.welrerio.ge.down;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.welrerio.ge.service.DownService;

final class DownServiceConnection implements ServiceConnection {
	private final MainActivity master;

	DownServiceConnection(MainActivity master) {
		this.master = master;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The cast holds because DownService.onBind returns a DownBinder.
		master.downService = ((DownService.DownBinder) service).getService();
		master.setDownListener();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		master.downService = null;
	}
}
