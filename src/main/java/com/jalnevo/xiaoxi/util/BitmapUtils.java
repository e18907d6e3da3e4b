/*
 * Static bitmap helpers: JPEG compression into an in-memory stream, scaling, size in bytes, a
 * photo file name from the clock, and decoding from a Uri or a file path.
 */
package com.jalnevo.xiaoxi.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BitmapUtils {

	/** 压缩为 JPEG,用于上传 */
	public static InputStream compress(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 100 and the whole JPEG held in memory, so the stream's size grows with the
		// image.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return new ByteArrayInputStream(out.toByteArray());
	}

	/** 按比例缩放 */
	public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		// Scale applies to both axes: 0.5 on a 200x100 bitmap gives 100x50.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}

	/** 缩放到指定宽高 */
	public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/** 图片占用的字节数 */
	public static long getSize(Bitmap bitmap) {
		// Row bytes times height, for example 400 bytes per row of a 100 px ARGB_8888 bitmap times
		// 50 rows gives 20000.
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	public static boolean hasSdCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 拍照文件名 */
	public static String newPhotoFileName() {
		// Uses the default locale and time zone with second resolution, so two calls in the same
		// second return the same name.
		return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
	}

	/** 从 Uri 读取图片,失败时返回 null */
	public static Bitmap getBitmapFromUri(Context context, Uri uri) {
		// Any failure, including a stream that cannot be opened, ends in the catch and returns
		// null.
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	/** 相册 Uri 对应的文件路径,取不到时返回 null */
	public static String getImagePath(Context context, Uri uri) {
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// Column 0 is DATA because the projection asks for that column alone.
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	public static Bitmap decodeFile(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/** 优先用按文件路径解码的图片,没有时用 ContentResolver 取得的图片 */
	public static Bitmap correctOrientation(Bitmap fromPath, Bitmap fromResolver) {
		// Only picks the first non-null bitmap; no rotation is applied.
		return fromPath != null ? fromPath : fromResolver;
	}
}
