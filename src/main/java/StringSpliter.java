/*
 * Cuts s at each separator with indexOf and always adds the rest after the last one, so "a//b/"
 * gives a, "", b, "" and an empty string gives one empty piece.
 */
import java.util.Vector;

/**
 * Splits a string at a separator, keeping the empty piece after a trailing one.
 */
public class StringSpliter {

    public String[] split(char separator, String s) {
        Vector pieces = new Vector();
        int start = 0;
        int end;
        while ((end = s.indexOf(separator, start)) != -1) {
            pieces.addElement(s.substring(start, end));
            start = end + 1;
        }
        pieces.addElement(s.substring(start));
        String[] result = new String[pieces.size()];
        pieces.copyInto(result);
        return result;
    }
}
