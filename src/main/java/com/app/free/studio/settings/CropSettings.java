package com.app.free.studio.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.app.free.studio.lockscreen.LockScreenUtils;

import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Crops the built-in wallpaper given by the extra "extraWallpaper" to photo_width x photo_height
 * (the middle part of the image, at the target's aspect ratio, scaled to that size), saves it as
 * LockScreenUtils.getPhotoPath(ctx, photo_path) and returns photo_path in the result. It closes
 * at once, so it needs no back button.
 */
public class CropSettings extends SettingsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String name = intent.getStringExtra("photo_path");
		try {
			InputStream in = getResources().openRawResource(
					IosWallpaper.resIds[intent.getIntExtra("extraWallpaper", 0)]);
			Bitmap source = BitmapFactory.decodeStream(in);
			in.close();
			// If either size extra is missing it is 0, and crop then throws. That failure also
			// ends with no result.
			Bitmap photo = crop(source, intent.getIntExtra("photo_width", 0),
					intent.getIntExtra("photo_height", 0));
			FileOutputStream out = new FileOutputStream(LockScreenUtils.getPhotoPath(this, name));
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			Intent data = new Intent();
			data.putExtra("photo_path", name);
			setResult(RESULT_OK, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish();
	}

	/** The largest middle part of source with the aspect ratio width:height, scaled to that size. */
	static Bitmap crop(Bitmap source, int width, int height) {
		int w = source.getWidth(), h = source.getHeight();
		// Aspect ratios are compared by cross-multiplying in long. For a 1000x800 source and a
		// 480x800 target, 800000 > 384000, so w = 480 and the left edge is (1000-480)/2 = 260.
		if ((long) w * height > (long) h * width)
			w = (int) ((long) h * width / height);
		else
			h = (int) ((long) w * height / width);
		Bitmap part = Bitmap.createBitmap(source, (source.getWidth() - w) / 2,
				(source.getHeight() - h) / 2, w, h);
		// The true flag filters while scaling, so the downscaled picture stays smooth.
		return Bitmap.createScaledBitmap(part, width, height, true);
	}
}
