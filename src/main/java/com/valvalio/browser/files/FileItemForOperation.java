package com.valvalio.browser.files;

import java.io.File;

/**
 * A file item the user picked in the file browser (the type FileItemListener.onItemClick
 * hands over).
 */
public class FileItemForOperation {

	private File file;

	public FileItemForOperation(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}
}
