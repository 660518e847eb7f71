/*
 * Returns the music folder path under external storage, creating the folder first if missing.
 */
package org.vv.business;

import android.os.Environment;

import java.io.File;

public class SDCardHelper {

	public String getMusicDirInSDCard() {

		File dirs = Environment.getExternalStorageDirectory();

		File f = new File(dirs + "/org.vv.children.music/");
		if (!f.exists()) {
			f.mkdirs();
		}
		return dirs + "/org.vv.children.music/";
	}
}
