/*
 * Gson target for the "manga-detail" object inside MangaResponse. Scalar fields map one-to-one
 * from the keys of the same name, and the author, genre and chapters arrays become AuthorEntry,
 * GenresEntry and ChapterEntry lists. A key absent from the JSON leaves its number at 0 and its
 * string or list null, so code reading chapters or author has to allow null.
 */
package com.elraro.entry;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MangaDetailEntry {

	@SerializedName("id")
	public int id;

	@SerializedName("name")
	public String name;

	@SerializedName("rate")
	public float rate;

	@SerializedName("rank")
	public int rank;

	@SerializedName("views")
	public int views;

	@SerializedName("artist")
	public String artist;

	@SerializedName("licensed")
	public int licensed;

	@SerializedName("num_chapter")
	public int num_chapter;

	@SerializedName("chapterAvailable")
	public String chapterAvailable;

	@SerializedName("source")
	public int source;

	@SerializedName("summary")
	public String summary;

	@SerializedName("warning")
	public String warning;

	@SerializedName("cover")
	public String cover;

	@SerializedName("released")
	public String released;

	@SerializedName("url")
	public String url;

	@SerializedName("author")
	public List<AuthorEntry> author;

	@SerializedName("genre")
	public List<GenresEntry> genre;

	@SerializedName("chapters")
	public List<ChapterEntry> chapters;

}
