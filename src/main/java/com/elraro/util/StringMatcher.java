package com.elraro.util;

public class StringMatcher {
    public static boolean match(String fullString, String subString) {
        if (fullString == null || subString == null)
            return false;

        if (subString.length() > fullString.length())
            return false;

        // An empty subString makes charAt(0) throw. Only the first partial match is tried:
        // ("abcd","cd") is true, ("aab","ab") false.
        int subIndex = 0;
        int fullIndex = 0;
        do {
            if (subString.charAt(subIndex) == fullString.charAt(fullIndex)) {
                subIndex++;
                fullIndex++;
            } else {
                // a mismatch after a partial match ends the search
                if (subIndex > 0) {
                    break;
                }

                fullIndex++;
            }
        } while (fullIndex < fullString.length() && subIndex < subString.length());

        if (subIndex == subString.length())
            return true;

        return false;
    }
}
