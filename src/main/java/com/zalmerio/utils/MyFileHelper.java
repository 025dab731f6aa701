/*
 * Deletes one file, or an empty folder, named by its path.
 */
package com.zalmerio.utils;

import java.io.File;

public class MyFileHelper {

	/**
	 * Deletes the file; false when it did not exist or could not be deleted.
	 */
	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}
}
