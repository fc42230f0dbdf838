/*
 * Starts the gateway server on a free loopback port and launches MicroEmulator's Headless runner
 * on a thread of its own. It polls until MagicSMS is current and showing a screen, then sets the
 * MIDlet's server to the gateway. Tests then act through press, which calls commandAction
 * directly, and shown, which polls for a screen with the wanted title that is not the one current
 * at the last press or toMainMenu. The MIDlet, the gateway, the URL and that last screen are
 * static, shared by every test in a class.
 */
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.Supplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Runs MagicSMS in MicroEmulator, headless and in-process, pointed at the stand-in gateway
 * server through its own Options form, and drives it as a user would.
 */
public abstract class MidletDriver {

    /**
     * The titles of the result screen and the Options screen, written with combining marks as the
     * MIDlet shows them.
     */
    static final String RESULT = "K\u00ea\u0301t qua\u0309";
    static final String OPTIONS = "T\u00f9y cho\u0323n";

    static GatewayServer gateway;
    static String url;
    static MagicSMS midlet;
    /**
     * The screen that was current when the last command was pressed. shown refuses it, so a test
     * never mistakes the old screen for the one the command brings up.
     */
    private static Displayable before;

    @BeforeClass
    public static void startMidlet() throws Exception {
        gateway = new GatewayServer("stubs/accounts.txt");
        // Port 0 lets the system pick a free port, and the URL is built from the port actually
        // bound.
        url = "http://localhost:" + gateway.start(0).getAddress().getPort() + "/";
        // Headless.main runs on its own thread so this method can go on. The options ask for
        // record stores kept in memory and for MagicSMS to be loaded by the system class loader
        // from the test class path.
        new Thread(() -> Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "MagicSMS"})).start();
        // Polls until the emulator reports a MagicSMS as the current MIDlet.
        midlet = until(() -> MIDletBridge.getCurrentMIDlet() instanceof MagicSMS ? (MagicSMS) MIDletBridge.getCurrentMIDlet() : null);
        // Waits for the MIDlet's first screen, since commands need a display to act on.
        until(() -> midlet.display != null ? midlet.display.getCurrent() : null);
        useServer(url);
    }

    /** From the main menu: Options, server "Other:" with this address, saved. */
    static void useServer(String address) {
        press(midlet.optCmd);
        Form options = shown(OPTIONS);
        // Entry 5 of Server: is the one that uses the address typed in Other server:.
        choose(options, "Server:", 5);
        field(options, "Other server:").setString(address);
        press(midlet.saveCmd);
        shown("Magic SMS");
    }

    @Before
    public void toMainMenu() {
        // Recording the current screen first makes shown wait for the main menu that mainMenu puts
        // up.
        before = midlet.display.getCurrent();
        midlet.mainMenu();
        shown("Magic SMS");
    }

    static <T> T until(Supplier<T> probe) {
        // 200 polls of 50 ms each give the 10 s named in the failure message.
        for (int i = 0; i < 200; i++) {
            T value = probe.get();
            // A probe may return an object, null or a Boolean; null and FALSE both mean not yet.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // fail throws, so the return below is never reached.
        fail("the MIDlet did not get there in 10 s; it shows " + title(midlet.display.getCurrent()));
        return null;
    }

    static String title(Displayable d) {
        return d == null ? null : d.getTitle();
    }

    /** Waits until a new screen with this title is shown, and returns it. */
    @SuppressWarnings("unchecked")
    static <T extends Displayable> T shown(String title) {
        // The cast is unchecked, so a wrong expected type fails with ClassCastException at the
        // caller.
        return (T) until(() -> {
            Displayable d = midlet.display.getCurrent();
            return d != before && title.equals(title(d)) ? d : null;
        });
    }

    static void press(Command command) {
        before = midlet.display.getCurrent();
        // Calls commandAction on the test thread rather than through the emulator. It therefore
        // works even for a command the screen does not offer, which is why offers checks that
        // separately.
        midlet.commandAction(command, before);
    }

    static void select(List list, String entry) {
        // Searching from the end selects the last entry with that name.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.getString(i).equals(entry)) {
                list.setSelectedIndex(i, true);
                return;
            }
        }
        fail(entry + " is not in " + list.getTitle());
    }

    static void pick(String entry) {
        // The current screen must be a List.
        select((List) midlet.display.getCurrent(), entry);
        press(List.SELECT_COMMAND);
    }

    static boolean listed(List list, String entry) {
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(entry)) {
                return true;
            }
        }
        return false;
    }

    static Item item(Form form, String label) {
        for (int i = 0; i < form.size(); i++) {
            // Labels must match exactly, including any trailing colon.
            if (label.equals(form.get(i).getLabel())) {
                return form.get(i);
            }
        }
        throw new AssertionError("no " + label + " on " + form.getTitle());
    }

    static TextField field(Form form, String label) {
        return (TextField) item(form, label);
    }

    static void choose(Form form, String label, int index) {
        ((javax.microedition.lcdui.ChoiceGroup) item(form, label)).setSelectedIndex(index, true);
    }

    static String text(Form form) {
        // Result and error screens hold their message in the StringItem at index 0.
        return ((StringItem) form.get(0)).getText();
    }

    static boolean offers(Displayable d, Command command) throws Exception {
        // MIDP gives no public way to list a screen's commands, so this calls the emulator's
        // non-public getCommands through reflection and expects a Vector.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        return ((Vector<?>) commands.invoke(d)).contains(command);
    }

    /** From the main menu: the service's account list, the account added if it isn't there, then its SMS form. */
    static Form openAccount(String service, String user, String pass) {
        // Must start on the main menu, where the service is an entry.
        pick(service);
        List accounts = shown(service);
        if (!listed(accounts, user)) {
            addAccount(service, user, pass);
        }
        pick(user);
        return shown(user);
    }

    /** On a service's account list: adds an account and returns the list shown again. */
    static List addAccount(String service, String user, String pass) {
        press(midlet.AddCmd);
        Form add = shown("Add Account");
        field(add, "User:").setString(user);
        field(add, "Pass:").setString(pass);
        press(midlet.saveCmd);
        return shown(service);
    }

    /** On the SMS form: types the recipient and the message, sends, and returns the next screen with that title. */
    static Form send(Form sms, String phone, String content, String next) {
        field(sms, "Ng\u01b0\u01a1\u0300i nh\u00e2\u0323n:").setString(phone);
        smsField(sms).setString(content);
        press(midlet.sendCmd);
        return shown(next);
    }

    static TextField smsField(Form sms) {
        // The message field is found by position, as item 1, because its label changes with the
        // count.
        return (TextField) sms.get(1);
    }

    static MagicSMS createdAgain() throws Exception {
        MagicSMS[] again = new MagicSMS[1];
        // A second MagicSMS is built on a thread of its own and joined; the tests read its fields
        // to see what the first one stored.
        Thread t = new Thread(() -> again[0] = new MagicSMS());
        t.start();
        t.join();
        assertNotNull(again[0]);
        return again[0];
    }

    static void assertHas(String text, String part) {
        // A null text fails the assertion with a message instead of throwing NullPointerException.
        assertTrue("'" + part + "' not in '" + text + "'", text != null && text.contains(part));
    }
}
