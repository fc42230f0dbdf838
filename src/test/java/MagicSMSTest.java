/*
 * Drives the shared MIDlet through MidletDriver against the gateway server started for the test
 * run. Each test opens a service's account, adding it on first use, and acts on the SMS, options
 * or result screens. It then checks what was shown, what the gateway recorded in delivered, and
 * what a newly constructed MagicSMS reads back from storage. All tests share one MIDlet, one
 * record store and one gateway, so quotas, saved accounts and options carry over between tests.
 * The tests that change the signature, options, shown services or server set them back before they
 * end.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** One test for each job of the MIDlet, then the error paths that reach the result screen. */
public class MagicSMSTest extends MidletDriver {

    /**
     * The main menu's entries after its first one, which shows the last account used.
     */
    static final String SERVICES = "Viettel VinaPhone MobiFone DailyInfo LoveForHT AloFun SMS.VN GenQ";
    static final String INFO = "\nTh\u00f4ng tin: ";
    /**
     * The text that follows a successful send, with its letters written as base letter plus
     * combining mark, the way the result screen shows them.
     */
    static final String SENT_TO = INFO + "\u0110\u00e3 g\u01b0\u0309i t\u01a1\u0301i ";
    static final String SIGN_FORM = "S\u01b0\u0309a ch\u01b0\u0303 k\u00fd";

