package com.elraro.util;

/**
 * Constants shared by the screens.
 */
public class Def {

	/** The SharedPreferences file that holds HAS_USER_PAID, LostConnect and the limits. */
	public static final String SHARE_REF_NAME = "ElraRoPrefs";

	/** First characters that put a name under the "#" section: digits and punctuation, no letters. */
	public static final String SPECIAL_CHAR = "0123456789#!\"$%&'()*+,-./:;<=>?@[\\]^_`{|}~";
}
