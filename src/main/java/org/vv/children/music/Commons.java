/*
 * Holds the day and night flag shared across screens; FavoriteActivity reads and toggles it.
 */
package org.vv.children.music;

public class Commons {
	public static boolean isNight = false;
}
