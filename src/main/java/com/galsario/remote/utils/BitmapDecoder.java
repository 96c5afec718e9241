package com.galsario.remote.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapDecoder {
	
	/**
	 * Picks the largest power of two that keeps both halved sides above the request. For 4000x3000
	 * with a 500x500 request, the result is 4, giving 1000x750.
	 */
	private static int computeSampleSize(BitmapFactory.Options opts, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = opts.outHeight;
		final int width = opts.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}
	
	public static Bitmap decodeFileScaled(String pathname, int reqWidth, int reqHeight) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass fills only outWidth/outHeight and allocates no pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathname, opts);
		
		opts.inSampleSize = computeSampleSize(opts, reqWidth, reqHeight);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(pathname, opts);
	}
	
	public static Bitmap decodeResourceScaled(Resources res, int id, int reqWidth, int reqHeight) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, id, opts);
		
		opts.inSampleSize = computeSampleSize(opts, reqWidth, reqHeight);
		opts.inJustDecodeBounds = false;
		// These are output fields, so the decode below overwrites them.
		opts.outHeight = reqHeight;
		opts.outWidth = reqWidth;
		return BitmapFactory.decodeResource(res, id, opts);
	}
	
	/**
	 * Loads a bitmap with the specified dimensions and scaling. Bitmap must be checked for non-null return values.
	 */
	public static Bitmap decodeResourceExact(Resources res, int id, int width, int height) {
		Bitmap bitmap = decodeResourceScaled(res, id, width, height);
		if (bitmap != null) {
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		}
		return bitmap;
	}
}
