package com.welrerio.ge.down;

import android.view.View;

import java.io.File;

/**
 * Downloads the URL typed in edit to the app's external files folder, under the name typed in title.
 */
final class DownButtonClickListener implements View.OnClickListener {
	private final MainActivity master;

	DownButtonClickListener(MainActivity master) {
		this.master = master;
	}

	@Override
	public void onClick(View v) {
		File file = new File(master.getExternalFilesDir(null), master.title.getText().toString());
		master.downService.down(master.edit.getText().toString(), file);
	}
}
