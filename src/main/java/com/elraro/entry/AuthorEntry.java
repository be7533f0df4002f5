/*
 * Gson target for a record with keys id, name and n.
 */
package com.elraro.entry;

import com.google.gson.annotations.SerializedName;

public class AuthorEntry {
	
	@SerializedName("id")
	public int id;

	@SerializedName("name")
	public String name;

	@SerializedName("n")
	public String n;

}
