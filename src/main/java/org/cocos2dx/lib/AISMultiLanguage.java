package org.cocos2dx.lib;

import android.content.Context;

/**
 * Texts the game shows from Java; Android picks the language of the string resources.
 */
public class AISMultiLanguage {
	private static AISMultiLanguage instance;
	private final Context context;

	private AISMultiLanguage(Context context) {
		this.context = context.getApplicationContext();
	}

	public static AISMultiLanguage getInstance(Context context) {
		if (instance == null)
			instance = new AISMultiLanguage(context);
		return instance;
	}

	public String getStorageRationaleMessage() {
		return context.getString(R.string.storage_rationale);
	}
}
