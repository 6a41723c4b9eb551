/*
 * Tapping the view sets the bound DownService's cancel flag, which stops the copy loop before its
 * next read.
 */
package com.welrerio.ge.down;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
	private final MainActivity master;

	CancelClickListener(MainActivity master) {
		this.master = master;
	}

	@Override
	public void onClick(View v) {
		master.downService.cancel();
	}
}
