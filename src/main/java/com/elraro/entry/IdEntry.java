package com.elraro.entry;

/**
 * The id of a selected row. For a chapter, index is its position in the stored chapter list,
 * which names its download folder.
 */
public class IdEntry {

	private int id;
	private int index;

	public IdEntry() {
	}

	public IdEntry(int id) {
		this.id = id;
	}

	public IdEntry(int id, int index) {
		this.id = id;
		this.index = index;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getIndex() {
		return index;
	}
}
