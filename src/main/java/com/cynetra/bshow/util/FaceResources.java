/*
 * Two parallel tables for the face picker. The token strings come from a string-array resource,
 * and the drawable ids are listed in the same order, so index i ties a token to its picture. names
 * is filled in the static initializer, so the class must not be touched before AppManager.context
 * is set.
 */
package com.cynetra.bshow.util;

import com.cynetra.bshow.R;
import com.cynetra.bshow.app.AppManager;

/**
 * 表情资源：names[i] is the text token of the face drawn by resIds[i]. The tokens are the
 * array default_face_string, read through the application context the first time this class is
 * used (after BaoShowApplication.onCreate).
 */
public final class FaceResources {

	public static final String[] names = AppManager.context.getResources().getStringArray(R.array.default_face_string);

	/**
	 * FaceUtils loops up to resIds.length and reads names with the same index, so names must hold
	 * at least as many entries as these 40 ids.
	 */
	public static final int[] resIds = {
		R.drawable.emote01, R.drawable.emote02, R.drawable.emote03, R.drawable.emote04, R.drawable.emote05,
		R.drawable.emote06, R.drawable.emote07, R.drawable.emote08, R.drawable.emote09, R.drawable.emote10,
		R.drawable.emote11, R.drawable.emote12, R.drawable.emote13, R.drawable.emote14, R.drawable.emote15,
		R.drawable.emote16, R.drawable.emote17, R.drawable.emote18, R.drawable.emote19, R.drawable.emote20,
		R.drawable.emote21, R.drawable.emote22, R.drawable.emote23, R.drawable.emote24, R.drawable.emote25,
		R.drawable.emote26, R.drawable.emote27, R.drawable.emote28, R.drawable.emote29, R.drawable.emote30,
		R.drawable.emote31, R.drawable.emote32, R.drawable.emote33, R.drawable.emote34, R.drawable.emote35,
		R.drawable.emote36, R.drawable.emote37, R.drawable.emote38, R.drawable.emote39, R.drawable.emote40
	};
}
