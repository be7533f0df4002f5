/*
 * Gson target with keys id, i and name, used for genre lists.
 */
package com.elraro.entry;

import com.google.gson.annotations.SerializedName;

public class GenresEntry {

	@SerializedName("id")
	public int id;

	@SerializedName("i")
	public int i;

	@SerializedName("name")
	public String name;

}
