/*
 * Runs the main form request on a background thread. It first saves the last used account,
 * password and service to midlet.slast when they changed, then posts datagsms to the URL and
 * decodes the UTF-8 reply into midlet.str. From that reply it reads the captcha, cookies, quota
 * and info values through _get. If the captcha value is "true", the cookie is stored on midlet and
 * a FetcherCaptcha continues the flow on its own thread. Otherwise the collected info is shown on
 * ResultForm, and quota, time and cookie are saved to midlet.mPreferences. Results and errors go
 * to shared midlet fields, and screens change only while connectForm is shown.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordStoreException;

public class FetcherGSMS implements Runnable {

    private String url;
    private String info;
    /**
     * Holds the time text of the latest reply that carried a quota. It stays null if no reply
     * handled by this instance had one.
     */
    private String last;
    private String datagsms;
    private MagicSMS midlet;
    DecomposeUnicode _converter = new DecomposeUnicode();
    getinfo _get = new getinfo();
    /**
     * The captcha value from the reply as text. Only the exact string "true" triggers the captcha
     * step.
     */
    private String checkcaptcha;
    private String cookie;
    Date currentTime;
    String chuoi;

    /**
     * Appends ntv, ver and money from the midlet to the caller's form data, so datagsms holds the
     * complete request body. The caller's part is used as given, without further encoding.
     */
    public FetcherGSMS(String url, String datagsms, MagicSMS midlet) {
        this.url = url;
        this.midlet = midlet;
        this.datagsms = datagsms + "&ntv=" + midlet.ntv + "&ver=" + midlet.ver + "&money=" + midlet.money;
    }

    /**
     * Catches anything getcookie lets escape its own handlers, leaving midlet.Now at "er" rather
     * than ending the thread with an uncaught exception.
     */
    public void run() {
        try {
            getcookie();
        } catch (Exception e) {
            System.err.println("Error: " + e.toString());
            midlet.Now = "er";
        }
    }

    public void start() {
        Thread t = new Thread(this);
        try {
            t.start();
        } catch (Exception e) {
            System.err.println("Error: " + e.toString());
            midlet.Now = "er";
        }
    }

    /**
     * Works in two phases like FetcherCaptcha.getinfo. Sending the request comes first; a failure
     * there closes what was opened and returns. Reading and handling the reply comes second, and
     * its finally block always closes the stream and the connection.
     */
    private void getcookie() throws IOException {
        HttpConnection conn = null;
        InputStream is = null;
        OutputStream os = null;
        midlet.ConnectLabel.setText("Vui l\u00f2ng ch\u01a1\u0300...");
        midlet.display.setCurrent(midlet.connectForm);
        midlet.Now = "er";
        // Remember the last used account, password and service
        if (!midlet.lastacc.equals(midlet.magicSMSacc)) {
            midlet.lastacc = midlet.magicSMSacc;
            midlet.slast.put("lastacc", midlet.lastacc);
            try {
                midlet.slast.save();
            } catch (RecordStoreException rse) {
            }
        }
        if (!midlet.lastpass.equals(midlet.magicSMSpass)) {
            midlet.lastpass = midlet.magicSMSpass;
            midlet.slast.put("lastpass", midlet.lastpass);
            try {
                midlet.slast.save();
            } catch (RecordStoreException rse) {
            }
        }
        if (!midlet.lastservice.equals(midlet.service)) {
            midlet.lastservice = midlet.service;
            midlet.slast.put("lastservice", midlet.lastservice);
            try {
                midlet.slast.save();
            } catch (RecordStoreException rse) {
            }
        }
        try {
            conn = (HttpConnection) Connector.open(url);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("User-Agent",
                    "Profile/MIDP-1.0 Confirguration/CLDC-1.0");
            conn.setRequestProperty("Accept_Language", "en-US");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            os = conn.openOutputStream();
            if (midlet.connectForm.isShown()) {
                midlet.display.setCurrent(midlet.connectForm);
                midlet.Now = "er";
            }
            os.write(datagsms.getBytes());
            os.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            midlet.messageLabel.setText("L\u00f4\u0303i: MagicSMS kh\u00f4ng th\u00ea\u0309 k\u00ea\u0301t n\u00f4\u0301i \u0111\u00ea\u0301n server "
                    + midlet.server + "\n" + ex.toString() + ":" + ex.getMessage());
            if (midlet.connectForm.isShown()) {
                midlet.display.setCurrent(midlet.ResultForm);
                midlet.Now = "rs";
            }
            try {
                if (os != null) {
                    os.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (IOException e) {
            }
            return;
        }

        try {
            if (conn.getResponseCode() == HttpConnection.HTTP_OK) {
                midlet.Now = "er";
                is = conn.openInputStream();
                // A value of -1 means no Content-Length was sent, which the second branch handles.
                int length = (int) conn.getLength();

                if (length != -1) {
                    ByteArrayOutputStream dataStrm = new ByteArrayOutputStream();
                    byte[] buf = new byte[1024];
                    int off = 0;
                    int n;
                    // The loop stops at the declared length or at end of stream, whichever comes
                    // first, so a short body is decoded as received without an error. For example,
                    // a length of 1500 reads 1024 bytes and then 476.
                    while (off < length && (n = is.read(buf, 0, Math.min(buf.length, length - off))) != -1) {
                        dataStrm.write(buf, 0, n);
                        off += n;
                    }
                    // Decoding waits until all bytes are collected, so a multibyte UTF-8 character
                    // split across two reads still decodes correctly.
                    midlet.str = new String(dataStrm.toByteArray(), "UTF-8");
                    dataStrm.close();
                } else {
                    ByteArrayOutputStream bStrm = new ByteArrayOutputStream();
                    int ch;
                    while ((ch = is.read()) != -1) {
                        // If the user leaves the connect form mid-download, later bytes are no
                        // longer written, but the loop keeps reading until end of stream.
                        if (midlet.connectForm.isShown()) {
                            bStrm.write(ch);
                            midlet.Now = "er";
                        } else {
                            bStrm.close();
                        }

                    }
                    midlet.str = new String(bStrm.toByteArray(), "UTF-8");
                    bStrm.close();
                }
            } else {
                midlet.messageLabel.setText("Error: " + conn.getResponseCode() + "\nEx:"
                        + conn.getResponseMessage());
                if (midlet.connectForm.isShown()) {
                    midlet.display.setCurrent(midlet.ResultForm);
                    midlet.Now = "rs";
                }
                return;
            }
            // Each lookup runs over the whole decoded reply. The quota and info values are checked
            // for null before use.
            checkcaptcha = _get.value("captcha", midlet.str);
            cookie = _get.value("cookies", midlet.str);
            // When the reply carries a quota, the current time goes into last and the quota into
            // midlet.rm. Both are later shown and saved on the result path.
            if (_get.value("quota", midlet.str) != null) {
                currentTime = new Date();
                last = currentTime.toString();
                midlet.rm = _get.value("quota", midlet.str);
                info = "\nYou have " + _get.value("quota", midlet.str) + " free.";
            }
            if (_get.value("info", midlet.str) != null) {
                // Keeps the text already in info, such as the quota line, and appends the info
                // value after it. Both parts pass through _converter.getUnicodeComposeString
                // before display.
                info = _converter.getUnicodeComposeString(info) + "\nTh\u00f4ng tin: " + _converter.getUnicodeComposeString(_get.value("info", midlet.str));
            }
            // On "true", the cookie is stored before getcaptcha so the captcha request can send
            // it. This path does not update the result screen or the preferences.
            if ("true".equals(checkcaptcha)) {
                midlet.cookie = cookie;
                getcaptcha();
            } else {
                // Results are shown and saved only while the connect form is visible. Otherwise
                // the parsed values are left unused.
                if (midlet.connectForm.isShown()) {
                    midlet.messageLabel.setText(info);
                    midlet.display.setCurrent(midlet.ResultForm);
                    midlet.lastime = last;
                    midlet.statusLabel.setText(midlet.lastime);
                    midlet.remain.setText(midlet.rm);
                    midlet.vibrate(midlet.dr);
                    // A reply without cookies keeps the previous midlet.cookie, which is then
                    // saved as lastcookie.
                    if (cookie != null) {
                        midlet.cookie = cookie;
                    }
                    // rm, lastime and lastcookie are put together and saved in one call. A
                    // RecordStoreException from that save is ignored.
                    midlet.mPreferences.put("rm", midlet.rm);
                    midlet.mPreferences.put("lastime", midlet.lastime);
                    midlet.mPreferences.put("lastcookie", midlet.cookie);
                    try {
                        midlet.mPreferences.save();
                    } catch (RecordStoreException rse) {
                    }
                    midlet.Now = "rs";
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            midlet.messageLabel.setText("Kh\u00f4ng th\u00ea\u0309 k\u00ea\u0301t n\u00f4\u0301i \u0111\u00ea\u0301n server " + midlet.server + "\nL\u00fd do: Server kh\u00f4ng tra\u0309 l\u01a1\u0300i\n"
                    + ex.toString() + ":" + ex.getMessage());
            if (midlet.connectForm.isShown()) {
                midlet.display.setCurrent(midlet.ResultForm);
                midlet.Now = "rs";
            }
            return;
        } finally {
            try {
                if (is != null) {
                    is.close();
                    is = null;
                }
            } catch (IOException ex) {
            }

            try {
                if (conn != null) {
                    conn.close();
                    conn = null;
                }
            } catch (IOException ex) {
            }
        }
    }

    /**
     * Replaces datagsms with a captcha request for the current service and cookie, putting the
     * cookie text into the body as it is. FetcherCaptcha posts to midlet.server rather than this
     * instance's url. The connect form stays current until that thread changes the screen.
     */
    public void getcaptcha() {
        datagsms = "&com=captcha&service=" + midlet.service + "&cookies=" + midlet.cookie;
        FetcherCaptcha nfc = new FetcherCaptcha(midlet.server, datagsms, midlet);
        midlet.display.setCurrent(midlet.connectForm);
        nfc.start();
    }
}