    /**
     * Joins the list entries from index from onward with single spaces, so one assertion can
     * compare them all.
     */
    static String entries(List list, int from) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < list.size(); i++) {
            sb.append(i > from ? " " : "").append(list.getString(i));
        }
        return sb.toString();
    }

    @Test
    public void startShowsLastAccountWithQuotaAndTheServices() throws Exception {
        openAccount("AloFun", "alouser", "alopass");
        press(midlet.checkCmd);
        shown(RESULT);
        // A second MagicSMS reads what the first one stored, so the first menu entry shows the
        // last account used, with the quota of 5 from the check.
        List menu = createdAgain().menu;
        assertEquals("alouser(5)", menu.getString(0));
        assertEquals(SERVICES, entries(menu, 1));
    }

    @Test
    public void accountsAreAddedEditedDeletedAndKept() throws Exception {
        pick("MobiFone");
        shown("MobiFone");
        // Two accounts are added so that editing one and deleting the other can be told apart.
        addAccount("MobiFone", "mobi1", "p1");
        List accounts = addAccount("MobiFone", "mobi2", "p2");
        select(accounts, "mobi1");
        press(midlet.editCmd);
        Form edit = shown("Edit accounts");
        // The edit form comes filled with the stored password of the selected account.
        assertEquals("p1", field(edit, "Pass:").getString());
        field(edit, "User:").setString("mobi1x");
        press(midlet.saveCmd);
        accounts = shown("MobiFone");
        // Editing renames the account in place: the old name is gone and the other account is
        // untouched.
        assertTrue(listed(accounts, "mobi1x") && listed(accounts, "mobi2") && !listed(accounts, "mobi1"));
        select(accounts, "mobi2");
        press(midlet.delac);
        accounts = shown("MobiFone");
        assertTrue(listed(accounts, "mobi1x") && !listed(accounts, "mobi2"));
        // A new instance must see the same lists, with users in mb and passwords in mbp, each
        // entry ended by a slash.
        MagicSMS again = createdAgain();
        assertHas(again.mb, "mobi1x/");
        assertHas(again.mbp, "p1/");
        assertFalse(again.mb.contains("mobi2"));
    }

    @Test
    public void freeSmsIsDeliveredAndRemembered() throws Exception {
        Form sms = openAccount("VinaPhone", "vinauser", "vinapass");
        // The ampersand and the Vietnamese letters must survive URL encoding and reach the gateway
        // unchanged. The delivered line starts with service code 1 for VinaPhone.
        Form result = send(sms, "0912345678", "Xin ch\u00e0o & h\u1eb9n g\u1eb7p", RESULT);
        assertTrue(gateway.delivered.contains("1 vinauser -> 0912345678: Xin ch\u00e0o & h\u1eb9n g\u1eb7p"));
        // A free send lowers the quota by one, to 4.
        assertEquals("\nYou have 4 free." + SENT_TO + "0912345678", text(result));
        press(midlet.backCmd);
        shown("vinauser");
        press(midlet.pCmd);
        // The number just sent to becomes the first entry of the recent numbers list.
        assertEquals("0912345678", ((List) shown("List Numbers:")).getString(0));
        toMainMenu();
        // The main menu's first entry now shows this account with its lowered quota.
        assertEquals("vinauser(4)", midlet.menu.getString(0));
    }

    @Test
    public void viettelSendPassesTheCaptcha() {
        Form sms = openAccount("Viettel", "viettel", "viettelpass");
        // A Viettel send first gets a captcha request, so the MIDlet shows the Captcha form. Item
        // 1 of that form holds the image fetched with the returned cookie.
        Form captcha = send(sms, "0987654321", "captcha ok", "Captcha");
        assertNotNull(((ImageItem) captcha.get(1)).getImage());
        // The gateway keeps each code under the cookie it handed out, and midlet.cookie is the
        // cookie the MIDlet stored, so this types the right code.
        field(captcha, "Nh\u00e2\u0323p Captcha:").setString(gateway.captchas.get(midlet.cookie));
        press(midlet.sendCmd);
        assertHas(text(shown(RESULT)), SENT_TO + "0987654321");
        // The message is delivered only after the code matches, under service code 7.
        assertTrue(gateway.delivered.contains("7 viettel -> 0987654321: captcha ok"));
    }

    @Test
    public void checkShowsQuotaAndInfo() {
        openAccount("DailyInfo", "dailyuser", "dailypass");
        press(midlet.checkCmd);
        // The gateway answers with precomposed letters, but the expected text has base letter plus
        // mark, so check results are decomposed before they are shown.
        assertEquals("\nYou have 5 free." + INFO + "T\u00e0i khoa\u0309n dailyuser c\u00f2n 5 tin mi\u00ea\u0303n ph\u00ed",
                text(shown(RESULT)));
        toMainMenu();
        // The gateway answers 404 to any path other than the root. The expected text shows the
        // status code and the standard reason phrase, not the response body.
        useServer(url + "missing/");
        try {
            openAccount("DailyInfo", "dailyuser", "dailypass");
            press(midlet.checkCmd);
            assertEquals("Error: 404\nEx:Not Found", text(shown(RESULT)));
        } finally {
            toMainMenu();
            useServer(url);
        }
    }

    @Test
    public void recentNumbersAreNewestFirstAndFillTheRecipient() {
        Form sms = openAccount("GenQ", "genquser", "genqpass");
        // 0901111111 is sent twice, first and last.
        for (String number : new String[] {"0901111111", "0902222222", "0901111111"}) {
            send(sms, number, "hi", RESULT);
            press(midlet.backCmd);
            shown("genquser");
        }
        press(midlet.pCmd);
        List numbers = shown("List Numbers:");
        // The newest number comes first, and a repeated number moves to the top instead of
        // appearing twice.
        assertEquals("0901111111 0902222222", numbers.getString(0) + " " + numbers.getString(1));
        assertFalse(entries(numbers, 1).contains("0901111111"));
        numbers.setSelectedIndex(1, true);
        // Selecting an entry fills the recipient field of the SMS form that the list returns to.
        press(List.SELECT_COMMAND);
        assertEquals("0902222222", field(shown("genquser"), "Ng\u01b0\u01a1\u0300i nh\u00e2\u0323n:").getString());
    }

    @Test
    public void signatureIsPutInOrInsertedAndKeptByClear() throws Exception {
        saveSignature("-- Nam");
        TextField content = smsField(openAccount("GenQ", "genquser", "genqpass"));
        // A saved signature fills the message field when the SMS form opens, and Clear resets the
        // field to the signature, not to empty.
        assertEquals("-- Nam", content.getString());
        content.setString("Hi -- Nam");
        press(midlet.clearCmd);
        assertEquals("-- Nam", content.getString());

        toMainMenu();
        press(midlet.optCmd);
        Form options = shown(OPTIONS);
        // Index 1 of this choice switches to inserting on demand: the form then offers insertCmd
        // and opens with an empty message.
        choose(options, "Ch\u01b0\u0303 k\u00fd", 1);
        press(midlet.saveCmd);
        shown("Magic SMS");
        Form sms = openAccount("GenQ", "genquser", "genqpass");
        assertTrue(offers(sms, midlet.insertCmd));
        content = smsField(sms);
        assertEquals("", content.getString());
        content.setString("Hi");
        press(midlet.insertCmd);
        // Insert appends the signature directly after the text, with no space added.
        assertEquals("Hi-- Nam", content.getString());
        toMainMenu();
        // Clearing the signature keeps later tests, which share the stored settings, from finding
        // it in the message field.
        saveSignature("");
    }

    /**
     * From the main menu, saves this signature and waits for the main menu again; an empty string
     * clears it.
     */
    private void saveSignature(String sign) {
        press(midlet.signCmd);
        field(shown(SIGN_FORM), "Ch\u01b0\u0303 k\u00fd:").setString(sign);
        press(midlet.savesign);
        shown("Magic SMS");
    }

    @Test
    public void optionsAreSavedAndTheSmsFormFollowsThem() throws Exception {
        setOptions(2, false);
        MagicSMS again = createdAgain();
        // The fields of a new instance show that the settings were stored: dur holds the vibration
        // index, and wc, c_s, cm and pm are 0 once the flags are cleared.
        assertEquals("2 0 0 0 0 " + url, again.dur + " " + again.wc + " " + again.c_s + " " + again.cm + " " + again.pm
                + " " + again.server);
        Form sms = openAccount("GenQ", "genquser", "genqpass");
        // With Advanced off, the form offers neither Clear, nor the server choice, nor paid
        // sending.
        assertFalse(offers(sms, midlet.clearCmd) || offers(sms, midlet.svch) || offers(sms, midlet.paid));
        smsField(sms).setString("abc");
        // In MIDP, setting text from code does not notify the ItemStateListener, so the change is
        // signalled by hand.
        smsField(sms).notifyStateChanged();
        // With Advanced off, the label shows only the limit and never a character count.
        assertEquals("SMS(160):", smsField(sms).getLabel());

        toMainMenu();
        // Turning Advanced back on restores the commands and the counting label that other tests
        // expect.
        setOptions(1, true);
        sms = openAccount("GenQ", "genquser", "genqpass");
        assertTrue(offers(sms, midlet.clearCmd) && offers(sms, midlet.svch) && offers(sms, midlet.paid));
    }

    /**
     * From the main menu, sets the vibration choice and all four Advanced flags, saves, and waits
     * for the main menu.
     */
    private void setOptions(int vibration, boolean advanced) {
        press(midlet.optCmd);
        Form options = shown(OPTIONS);
        choose(options, "Rung", vibration);
        ((ChoiceGroup) item(options, "Advanced")).setSelectedFlags(new boolean[] {advanced, advanced, advanced, advanced});
        press(midlet.saveCmd);
        shown("Magic SMS");
    }

    @Test
    public void viewOptionsChooseTheServicesOfTheMainMenu() {
        // The eight flags follow the order of SERVICES, so clearing flags 1 and 5 drops VinaPhone
        // and AloFun from the main menu.
        setServicesShown(new boolean[] {true, false, true, true, true, false, true, true});
        assertEquals("Viettel MobiFone DailyInfo LoveForHT SMS.VN GenQ", entries(midlet.menu, 1));
        // All eight services are shown again so that later tests find every one.
        setServicesShown(new boolean[] {true, true, true, true, true, true, true, true});
        assertEquals(SERVICES, entries(midlet.menu, 1));
    }

    private void setServicesShown(boolean[] shownServices) {
        press(midlet.optCmd);
        shown(OPTIONS);
        press(midlet.vopt);
        Form view = shown("View Option");
        ((ChoiceGroup) item(view, "Main Menu")).setSelectedFlags(shownServices);
        press(midlet.saveCmd);
        shown("Magic SMS");
    }

    @Test
    public void serverMenuChangesTheServerUsed() throws Exception {
        openAccount("GenQ", "genquser", "genqpass");
        press(midlet.svch);
        Form servers = shown("Chose server");
        ChoiceGroup server = (ChoiceGroup) item(servers, "Server:");
        server.setSelectedIndex(0, true);
        server.notifyStateChanged();
        // The chosen server takes effect on the state change alone, with no save, since a new
        // instance already reads it.
        assertEquals("http://server1.example/", createdAgain().server);
        TextField other = field(servers, "Other:");
        other.setString("");
        // Entry 5 is the one that uses the address typed in Other:.
        server.setSelectedIndex(5, true);
        server.notifyStateChanged();
        other.setString(url);
        other.notifyStateChanged();
        MagicSMS again = createdAgain();
        // The typed address is stored as both server and ms.
        assertEquals(url + " " + url, again.server + " " + again.ms);
        press(midlet.backCmd);
        shown("genquser");
        // A check that reaches the gateway shows that the server in use is the test's own.
        press(midlet.checkCmd);
        assertHas(text(shown(RESULT)), "You have");
    }

    @Test
    public void paidSendKeepsTheFreeQuotaAndLiftsTheLimit() {
        Form sms = openAccount("LoveForHT", "loveuser", "lovepass");
        // LoveForHT's free limit is 140 characters; paid sending raises it to 160 and shows the
        // count.
        assertEquals("SMS(140):", smsField(sms).getLabel());
        press(midlet.paid);
        assertEquals("SMS(0/160):", smsField(sms).getLabel());
        assertEquals(160, smsField(sms).getMaxSize());
        // A paid send leaves the free quota at 5, because the gateway counts down only when money
        // is not 1.
        assertEquals("\nYou have 5 free." + SENT_TO + "0911000111", text(send(sms, "0911000111", "paid", RESULT)));
        // Paid messages are delivered under service code 4.
        assertTrue(gateway.delivered.contains("4 loveuser -> 0911000111: paid"));
        press(midlet.backCmd);
        shown("loveuser");
        press(midlet.paid);
        // Pressing paid again returns to the free limit; the count of 4 is the length of "paid",
        // which is still in the field.
        assertEquals("SMS(4/140):", smsField(sms).getLabel());
        assertEquals(140, smsField(sms).getMaxSize());
    }

    @Test
    public void smsLabelCountsTheTypedCharacters() {
        TextField content = smsField(openAccount("GenQ", "genquser", "genqpass"));
        content.setString("Hello");
        content.notifyStateChanged();
        // After the state change, the label shows the count of typed characters and the limit, 5
        // of 160.
        assertEquals("SMS(5/160):", content.getLabel());
    }

    @Test
    public void lastAccountFromTheFirstMenuItemSends() {
        openAccount("SMS.VN", "smsvnuser", "smsvnpass");
        // The check makes SMS.VN the last account used, so it is shown first in the main menu.
        press(midlet.checkCmd);
        shown(RESULT);
        toMainMenu();
        assertEquals("smsvnuser(5)", midlet.menu.getString(0));
        midlet.menu.setSelectedIndex(0, true);
        press(List.SELECT_COMMAND);
        Form sms = shown("smsvnuser");
        // Selecting that entry opens the account's SMS form directly; SMS.VN's limit is 116.
        assertEquals("SMS(116):", smsField(sms).getLabel());
        assertHas(text(send(sms, "0933000333", "from last", RESULT)), SENT_TO + "0933000333");
        // Messages from this account are delivered under service code 6.
        assertTrue(gateway.delivered.contains("6 smsvnuser -> 0933000333: from last"));
    }

    @Test
    public void emptyNumberOrMessageShowsTheErrorAndBackReturnsToTheForm() {
        Form sms = openAccount("GenQ", "genquser", "genqpass");
        // An empty recipient or an empty message never reaches the gateway and shows the Error
        // screen instead.
        assertEquals("Unknow number Or SMS is null", text(send(sms, "", "no number", "Error")));
        press(midlet.backCmd);
        // Back returns to the very same form object, so what was typed is kept.
        assertTrue(shown("genquser") == sms);
        assertEquals("Unknow number Or SMS is null", text(send(sms, "0900000000", "", "Error")));
    }

    @Test
    public void wrongPasswordWrongCaptchaAndEmptyQuotaReachTheResultScreen() {
        Form sms = openAccount("MobiFone", "mobiuser", "wrong");
        // A wrong password yields only the info line, with no quota.
        assertEquals(INFO + "Sai t\u00ean \u0111\u0103ng nh\u00e2\u0323p ho\u0103\u0323c m\u00e2\u0323t kh\u00e2\u0309u: mobiuser",
                text(send(sms, "0900000001", "x", RESULT)));
        toMainMenu();
        sms = openAccount("VinaPhone", "emptyuser", "emptypass");
        // This account is expected to have no free messages left, so a free send is refused.
        assertHas(text(send(sms, "0900000002", "x", RESULT)), INFO + "\u0110\u00e3 h\u00ea\u0301t tin mi\u00ea\u0303n ph\u00ed");
        toMainMenu();
        sms = openAccount("Viettel", "viettel", "viettelpass");
        Form captcha = send(sms, "0900000003", "x", "Captcha");
        // The gateway's codes always lie between 1000 and 9999, so 0000 never matches.
        field(captcha, "Nh\u00e2\u0323p Captcha:").setString("0000");
        press(midlet.sendCmd);
        assertHas(text(shown(RESULT)), INFO + "Sai m\u00e3 captcha");
        // None of the refused sends, all to numbers starting with 09000000, may appear among the
        // delivered lines.
        for (String line : gateway.delivered) {
            assertFalse(line, line.contains("09000000"));
        }
    }

    @Test
    public void preferencesAreKeptAcrossANewPreferencesOnTheSameStore() throws Exception {
        Preferences prefs = new Preferences("test");
        prefs.put("a", "Vi\u1ec7t");
        prefs.put("b", "1");
        prefs.save();
        prefs.put("b", null);
        // The second save must delete the record of b, not leave it in the store.
        prefs.save();
        // A new Preferences on the same store name reads what the last save wrote.
        Preferences again = new Preferences("test");
        assertEquals("Vi\u1ec7t", again.get("a"));
        assertNull(again.get("b"));
    }
}
