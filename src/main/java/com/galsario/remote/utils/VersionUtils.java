package com.galsario.remote.utils;

public class VersionUtils {

    public static final String VERSION = "3.3.8.0";

    /**
     * Compares a segment of one version string to another segment of another
     * version string.
     * 
     * @param left
     *            - the segment from the left side of the comparison
     * @param right
     *            - the segment from the right side of the comparison
     * @return an integer value that indicates if the left value is less than,
     *             the same as, or greater than the right value, respectively,
     *             within the context of a sorting algorithm; -2 if either value
     *             contains a non-numeric value
     */
    private static int compareSegment(String left, String right) {
        int leftValue, rightValue;

        try {
            leftValue = Integer.parseInt(left);
            rightValue = Integer.parseInt(right);

        } catch (NumberFormatException e) {
            // An empty segment also lands here, e.g. the middle of "1..2". Because -2 is negative,
            // callers testing < 0 read it as less-than.
            return -2;
        }

        return (leftValue > rightValue ? 1 : (leftValue < rightValue ? -1 : 0));
    }

    /**
     * Compares a left hand side / lhs (major.minor.macro.micro) version string -
     * represented by <code>arg1</code> - and a right hand side / rhs (major.minor.macro.micro)
     * version string - represented by <code>arg2</code> - in order
     * to determine which one is newer.
     * 
     * When the 2 version strings have a different number of segments,
     * missing segments are treated as having value 0.
     * 
     * @param arg1  version string on the left hand side (LHS) of the equation comparison
     * @param arg2  version string on the right hand side (RHS) of the equation comparison
     * @return      an integer value that indicates if the left value is less than,
     *              the same as, or greater than the right value, respectively,
     *              within the context of a sorting algorithm; -1 if LHS is empty;
     *              -2 if a compared segment contains a non-numeric value
     */
    public static int compareVersions(String arg1, String arg2) {

        // Only arg1 is checked. arg2 must be non-null, and an empty arg2 gives -2 because its
        // single segment "" fails to parse.
        if (StringUtils.isEmpty(arg1)) {
            return -1;
        }

        String[] leftSegArr  = arg1.split("\\.");
        String[] rightSegArr = arg2.split("\\.");
        int leftIndex  = 0;
        int rightIndex = 0;

        // move to next level in strings (if any left)
        for(; leftIndex < leftSegArr.length || rightIndex < rightSegArr.length; leftIndex++, rightIndex++) {

            String lhs = "0";
            String rhs = "0";

            if (leftIndex < leftSegArr.length) {
                lhs = leftSegArr[leftIndex];
            }

            if (rightIndex < rightSegArr.length) {
                rhs = rightSegArr[rightIndex];
            }

            // Segments compare numerically, so "1.10" is newer than "1.9" and "01" equals "1".
            int i = compareSegment(lhs, rhs);

            // stop at the first segment that differs
            if (i != 0) {
                return i;
            }
        }

        return 0;
    }
}
