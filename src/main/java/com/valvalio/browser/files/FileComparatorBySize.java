/*
 * Orders directories before plain files, and compares two directories by lower-cased name. Two
 * plain files sort by ascending byte length, so a 10-byte file comes before a 200-byte one.
 */
package com.valvalio.browser.files;

import java.io.File;
import java.util.Comparator;

public class FileComparatorBySize implements Comparator<File>{

	@Override
	public int compare(File file1, File file2) {
		if(file1.isDirectory()&&!file2.isDirectory()){
			return -1;
		}else if(file1.isDirectory()&&file2.isDirectory()){
			return file1.getName().toLowerCase().compareTo(file2.getName().toLowerCase());
		}else if(!file1.isDirectory()&&file2.isDirectory()){
			return 1;
		}
		else if(file1.length()>file2.length()){
			return 1;
		}else {
			return Long.compare(file1.length(), file2.length());
		} 
	}

}
