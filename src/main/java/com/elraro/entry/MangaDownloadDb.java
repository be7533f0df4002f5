/*
 * Plain mutable bean holding columId, managaId, a detail string and a status. The setters store
 * values unchecked; unset ints read 0 and the string null.
 */
package com.elraro.entry;

public class MangaDownloadDb {
	private int columId;
	private int managaId;
	private String managaDetail;
	private int status;

	public int getColumId() {
		return columId;
	}

	public void setColumId(int columId) {
		this.columId = columId;
	}

	public int getManagaId() {
		return managaId;
	}

	public void setManagaId(int managaId) {
		this.managaId = managaId;
	}

	public String getManagaDetail() {
		return managaDetail;
	}

	public void setManagaDetail(String managaDetail) {
		this.managaDetail = managaDetail;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
