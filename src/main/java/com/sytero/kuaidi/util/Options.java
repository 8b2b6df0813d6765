package com.sytero.kuaidi.util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class Options {

	/** Shows drawable while loading and on failure; images are cached in memory and on disk. */
	public static DisplayImageOptions getListOptions(int drawable) {
		return new DisplayImageOptions.Builder().showImageOnLoading(drawable).showImageForEmptyUri(drawable)
				.showImageOnFail(drawable).cacheInMemory(true).cacheOnDisk(true).build();
	}
}
