/*
 * Holds the descriptive fields of an object as a plain mutable bean: each private field has one
 * getter and one setter that read or replace it with no checks, so unset strings stay null and
 * size stays 0.
 */
package com.alsara.core.msn;

public final class MsnObject {
	private String creator;

	private String location;

	private int size;

	private String type;

	private String sha1D;

	private String sha1C;

	public final String getCreator() {
		return creator;
	}

	public final void setCreator(String creator) {
		this.creator = creator;
	}

	public final String getLocation() {
		return location;
	}

	public final void setLocation(String location) {
		this.location = location;
	}

	public final int getSize() {
		return size;
	}

	/**
	 * Any int is stored as given, including zero or negative values.
	 */
	public final void setSize(int size) {
		this.size = size;
	}

	public final String getType() {
		return type;
	}

	public final void setType(String type) {
		this.type = type;
	}

	public final String getSha1D() {
		return sha1D;
	}

	public final void setSha1D(String sha1D) {
		this.sha1D = sha1D;
	}

	public final String getSha1C() {
		return sha1C;
	}

	public final void setSha1C(String sha1C) {
		this.sha1C = sha1C;
	}
}
