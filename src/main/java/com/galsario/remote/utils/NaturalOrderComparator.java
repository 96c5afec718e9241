/*
 * Sorts strings so embedded numbers compare by value. Each string is split into alternating digit
 * and non-digit runs, the runs are compared pairwise, and the first difference decides.
 */
package com.galsario.remote.utils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NaturalOrderComparator implements Comparator<String> {

    private static boolean isDigits(String s) {
        return s.matches("\\d+");
    }

    private static List<String> tokenize(String s) {
        List<String> tokens = new ArrayList<>();
        Matcher m = Pattern.compile("\\d+|\\D+").matcher(s);
        while (m.find()) tokens.add(m.group());
        return tokens;
    }

    @Override public int compare(String a, String b) {
        List<String> tokensA = tokenize(a);
        List<String> tokensB = tokenize(b);

        for (int i = 0; i < Math.min(tokensA.size(), tokensB.size()); i++) {
            String partA = tokensA.get(i);
            String partB = tokensB.get(i);

            int result;

            // For "file9" against "file10" the tokens are ["file","9"] and ["file","10"]; the text
            // ties and 9 < 10, so file9 sorts first. "a007" and "a7" compare equal.
            if (isDigits(partA) && isDigits(partB)) {
                // Digit runs of any length compare by numeric value.
                BigInteger numA = new BigInteger(partA);
                BigInteger numB = new BigInteger(partB);

                result = numA.compareTo(numB);
            } else {
                // Two text runs, or a text run against a digit run, compare by UTF-16 code, so
                // upper case sorts before lower case.
                result = partA.compareTo(partB);
            }

            if (result != 0) return result;
        }
        // If the segments so far are equal, the string with more segments is considered greater
        return Integer.compare(tokensA.size(), tokensB.size());
    }
}
