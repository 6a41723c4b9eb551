/*
 * Reads both edit fields at the moment of the tap and starts the download through the bound
 * service. An existing file with the same name is overwritten when DownService opens its
 * FileOutputStream.
 */
package com.welrerio.ge.down;

import android.view.View;

import java.io.File;

/**
 * Downloads the URL typed in urlEdit to the app's external files folder, under the name typed in fileNameEdit.
 */
final class DownButtonClickListener implements View.OnClickListener {
	private final MainActivity master;

	DownButtonClickListener(MainActivity master) {
		this.master = master;
	}

	@Override
	public void onClick(View v) {
		File file = new File(master.getExternalFilesDir(null), master.fileNameEdit.getText().toString());
		master.downService.down(master.urlEdit.getText().toString(), file);
	}
}
