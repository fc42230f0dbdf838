/*
 * Calls the four helper classes directly, outside the emulator, and checks their output against
 * fixed strings. The Vietnamese check walks the whole block U+1EA0 to U+1EF9 one character at a
 * time.
 */
import java.text.Normalizer;
import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The rules that the MIDlet's jobs rest on: splitting, URL encoding, reading answers, Vietnamese letters. */
public class HelpersTest {

    @Test
    public void splitKeepsTheEmptyPieces() {
        StringSpliter split = new StringSpliter();
        // A doubled or trailing separator yields an empty piece, and an empty string yields one
        // empty piece, never an empty array.
        assertArrayEquals(new String[] {"a", "", "b", ""}, split.split('/', "a//b/"));
        assertArrayEquals(new String[] {""}, split.split('/', ""));
    }

    @Test
    public void urlencodeEncodesUtf8AndFormCharacters() {
        // The space becomes +, the characters & = + / are escaped, and U+1EDF becomes its three
        // UTF-8 bytes E1 BB 9F.
        assertEquals("a.b-c_d*9+%26%3D%2B%2F%C3%A0%E1%BB%9F", new urlencode().encode("a.b-c_d*9 &=+/\u00e0\u1edf"));
    }

    @Test
    public void getinfoReadsAKeyOrNull() {
        getinfo get = new getinfo();
        String answer = "<captcha>true</captcha><cookies>abc</cookies><info></info>";
        assertEquals("abc", get.value("cookies", answer));
        assertEquals("", get.value("info", answer));
        assertNull(get.value("quota", answer));
        // An opening tag without its closing tag gives null, just like a missing key.
        assertNull(get.value("quota", "<quota>9"));
        assertNull(get.value("quota", null));
    }

    @Test
    public void decomposeGivesBaseLetterAndToneMark() {
        DecomposeUnicode decompose = new DecomposeUnicode();
        for (char c = '\u1ea0'; c <= '\u1ef9'; c++) {
            String s = decompose.getUnicodeComposeString(String.valueOf(c));
            // Each letter must give exactly two chars, a base and a tone mark; the hex code point
            // in the message names the failing letter.
            assertEquals(Integer.toHexString(c), 2, s.length());
            // Both sides are compared in NFD. A base such as U+00C2 still carries its own mark,
            // and NFD splits it too and puts the marks in canonical order.
            assertEquals(Integer.toHexString(c), nfd(String.valueOf(c)), nfd(s));
        }
        // Characters outside the block, such as U+0110 and U+00E3, and spaces pass through
        // unchanged.
        assertEquals("\u0110\u00e3 g\u01b0\u0309i t\u01a1\u0301i \u00ca\u0309", decompose.getUnicodeComposeString("\u0110\u00e3 g\u1eedi t\u1edbi \u1ec2"));
        assertEquals("", decompose.getUnicodeComposeString(null));
    }

    private static String nfd(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD);
    }
}
