/*
 * Opens About from the main menu, checks the version text in its first item and returns with Back.
 * It then presses Exit and polls until MicroEmulator no longer has a context for the MIDlet.
 */
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Runs in a JVM of its own (see the pom): Exit ends the MIDlet. */
public class AboutExitTest extends MidletDriver {

    @Test
    public void aboutShowsTheVersionAndExitEndsTheMidlet() {
        press(midlet.aboutCmd);
        assertHas(((StringItem) ((Form) shown("About")).get(0)).getText(), "Magic SMS 1.7.8");
        press(midlet.BackMenu);
        shown("Magic SMS");
        press(midlet.exitCmd);
        until(() -> MIDletBridge.getMIDletContext(midlet) == null);
    }
}
