package com.dorvanix.wififinder.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.dorvanix.wififinder.R;

public class ImageUtils
{
	/**
	 * ColorDrawable takes ARGB, so empty and failed images show an opaque light grey. RGB_565 uses half the memory of ARGB_8888. A fade of 0 ms shows images at
	 * once.
	 */
	public static DisplayImageOptions getDisplayImageoptions()
	{
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		DisplayImageOptions options = builder
				.showImageOnLoading(R.drawable.bg_progress_bar_spinner)
				.showImageForEmptyUri(new ColorDrawable(0xffcccccc))
				.showImageOnFail(new ColorDrawable(0xffcccccc))
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.considerExifParams(false)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new FadeInBitmapDisplayer(0))
				.build();

		return options;
	}
}
