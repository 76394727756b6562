/*
 * Declares a single item-click callback that receives a FileItemForOperation.
 */
package com.valvalio.browser.utils;

import com.valvalio.browser.files.FileItemForOperation;

public interface FileItemListener  {
	public void onItemClick(FileItemForOperation fileItem);
}
