/*
 * Deletes a file or a whole directory tree, children before parents, because File.delete only
 * removes empty directories; a null or missing file does nothing.
 */
package com.tortemex.shopping.util;

import java.io.File;

public class FileUtils {

	/**
	 * 删除文件或整个文件夹
	 */
	public static void RecursionDeleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					RecursionDeleteFile(child);
				}
			}
		}
		file.delete();
	}
}
