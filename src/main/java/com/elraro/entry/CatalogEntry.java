/*
 * Gson target for one element of CatalogResponse's mangas list. Each annotated field reads the key
 * of the same name, and the two nested lists reuse AuthorEntry and GenresEntry.
 */
package com.elraro.entry;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CatalogEntry {

	@SerializedName("i")
	public int i;

	@SerializedName("n")
	public String n;

	@SerializedName("modified")
	public String modified;

	@SerializedName("c")
	public String c;

	@SerializedName("l")
	public int l;

	@SerializedName("t")
	public int t;

	@SerializedName("r")
	public int r;

	@SerializedName("o")
	public int o;

	// Gson maps these by their field names ("a" and "g")
	public List<AuthorEntry> a;
	public List<GenresEntry> g;
}
