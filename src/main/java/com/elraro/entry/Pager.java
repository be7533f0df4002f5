/*
 * Gson target for one entry of ChapterPager's page list, keys n and u.
 */
package com.elraro.entry;

import com.google.gson.annotations.SerializedName;

public class Pager {

	@SerializedName("n")
	public int n;

	@SerializedName("u")
	public String u;

}
