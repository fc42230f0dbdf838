/**
 * Reads the value of a key from the gateway server's answer, made of
 * &lt;key&gt;value&lt;/key&gt; pairs.
 */
public class getinfo {

    public String value(String key, String answer) {
        if (answer == null) {
            return null;
        }
        String open = "<" + key + ">";
        int start = answer.indexOf(open);
        if (start == -1) {
            return null;
        }
        start += open.length();
        // Only the first opening tag counts, and the closing tag is looked for after it; a missing
        // closing tag gives null.
        int end = answer.indexOf("</" + key + ">", start);
        if (end == -1) {
            return null;
        }
        // An empty pair such as <info></info> gives an empty string, not null.
        return answer.substring(start, end);
    }
}
