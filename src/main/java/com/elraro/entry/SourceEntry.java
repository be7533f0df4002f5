/*
 * Gson target for one element of SourceResponse's source list. isSection has no annotation, so
 * Gson reads it only under that name; otherwise it stays false.
 */
package com.elraro.entry;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SourceEntry {

	@SerializedName("id")
	public int id;

	@SerializedName("name")
	public String name;

	@SerializedName("url")
	public String url;

	@SerializedName("status")
	public int status;

	@SerializedName("language")
	public String language;

	@SerializedName("description")
	public String description;

	@SerializedName("categories")
	public List<SourceGenre> categories;

	public boolean isSection = false;
}
