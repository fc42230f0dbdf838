/*
 * Encodes each UTF-8 byte of s. Letters, digits and - _ . * stay as they are, a space becomes +,
 * and every other byte becomes % followed by two uppercase hex digits, so U+00E0 becomes %C3%A0.
 * If UTF-8 is unsupported, the platform default encoding is used instead.
 */
import java.io.UnsupportedEncodingException;

/**
 * application/x-www-form-urlencoded encoding of the UTF-8 bytes of a string
 * (CLDC has no URLEncoder).
 */
public class urlencode {

    private static final String HEX = "0123456789ABCDEF";

    public String encode(String s) {
        byte[] bytes;
        try {
            bytes = s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            bytes = s.getBytes();
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Masking makes bytes above 0x7F positive; 0xC3 would otherwise be -61, and HEX.charAt
            // would throw.
            int b = bytes[i] & 0xff;
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')
                    || b == '-' || b == '_' || b == '.' || b == '*') {
                sb.append((char) b);
            } else if (b == ' ') {
                sb.append('+');
            } else {
                sb.append('%').append(HEX.charAt(b >> 4)).append(HEX.charAt(b & 0xf));
            }
        }
        return sb.toString();
    }
}
