/*
 * Gson root whose "chapter" object is parsed into a ChapterPager.
 */
package com.elraro.entry;

import com.google.gson.annotations.SerializedName;

public class ChapterReaderResponse {

	@SerializedName("chapter")
	public ChapterPager chapterPager;

}
