package cn.sw.ui;

/**
 * R class of the download screen's resources (com.welrerio.ge.down.MainActivity), written by hand: the ids are
 * pinned to these values in res/values/public_welrerio.xml, inside the app's own layout and id blocks.
 */
public final class R {
	public static final class id {
		public static final int WikiViewerTitle = 0x7f0b01a3;
	}

	public static final class layout {
		public static final int item_1 = 0x7f03006e;
	}
}
