/**
 * Turns the precomposed Vietnamese letters of U+1EA0-U+1EF9 into a base letter
 * followed by a combining tone mark, the form that the MIDlet's own strings use.
 */
public class DecomposeUnicode {

    // Tone marks of a letter that carries all five: acute, grave, hook above, tilde, dot below.
    private static final String FIVE = "\u0301\u0300\u0309\u0303\u0323";

    // One entry for each capital/small pair of U+1EA0-U+1EF9, in the block's order.
    private static final String CAPITALS = "AA\u00c2\u00c2\u00c2\u00c2\u00c2\u0102\u0102\u0102\u0102\u0102"
            + "EEE\u00ca\u00ca\u00ca\u00ca\u00ca" + "II" + "OO\u00d4\u00d4\u00d4\u00d4\u00d4\u01a0\u01a0\u01a0\u01a0\u01a0"
            + "UU\u01af\u01af\u01af\u01af\u01af" + "YYYY";
    /**
     * SMALLS is indexed the same way as CAPITALS. Each of the three tables holds 45 characters,
     * one for each pair of the block's 90 code points.
     */
    private static final String SMALLS = "aa\u00e2\u00e2\u00e2\u00e2\u00e2\u0103\u0103\u0103\u0103\u0103"
            + "eee\u00ea\u00ea\u00ea\u00ea\u00ea" + "ii" + "oo\u00f4\u00f4\u00f4\u00f4\u00f4\u01a1\u01a1\u01a1\u01a1\u01a1"
            + "uu\u01b0\u01b0\u01b0\u01b0\u01b0" + "yyyy";
    /**
     * MARKS gives, at the same index, the tone mark that the letter carries on top of its base.
     */
    private static final String MARKS = "\u0323\u0309" + FIVE + FIVE
            + "\u0323\u0309\u0303" + FIVE + "\u0309\u0323" + "\u0323\u0309" + FIVE + FIVE
            + "\u0323\u0309" + FIVE + "\u0300\u0323\u0309\u0303";

    public String getUnicodeComposeString(String s) {
        // A null string gives an empty string, never null.
        if (s == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= '\u1ea0' && c <= '\u1ef9') {
                // Capitals sit at even code points and smalls at odd ones, so halving the offset
                // gives the index shared by both tables. For example, U+1EED gives offset 77 and k
                // = 38; it is odd, so SMALLS yields U+01B0 and MARKS yields U+0309.
                int k = (c - 0x1ea0) / 2;
                sb.append(((c & 1) == 0 ? CAPITALS : SMALLS).charAt(k)).append(MARKS.charAt(k));
            } else {
                // Everything outside the block, including precomposed letters such as U+00E3, is
                // copied unchanged.
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
