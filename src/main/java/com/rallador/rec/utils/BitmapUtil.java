/*
 * Loads device icons as bitmaps, either from bundled drawables or from image files in the
 * application's image directory, and resolves a Uri to a file path. getBitmapIcon picks a default
 * drawable from the model id. It then uses a numbered built-in icon when the image name is at most
 * six characters, or decodes the named file when the name is longer, and falls back to the default
 * whenever nothing was decoded. convertGrayImage makes the same choice with gray drawables. For
 * file names it reuses a cached "_gray.png" file, or draws the color icon through a
 * zero-saturation filter and may save the result. File decoding goes through the getBitmapByPath
 * and getBitmapByFile chain, which returns null instead of throwing.
 */
package com.rallador.rec.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore.Images.ImageColumns;

import com.rallador.rec.MApplication;
import com.rallador.rec.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class BitmapUtil{

	/**
	 * Decodes as RGB_565, two bytes per pixel with no alpha, so a 100x100 image needs 20,000 bytes
	 * of pixels instead of 40,000 with ARGB_8888; the purgeable and shareable flags are set along
	 * with it.
	 */
	public static Bitmap getBitmapByPath(String path){
		Options options = new Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		return getBitmapByPath(path,options);
	}
	
	public static Bitmap getBitmapByPath(String path,Options options){
		File file = new File(path);
		return getBitmapByFile(file,options);
	}
	
	/**
	 * Returns null when the file cannot be opened, when BitmapFactory cannot decode the stream, or
	 * when decoding runs out of memory; the first and last cases are printed, not rethrown.
	 */
	public static Bitmap getBitmapByFile(File file,Options options){
		Bitmap bitmap = null;
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(file);
			bitmap = BitmapFactory.decodeStream(fileInputStream, null, options);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError ex) {
			ex.printStackTrace();
		} finally {
			try {
				// fileInputStream is still null if the constructor threw, so the empty catch
				// absorbs that NullPointerException as well as any close error.
				fileInputStream.close();
			} catch (Exception e2) {
			}
		}
		return bitmap;
	}
	
	public static Bitmap getBitmapIcon(Context context,String imgName,String modelId){
		// Socket is the default for any model id not listed below, null included, since equals is
		// called on the literal.
		int iconRes = R.drawable.icon_default_socket;
		if("DA".equals(modelId)||"DC".equals(modelId)||"DD".equals(modelId)){
			iconRes = R.drawable.icon_default_america_switch;
		}else if("D1".equals(modelId)||"D2".equals(modelId)){
			iconRes = R.drawable.icon_default_module;
		}else if("CF".equals(modelId)||"CE".equals(modelId)){
			iconRes = R.drawable.icon_default_restart;
		}else if("D8".equals(modelId)){
			iconRes = R.drawable.icon_default_dimmer;
		}else if("D9".equals(modelId)){
			iconRes = R.drawable.icon_default_bulb;
		}else if("D4".equals(modelId)){
			iconRes = R.drawable.icon_default_spot_light;
		}else if("D5".equals(modelId)){
            iconRes = R.drawable.icon_default_reverse_switch;
        }
		Bitmap bitmap_default = null;
		// An empty name, as StringUtil.isEmpty judges it, goes straight to the model's default
		// drawable.
		if(StringUtil.isEmpty(imgName)){
			bitmap_default = BitmapFactory.decodeResource(context.getResources(), iconRes);
		}else{
			if(!StringUtil.isEmpty(imgName)) {
				// A name of at most six characters is read as a built-in icon number: "3.png"
				// splits on the dot into "3" and selects icon_3. Only 0 to 11 have a drawable, so
				// other numbers leave the bitmap null for the fallback below; a non-numeric prefix
				// makes parseInt throw NumberFormatException.
				if(imgName.length()<=6) {
					String[] name = imgName.split("[.]");
					int index = Integer.parseInt(name[0]);
					switch (index) {
						case 0:
							bitmap_default = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_0);
							break;
						case 1:
							bitmap_default = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_1);
							break;
						case 2:
							bitmap_default = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_2);
							break;
						case 3:
							bitmap_default = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_3);
							break;
						case 4:
							bitmap_default = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_4);
							break;
						case 5:
							bitmap_default = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_5);
							break;
						case 6:
							bitmap_default = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_6);
							break;
						case 7:
							bitmap_default = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_7);
							break;
						case 8:
							bitmap_default = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_8);
							break;
						case 9:
							bitmap_default = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_9);
							break;
						case 10:
							bitmap_default = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_10);
							break;
						case 11:
							bitmap_default = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_11);
							break;
					}
				}else{
					// Longer names are files in the application's image directory. A missing file
					// gives the model default, and a file that fails to decode gives null, which
					// the check below replaces.
					File imgDir = MApplication.getInstance().getImgDir();
					File file = new File(imgDir,imgName);
					if(!file.exists()){
						bitmap_default = BitmapFactory.decodeResource(context.getResources(), iconRes);
					}else {
						bitmap_default = BitmapUtil.getBitmapByPath(file.getAbsolutePath());
					}
				}
			}
			// Covers out-of-range icon numbers and undecodable files, so the caller gets the model
			// default in both cases.
			if(bitmap_default == null){
				bitmap_default = BitmapFactory.decodeResource(context.getResources(), iconRes);
			}
		}
		return bitmap_default;
	}

	/**
	 * As in getBitmapIcon, both "CF" and "CE" reach the restart icon.
	 */
	public static Bitmap convertGrayImage(Context context,String imgName,String modelId) {
		// Gray versions of the default icons, chosen from the model id by the same rules as
		// getBitmapIcon.
		int iconRes = R.drawable.icon_default_socket_gray;
		if("DA".equals(modelId)||"DC".equals(modelId)||"DD".equals(modelId)){
			iconRes = R.drawable.icon_default_america_switch_gray;
		}else if("D1".equals(modelId)||"D2".equals(modelId)){
			iconRes = R.drawable.icon_default_module_gray;
		}else if("CF".equals(modelId)||"CE".equals(modelId)){
			iconRes = R.drawable.icon_default_restart_gray;
		}else if("D8".equals(modelId)){
			iconRes = R.drawable.icon_default_dimmer_gray;
		}else if("D9".equals(modelId)){
			iconRes = R.drawable.icon_default_bulb_gray;
		}else if("D4".equals(modelId)){
			iconRes = R.drawable.icon_default_spot_light_gray;
		}else if("D5".equals(modelId)){
			iconRes = R.drawable.icon_default_reverse_switch_gray;
		}
		Bitmap bitmap_default = null;
		if(StringUtil.isEmpty(imgName)){
			bitmap_default = BitmapFactory.decodeResource(context.getResources(), iconRes);
		}else{
			// Short names select numbered gray drawables, with the same dot-splitting, parseInt
			// and 0 to 11 range as getBitmapIcon.
			if(imgName.length()<=6){
				String[] name = imgName.split("[.]");
				int index = Integer.parseInt(name[0]);
				switch (index) {
					case 0:
						bitmap_default = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_0_gray);
						break;
					case 1:
						bitmap_default = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_1_gray);
						break;
					case 2:
						bitmap_default = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_2_gray);
						break;
					case 3:
						bitmap_default = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_3_gray);
						break;
					case 4:
						bitmap_default = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_4_gray);
						break;
					case 5:
						bitmap_default = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_5_gray);
						break;
					case 6:
						bitmap_default = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_6_gray);
						break;
					case 7:
						bitmap_default = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_7_gray);
						break;
					case 8:
						bitmap_default = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_8_gray);
						break;
					case 9:
						bitmap_default = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_9_gray);
						break;
					case 10:
						bitmap_default = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_10_gray);
						break;
					case 11:
						bitmap_default = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_11_gray);
						break;
				}
			}else{
				File imgDir = MApplication.getInstance().getImgDir();
						// The color source is whatever getBitmapIcon gives for the same name: the
						// decoded file, or the model default when the file is absent or
						// unreadable.
						Bitmap bitmap_temp = getBitmapIcon(context,imgName,modelId);
						// The gray cache name replaces the last extension, so "lamp_photo.jpg"
						// becomes "lamp_photo_gray.png". A name with no dot gives index -1, and
						// substring then throws StringIndexOutOfBoundsException.
						int index = imgName.lastIndexOf(".");
						String grayName = imgName.substring(0,index)+"_gray.png";
						File file = new File(imgDir,grayName);
						Bitmap bmpGrayscale;
						// With no cached gray file, the color bitmap is redrawn into a blank
						// bitmap of the same size. The paint's ColorMatrix has saturation 0, which
						// turns each pixel gray.
						if(!file.exists()){
							int bmpWidth = bitmap_temp.getWidth();
							int bmpHeight = bitmap_temp.getHeight();
							bmpGrayscale = Bitmap.createBitmap(bmpWidth,
									bmpHeight, Bitmap.Config.RGB_565);
							Canvas c = new Canvas(bmpGrayscale);
							Paint paint = new Paint();
							ColorMatrix cm = new ColorMatrix();
							cm.setSaturation(0);
							ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
							paint.setColorFilter(f);
							c.drawBitmap(bitmap_temp, 0, 0, paint);
							FileOutputStream outputStream = null;
							if (!file.exists()) {
								// The gray bitmap is written back only when the gray name is
								// longer than 32 characters, so shorter names are regenerated on
								// every call. PNG is lossless and ignores the quality of 100. A
								// failed write is printed, and the in-memory gray bitmap is still
								// returned.
								if (grayName.length() > 32) {
									try {
										outputStream = new FileOutputStream(file);
										bmpGrayscale.compress(Bitmap.CompressFormat.PNG, 100,
												outputStream);
									} catch (FileNotFoundException e) {
										e.printStackTrace();
									} finally {
										if (outputStream != null) {
											try {
												outputStream.close();
											} catch (IOException e) {
											}
										}
									}
								}
							}
						}else {
							// A cached gray file is decoded like any other; if it yields null, the
							// check below supplies the gray default drawable.
							bmpGrayscale = BitmapUtil.getBitmapByPath(file.getAbsolutePath());
						}
						bitmap_default = bmpGrayscale;
			}
			if(bitmap_default == null){
				bitmap_default = BitmapFactory.decodeResource(context.getResources(), iconRes);
			}
		}
		return bitmap_default;
	}

	/**
	 * 获取真实的文件路径
	 */
	public static String getRealFilePath(final Context context, final Uri uri) {
		// A null Uri gives null.
		if (null == uri)
			return null;
		// A missing or file scheme uses the Uri path as it is. A content Uri reads the DATA column
		// of the first row. Any other scheme, an empty cursor or an absent column leaves null.
		final String scheme = uri.getScheme();
		String data = null;
		if (scheme == null)
			data = uri.getPath();
		else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { ImageColumns.DATA }, null, null, null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(ImageColumns.DATA);
					if (index > -1)
						data = cursor.getString(index);
				}
				// The cursor is closed whether or not a row was found.
				cursor.close();
			}
		}
		return data;
	}
}
