/*
 * Gson target holding the "page" array as Pager entries.
 */
package com.elraro.entry;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChapterPager {
	@SerializedName("page")
	public List<Pager> page;
}
