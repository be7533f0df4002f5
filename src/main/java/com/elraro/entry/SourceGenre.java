/*
 * Gson target for one categories entry, with keys id and name.
 */
package com.elraro.entry;

import com.google.gson.annotations.SerializedName;

public class SourceGenre {

	@SerializedName("id")
	public int id;

	@SerializedName("name")
	public String name;

}
