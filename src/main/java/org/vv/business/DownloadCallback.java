package org.vv.business;

/**
 * Implemented by the list screens: downloads link into the files dir under name.
 */
public interface DownloadCallback {
	void download(String link, String name);
}
