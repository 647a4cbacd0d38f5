/*
 * Holds a snapshot of a file's attributes, including its child entries as WrapFile objects, using
 * plain getters and setters with no checks. Until they are set, the booleans read false, the longs
 * read 0 and listFiles reads null.
 */
package com.mitezo.bj_wifi_truck.gui.tf;

import java.util.List;

class CommFileAttr {
	private boolean isFile;
	private long length;
	private long lastModified;
	private boolean isDirectory;
	private boolean exists;
	private boolean canRead;
	/**
	 * The getter returns this same list reference. Changes made through it show up in this object.
	 */
	private List<WrapFile> listFiles;
	private boolean isHidden;

	public boolean isFile() {
		return isFile;
	}

	public void setIsFile(boolean isFile) {
		this.isFile = isFile;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public long getLastModified() {
		return lastModified;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	public boolean isDirectory() {
		return isDirectory;
	}

	public void setIsDirectory(boolean isDirectory) {
		this.isDirectory = isDirectory;
	}

	public boolean isExists() {
		return exists;
	}

	public void setExists(boolean exists) {
		this.exists = exists;
	}

	public boolean isCanRead() {
		return canRead;
	}

	public void setCanRead(boolean canRead) {
		this.canRead = canRead;
	}

	public List<WrapFile> getListFiles() {
		return listFiles;
	}

	public void setListFiles(List<WrapFile> listFiles) {
		this.listFiles = listFiles;
	}

	public boolean isHidden() {
		return isHidden;
	}

	public void setIsHidden(boolean isHidden) {
		this.isHidden = isHidden;
	}
}
