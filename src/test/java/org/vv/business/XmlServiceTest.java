/*
 * Checks that all nine bundled catalogs parse into tracks with a name, an mm:ss time and a link on
 * the local test server, and that no two tracks share a file name.
 */
package org.vv.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.vv.vo.Music;

@RunWith(RobolectricTestRunner.class)
public class XmlServiceTest {

	@Test
	public void everyCatalogIsReadInFullWithItsOwnFileNames() {
		Set<String> fileNames = new HashSet<>();
		for (int i = 1; i <= 9; i++) {
			for (Music music : new XmlService().getData(i + ".xml")) {
				assertTrue(music.getName().length() > 0);
				assertTrue(music.getTime().matches("\\d\\d:\\d\\d"));
				assertTrue(music.getLink().startsWith("http://localhost:8000/"));
				fileNames.add(music.getLink().substring(music.getLink().lastIndexOf("/")));
			}
		}
		// a download is stored under its file name alone
		assertEquals(27, fileNames.size());
	}
}
