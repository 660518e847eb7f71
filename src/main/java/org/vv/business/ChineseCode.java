package org.vv.business;

import android.icu.text.Transliterator;

import java.util.Locale;

/**
 * Simplified to traditional Chinese, for devices set to Taiwan.
 */
public class ChineseCode {

	public static boolean isTW() {
		return "TW".equals(Locale.getDefault().getCountry());
	}

	/**
	 * 简体转繁体
	 */
	public static String toLong(String text) {
		return Transliterator.getInstance("Simplified-Traditional").transliterate(text);
	}
}
