package com.elraro.util;

public class StringMatcher {
    public static boolean match(String fullString, String subString) {
        if (fullString == null || subString == null)
            return false;

        if (subString.length() > fullString.length())
            return false;

        // An empty subString matches. ("abcd","cd") and ("aab","ab") are true.
        int subIndex = 0;
        int fullIndex = 0;
        while (fullIndex < fullString.length() && subIndex < subString.length()) {
            if (subString.charAt(subIndex) == fullString.charAt(fullIndex)) {
                subIndex++;
                fullIndex++;
            } else {
                // a mismatch after a partial match starts again one character after its start
                if (subIndex > 0) {
                    fullIndex -= subIndex;
                    subIndex = 0;
                }

                fullIndex++;
            }
        }

        if (subIndex == subString.length())
            return true;

        return false;
    }
}
