/*
 * Puts directories before plain files. Any other pair, including two directories, compares
 * last-modified times, so older entries sort first and equal times return 0.
 */
package com.valvalio.browser.files;

import java.io.File;
import java.util.Comparator;

public class FileComparatorByUpdateTime implements Comparator<File>{

	@Override
	public int compare(File file1, File file2) {
		if(file1.isDirectory()&&!file2.isDirectory()){
			return -1;
		}
		else if(!file1.isDirectory()&&file2.isDirectory()){
			return 1;
		}
		else if(file1.lastModified()-file2.lastModified()>0){
			return 1;
		}else if(file1.lastModified()==file2.lastModified()){
			return 0;
		}else {
			return -1;
		}
	}

}
