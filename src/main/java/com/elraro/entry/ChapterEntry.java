/*
 * Gson target for the chapters in MangaDetailEntry; unannotated chapterIndex is read under its own
 * name or stays 0.
 */
package com.elraro.entry;

import com.google.gson.annotations.SerializedName;

public class ChapterEntry {

	@SerializedName("i")
	public int i;

	@SerializedName("s")
	public String s;

	@SerializedName("f")
	public String f;

	@SerializedName("n")
	public int n;

	@SerializedName("name")
	public String name;

	public int chapterIndex;
}
