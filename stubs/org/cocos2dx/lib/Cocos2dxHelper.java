/*
 * Stand-in for the Cocos2d-x engine's helper, which is not rebuilt here. Only the member that
 * Fishrescue calls.
 */
package org.cocos2dx.lib;

import java.util.Locale;

public class Cocos2dxHelper {

	/** The device locale's language tag, such as en-US or zh-Hans. */
	public static String getCurrentLanguage() {
		// Full tag here; Cocos2d-x gives only the language, such as en.
		return Locale.getDefault().toLanguageTag();
	}
}
