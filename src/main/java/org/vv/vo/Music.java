package org.vv.vo;

/**
 * One track: its name, its play time (mm:ss) and its link. Two tracks are equal when their links
 * are, as the screens match favourites by link.
 */
public class Music {
	private String name;
	private String time;
	private String link;

	public Music(String name, String time, String link) {
		this.name = name;
		this.time = time;
		this.link = link;
	}

	public String getName() {
		return name;
	}

	public String getTime() {
		return time;
	}

	public String getLink() {
		return link;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Music && link.equals(((Music) o).link);
	}

	@Override
	public int hashCode() {
		return link.hashCode();
	}
}
