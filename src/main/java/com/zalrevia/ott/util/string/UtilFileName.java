package com.zalrevia.ott.util.string;

import com.zalrevia.ott.bean.BeanImage;
import com.zalrevia.ott.value.ValueStatic;

import java.io.File;

public class UtilFileName {

	/** The cache file of bean's image: under ValueStatic.imgSavePath, named by the MD5 of its URL. */
	public static String getImgFileName(BeanImage bean) {
		String name;
		try {
			name = MD5Security.md5(String.valueOf(bean.getImgUrl()));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return new File(ValueStatic.imgSavePath, name).getPath();
	}
}
