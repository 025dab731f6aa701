/*
 * Loads pictures from files at a bounded size and writes bitmaps back to files.
 */
package com.zalmerio.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MyPictureHelper {

	/**
	 * Decodes the picture file, scaled down by a power of two until it fits in maxWidth x
	 * maxHeight. Null when the file cannot be decoded.
	 */
	public static Bitmap getPicFromLocal(String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Bounds-only pass: fills outWidth and outHeight without allocating pixels, so the scale
		// can be picked first.
		BitmapFactory.decodeFile(path, options);

		int sampleSize = 1;
		// Example: a 4000x3000 file with a 1000x1000 limit tries 1 and 2, then stops at 4, giving
		// about 1000x750.
		while (options.outWidth / sampleSize > maxWidth || options.outHeight / sampleSize > maxHeight) {
			sampleSize *= 2;
		}

		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Writes the bitmap to the file (its folder is created when missing).
	 */
	public static void saveBitmap(String path, Bitmap bitmap, Bitmap.CompressFormat format, int quality) throws IOException {
		File file = new File(path);
		File folder = file.getParentFile();
		if (folder != null && !folder.exists()) {
			folder.mkdirs();
		}
		// The stream is closed in finally even when compress or flush throws, and the IOException
		// still reaches the caller.
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(format, quality, out);
			out.flush();
		} finally {
			out.close();
		}
	}
}
