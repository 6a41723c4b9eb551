/*
 * Stores each progress snapshot on the activity and sends it UPDATE_DOWN_MESS; this runs on the
 * download thread, because DownService calls onDown there.
 */
package com.welrerio.ge.down;

import com.welrerio.ge.bean.DownBean;
import com.welrerio.ge.service.DownService;

final class DownProgressListener implements DownService.OnDownListener {
	private final MainActivity master;

	DownProgressListener(MainActivity master) {
		this.master = master;
	}

	@Override
	public void onDown(DownBean downBean) {
		master.downBean = downBean;
		master.sendMessage(MainActivity.UPDATE_DOWN_MESS);
	}
}
