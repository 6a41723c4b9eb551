/*
 * Classifies a name by the text after its last dot, ignoring case.
 */
package com.cynetra.bshow.util;

/**
 * 文件类型判断
 */
public final class FileTypeUtils {

	/**
	 * Takes a file name, a path or a bare extension and returns "photo" for the picture types,
	 * "" for anything else.
	 */
	public static String getFileType(String name) {
		// With no dot, lastIndexOf returns -1 and the whole name is taken, so a bare "PNG" also
		// counts as a picture.
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png") || ext.equals("gif") || ext.equals("bmp")) {
			return "photo";
		}
		return "";
	}
}
