/*
 * Fetches a captcha image on a background thread. It posts the form data to the URL, reads the
 * whole reply body into a byte array and decodes it into midlet.im, then calls
 * midlet.inputcaptcha() if the connect form is still on screen. Every failure path writes a
 * message to midlet.messageLabel, and only while connectForm is still shown does it switch to
 * ResultForm and set midlet.Now to "rs". midlet.Now is "er" while work is in progress. Callers use
 * start(), not run(), so the blocking network I/O stays off the UI thread.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

/**
 * Each instance carries one request. start() hands the instance to a new Thread.
 */
public class FetcherCaptcha implements Runnable {

    private String url;
    private String data;
    private MagicSMS midlet;
    DecomposeUnicode _converter = new DecomposeUnicode();

    /**
     * Only stores the arguments. No connection is opened until the thread runs.
     */
    public FetcherCaptcha(String url, String data, MagicSMS midlet) {
        this.url = url;
        this.midlet = midlet;
        this.data = data;
    }

    /**
     * Catches anything getinfo lets escape its own handlers, so the worker thread ends with
     * midlet.Now left at "er" instead of dying with an uncaught exception.
     */
    public void run() {
        try {
            getinfo();
        } catch (Exception e) {
            System.err.println("Error: " + e.toString());
            midlet.Now = "er";
        }
    }

    /**
     * Returns at once. The request and every screen update happen on the new thread.
     */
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
     * Works in two phases. The first try sends the request body; if that fails, it closes whatever
     * was opened and returns before any response is read. The second try reads the reply, and its
     * finally block always closes the stream and the connection.
     */
    private void getinfo() throws IOException {
        HttpConnection conn = null;
        DataInputStream is = null;
        OutputStream os = null;
        // The waiting screen is shown before any blocking network call, so the user sees progress
        // while the connection opens.
        midlet.ConnectLabel.setText("Vui l\u00f2ng ch\u01a1\u0300...");
        midlet.display.setCurrent(midlet.connectForm);
        midlet.Now = "er";
        try {
            conn = (HttpConnection) Connector.open(url);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Confirguration/CLDC-1.0");
            conn.setRequestProperty("Accept_Language", "en-US");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            os = conn.openOutputStream();
            midlet.Now = "er";
            os.write(data.getBytes());
            os.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            midlet.messageLabel.setText("L\u00f4\u0303i: MagicSMS kh\u00f4ng th\u00ea\u0309 k\u00ea\u0301t n\u00f4\u0301i \u0111\u00ea\u0301n server " + midlet.server + "\n" +
                    ex.toString() + ":" + ex.getMessage());

            // The screen change is guarded by isShown so that a user who has already left the
            // connect form is not pulled to the result screen. The message is still set either
            // way.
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
                is = conn.openDataInputStream();
                // getLength returns -1 when the server sends no Content-Length, and that case
                // takes the byte-by-byte branch below.
                int length = (int) conn.getLength();

                byte[] imageData;
                if (length != -1) {
                    ByteArrayOutputStream bStrm = new ByteArrayOutputStream();
                    byte[] buf = new byte[1024];
                    // Each read is capped by remaining, so the loop never reads past the declared
                    // length. For example, a 2500-byte reply is read in chunks of at most 1024,
                    // 1024 and 452 bytes, ending with remaining at 0.
                    int remaining = length;
                    while (remaining > 0) {
                        int n = is.read(buf, 0, Math.min(buf.length, remaining));
                        // If the stream ends before the declared length, this throws EOFException,
                        // which the IOException handler below reports with the server name.
                        if (n == -1) {
                            throw new EOFException();
                        }
                        bStrm.write(buf, 0, n);
                        remaining -= n;
                    }
                    imageData = bStrm.toByteArray();
                    bStrm.close();
                } else {
                    // Length unknown: read until end of stream
                    ByteArrayOutputStream bStrm = new ByteArrayOutputStream();
                    int ch;
                    while ((ch = is.read()) != -1) {
                        bStrm.write(ch);

                    }
                    imageData = bStrm.toByteArray();
                    bStrm.close();
                }
                try {
                    // createImage throws IllegalArgumentException when the bytes cannot be decoded
                    // as an image. That path reports the error and skips inputcaptcha.
                    midlet.im = Image.createImage(imageData, 0, imageData.length);
                } catch (IllegalArgumentException ex) {
                    midlet.messageLabel.setText("Error: " + ex.toString());
                    if (midlet.connectForm.isShown()) {
                        midlet.display.setCurrent(midlet.ResultForm);
                        midlet.Now = "rs";
                    }
                    return;
                }

            } else {
                midlet.messageLabel.setText("Error: " + conn.getResponseCode() + "\nEx:" + conn.getResponseMessage());
                if (midlet.connectForm.isShown()) {
                    midlet.display.setCurrent(midlet.ResultForm);
                    midlet.Now = "rs";
                }
                return;
            }
            // Reached only after midlet.im is set. The handover to inputcaptcha is skipped if the
            // user has left the connect form.
            if (midlet.connectForm.isShown()) {
                midlet.inputcaptcha();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            midlet.messageLabel.setText("Kh\u00f4ng th\u00ea\u0309 k\u00ea\u0301t n\u00f4\u0301i \u0111\u00ea\u0301n server " + midlet.server + "\nL\u00fd do: Server kh\u00f4ng tra\u0309 l\u01a1\u0300i\n" +
                    ex.toString() + ":" + ex.getMessage());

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
}
