/*
 * Turns face tokens into pictures for display, both for a single picked face in the editor and for
 * every token found in a received text, using the parallel tables in FaceResources. The characters
 * are never changed; ImageSpans are only laid over the matching text, so the form that is sent is
 * the same string, trimmed.
 */
package com.cynetra.bshow.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

/**
 * 表情转换：a face travels as its text token (FaceResources.names) and is shown as an ImageSpan
 * over that token.
 */
public final class FaceUtils {

	/**
	 * The token of one picked face, drawn as its image, for insertion into the comment editor.
	 */
	public static SpannableStringBuilder buildFaceSpannable(String name, Context context) {
		// If name matches no token, the plain text comes back with no span on it.
		SpannableStringBuilder sb = new SpannableStringBuilder(name);
		for (int i = 0; i < FaceResources.resIds.length; i++) {
			if (FaceResources.names[i].equals(name)) {
				sb.setSpan(new ImageSpan(context, FaceResources.resIds[i]), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Only the first matching index is used.
				break;
			}
		}
		return sb;
	}

	/**
	 * A received comment with every face token drawn as its image.
	 */
	public static CharSequence parseFaceText(String text, Context context) {
		SpannableStringBuilder sb = new SpannableStringBuilder(text);
		for (int i = 0; i < FaceResources.resIds.length; i++) {
			String name = FaceResources.names[i];
			// Every occurrence is found, and each search resumes just after the previous match, so
			// a token "ab" in "abab" gets spans at 0 and at 2.
			int start = text.indexOf(name);
			while (start >= 0) {
				sb.setSpan(new ImageSpan(context, FaceResources.resIds[i]), start, start + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				start = text.indexOf(name, start + name.length());
			}
		}
		return sb;
	}

	/**
	 * The editor's text in the form that is sent: the face images already stand over their
	 * tokens, so only the surrounding white space is dropped.
	 */
	public static String replaceFaceText(String text) {
		return StringUtils.clean(text);
	}
}
