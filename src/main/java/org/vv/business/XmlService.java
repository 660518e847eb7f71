/*
 * Turns XML track lists into Music lists and writes the favourites back. Catalog reads load the
 * named resource under assets/ through the class loader, and favourite reads load favorite.xml
 * from the app's files dir. Both go through the same pull parser, which collects the three
 * attributes of every music element. Adding or removing a favourite reads the whole file, changes
 * the list in memory and rewrites it, so each change is a full read and a full write.
 */
package org.vv.business;

import android.content.Context;
import android.util.Xml;

import org.vv.vo.Music;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Reads the catalogs shipped in assets/ and keeps the favourites in the files dir, both as
 * &lt;musics&gt; of &lt;music name="" time="mm:ss" link=""/&gt;.
 */
public class XmlService {
	private static final String FAVORITE_FILE = "favorite.xml";

	/**
	 * 读取目录 file (1.xml ... 9.xml)
	 */
	public ArrayList<Music> getData(String file) {
		// The class loader needs no Context; a read or parse failure gives an empty list instead
		// of an exception.
		try (InputStream in = XmlService.class.getClassLoader().getResourceAsStream("assets/" + file)) {
			return parse(in);
		} catch (IOException | XmlPullParserException e) {
			e.printStackTrace();
			return new ArrayList<Music>();
		}
	}

	/**
	 * 读取收藏夹; no file means no favourites.
	 */
	public ArrayList<Music> getFavoriteData(Context context) {
		File file = new File(context.getFilesDir(), FAVORITE_FILE);
		if (!file.exists()) {
			return new ArrayList<Music>();
		}
		try (InputStream in = new FileInputStream(file)) {
			return parse(in);
		} catch (IOException | XmlPullParserException e) {
			e.printStackTrace();
			return new ArrayList<Music>();
		}
	}

	public void addFavorite(Context context, Music music) {
		// Nothing is checked for duplicates: adding a track that is already stored appends a
		// second entry with the same link.
		ArrayList<Music> list = getFavoriteData(context);
		list.add(music);
		save(context, list);
	}

	/**
	 * Removes the stored track with the same link.
	 */
	public void removeFavorite(Context context, Music music) {
		ArrayList<Music> list = getFavoriteData(context);
		// remove goes through Music.equals, which compares links, and drops only the first match;
		// a track that is not stored leaves the list as it was, but the file is still rewritten.
		list.remove(music);
		save(context, list);
	}

	private ArrayList<Music> parse(InputStream in) throws XmlPullParserException, IOException {
		ArrayList<Music> list = new ArrayList<Music>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "UTF-8");
		// Only START_TAG events named music make entries; the musics root and any other elements
		// are passed over, and an absent attribute comes back as null.
		for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
			if (type == XmlPullParser.START_TAG && "music".equals(parser.getName())) {
				list.add(new Music(parser.getAttributeValue(null, "name"),
						parser.getAttributeValue(null, "time"),
						parser.getAttributeValue(null, "link")));
			}
		}
		return list;
	}

	private void save(Context context, ArrayList<Music> list) {
		// FileOutputStream truncates the file, so the whole list is written each time; an empty
		// list leaves a musics element with no children.
		try (OutputStream out = new FileOutputStream(new File(context.getFilesDir(), FAVORITE_FILE))) {
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(out, "UTF-8");
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, "musics");
			for (Music music : list) {
				serializer.startTag(null, "music");
				serializer.attribute(null, "name", music.getName());
				serializer.attribute(null, "time", music.getTime());
				serializer.attribute(null, "link", music.getLink());
				serializer.endTag(null, "music");
			}
			serializer.endTag(null, "musics");
			serializer.endDocument();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
