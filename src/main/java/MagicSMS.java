/*
 * A J2ME MIDlet that sends text messages through an HTTP gateway. It keeps per-service account
 * lists, a recent-recipient history, a signature and display settings in several Preferences
 * record stores, and drives every screen from one commandAction method. The string field Now
 * records which screen is active, and commandAction uses it both to route Back and Save and to
 * interpret selections on implicit lists. The usual path runs from the main menu to a service
 * account list built by sv1 to sv8, then through useacc to the compose form built by inputsms.
 * sendCmd then builds a form-encoded query in data and getgsms hands it, with the server URL, to a
 * FetcherGSMS while the progress form is shown. Each service code "1" to "8" fixes the per-message
 * character limit held in max.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStoreException;

public class MagicSMS extends MIDlet implements CommandListener,ItemStateListener, Runnable {
    String ver ="20101001";
    /**
     * server is the base URL passed to getgsms, and data keeps the last request query so that a
     * captcha answer can be appended to it and sent again. recp holds the last recipient, and
     * lastime is shown on the compose form.
     */
    String server, data, str ,magicSMSacc, magicSMSpass, lastime, recp,ntv="1",defaultserver="http://server4.example/sms/";
	String isbb="1";
    /**
     * The ten most recent recipients, with slot 1 the newest, persisted as p1 to p10. "0" marks an
     * empty slot, and inputp hides it because it lists only entries longer than one character.
     */
    String recentNumber1, recentNumber2, recentNumber3, recentNumber4, recentNumber5,
            recentNumber6, recentNumber7,recentNumber8,recentNumber9,recentNumber10;
    /**
     * Now names the active screen ("Main", "sms", "p", "sv1" to "sv8", "add", "edit", "option",
     * "vc", "csv", "captcha", "er"), and commandAction reads it to decide what Back, Save and list
     * selections mean. cookie is appended to every request as the cookies parameter. service is
     * the provider code "1" to "8". sig "0" prefills the signature while "1" offers an insert
     * command instead, and dur selects the vibration length.
     */
    String cookie = null, lastcookie, scaptcha, dur,sig, sign,service,Now;
    /**
     * rm is the value shown beside the last account on the menu, and ms is the custom server URL.
     * c_s, wc, cm and pm are "1"/"0" flags for the server command, the live counter, the clear
     * command and the paid command. money is "0" for free and "1" for paid, and dmp and tmp are
     * scratch buffers used while account strings are rebuilt.
     */
    public String lastacc, lastpass,lastservice, rm, ms,c_s,money,wc,dmp,tmp,cm,pm;
    StringItem remain, wrm;
    /**
     * Account names and passwords for each service, paired by index. The sv methods replace these
     * arrays with the result of splitting the stored strings, so after a list has been shown their
     * length comes from the split, not from 100.
     */
    String[] vtAccs = new String[100];
    String[] vtPass = new String[100];
    String[] vnAccs = new String[100];
    String[] vnPass = new String[100];
    String[] mbAccs = new String[100];
    String[] mbPass = new String[100];
    String[] dlAccs = new String[100];
    String[] dlPass = new String[100];
    String[] lfAccs = new String[100];
    String[] lfPass = new String[100];
    String[] alAccs = new String[100];
    String[] alPass = new String[100];
    String[] svnAccs = new String[100];
    String[] svnPass = new String[100];
    String[] gqAccs = new String[100];
    String[] gqPass = new String[100];
    /**
     * max is the limit for the message field. dr is passed to vibrate, which overwrites it from
     * dur.
     */
    int dr,max;
    /**
     * Main-menu visibility flags ("1" means shown), stored in lv as v1 to v8 by the view-option
     * screen.
     */
    String showViettel,showVinaPhone,showMobiFone,showDailyInfo,showLoveForHT,showAloFun,showSmsVn,showGenQ;
    /**
     * Implicit lists of accounts, one per service, rebuilt by the matching sv method each time
     * they are shown.
     */
    List gqlist,vtlist,vnlist,mblist,dllist,allist,lflist,svnlist;
	/**
	 * Account and password strings per service. Each is a concatenation of entries, every entry
	 * followed by '/', e.g. "a1/a2/", stored in lac under the same key names.
	 */
	String vt ,vtp ,mb,mbp,vn,vnp,lf,lfp,dl,dlp,svn,svnp,al,alp,gq,gqp;
    urlencode _urlencode = new urlencode();
    Display display = null;
    List menu = null;
    /**
     * inputForm is reused for the compose, add, edit, signature, option, view-option and about
     * screens. Back from the error, captcha or number screens returns to whichever of these was
     * built last.
     */
    Form ResultForm = null, inputForm = null, connectForm = null, captchaform = null;
    private ChoiceGroup sigt = null, vc1, dk = null;
    private List usn = null;
    private ChoiceGroup svtd = null, vib = null, smsType=null;
    StringSpliter _split = new StringSpliter();
    /**
     * Five record stores: mPreferences holds recent numbers, signature, rm, lastime and the
     * cookie; luu holds settings and the server; lac holds account strings; lv holds menu
     * visibility; slast holds the last-used account.
     */
    Preferences mPreferences = null,luu = null, lac = null,lv= null,slast=null;
    Image im;
    public StringItem messageLabel, statusLabel, ConnectLabel;
    TextField captcha = null, mysv = null, input = null, acode = null;
    /**
     * commandAction compares these objects by identity. refresh creates new instances, so only
     * screens built after the latest refresh carry commands that still match.
     */
    Command checkCmd, pCmd, BackMenu, backCmd, sendCmd, stopCmd, saveCmd, exitCmd,aboutCmd,clearCmd,optCmd,signCmd,insertCmd,editCmd,vopt,AddCmd,savesign,delac,svch,paid;

    /**
     * Opens every record store and loads each setting, substituting a default when the key is
     * absent, then builds the commands and static screens. By default all optional commands and
     * all eight menu entries are visible, vibration is 500 ms, the signature is auto-filled, and
     * the last account is service "7" with the default name that sendCmd refuses to send from.
     */
    public MagicSMS() {
        try {
            mPreferences = new Preferences("preferences");
            luu=new Preferences("luu");
			lac=new Preferences("lac");
			lv=new Preferences("lv");
			slast=new Preferences("slast");
        } catch (RecordStoreException rse) {
        }
		
		cm = luu.get("cm"); if(cm==null) cm="1";
		pm = luu.get("pm"); if(pm==null) pm="1";
        c_s = luu.get("cs"); if(c_s==null) c_s="1";
		wc = luu.get("wc"); if(wc==null) wc = "1";
		dur=luu.get("dur"); if(dur==null) dur="1";
        sig=luu.get("sig"); if(sig==null) sig="0";
        server=luu.get("Server"); if(server==null) server=defaultserver;
        ms=luu.get("ms"); if(ms==null) ms="";
		
		lastime = mPreferences.get("lastime"); if(lastime==null) lastime = "N/A";
		sign =mPreferences.get("sign"); if(sign==null) sign="";
		
		lastacc =slast.get("lastacc"); if(lastacc==null) lastacc ="MagicSMS";
        lastpass =slast.get("lastpass"); if(lastpass==null) lastpass ="MagicSMS";
		lastservice =slast.get("lastservice"); if(lastservice==null) lastservice ="7";
		
		rm=mPreferences.get("rm");
        if(rm==null) rm="N/A";

   	    showViettel =lv.get("v1"); if(showViettel==null) showViettel ="1";
        showVinaPhone =lv.get("v2"); if(showVinaPhone==null) showVinaPhone ="1";
        showMobiFone =lv.get("v3"); if(showMobiFone==null) showMobiFone ="1";
        showDailyInfo =lv.get("v4"); if(showDailyInfo==null) showDailyInfo ="1";
        showLoveForHT =lv.get("v5"); if(showLoveForHT==null) showLoveForHT ="1";
        showAloFun =lv.get("v6"); if(showAloFun==null) showAloFun ="1";
        showSmsVn =lv.get("v7"); if(showSmsVn==null) showSmsVn ="1";
        showGenQ =lv.get("v8"); if(showGenQ==null) showGenQ ="1";
		
   	    vt =lac.get("vt"); if(vt==null) vt ="";
        vtp =lac.get("vtp"); if(vtp==null) vtp ="";
        vn =lac.get("vn"); if(vn==null) vn ="";
        vnp =lac.get("vnp"); if(vnp==null) vnp ="";
        mb =lac.get("mb"); if(mb==null) mb ="";
        mbp =lac.get("mbp"); if(mbp==null) mbp ="";
        dl =lac.get("dl"); if(dl==null) dl ="";
        dlp=lac.get("dlp"); if(dlp==null) dlp ="";
        lf =lac.get("lf"); if(lf==null) lf ="";
        lfp =lac.get("lfp"); if(lfp==null) lfp ="";
        al =lac.get("al"); if(al==null) al ="";
        alp =lac.get("alp"); if(alp==null) alp ="";
        svn =lac.get("svn"); if(svn==null) svn ="";
        svnp =lac.get("svnp"); if(svnp==null) svnp ="";
        gq =lac.get("gq"); if(gq==null) gq ="";
        gqp =lac.get("gqp"); if(gqp==null) gqp ="";
		
        recentNumber1 = mPreferences.get("p1"); if (recentNumber1 == null) recentNumber1 = "0";
        recentNumber2 = mPreferences.get("p2"); if (recentNumber2 == null) recentNumber2 = "0";
        recentNumber3 = mPreferences.get("p3"); if (recentNumber3 == null) recentNumber3 = "0";
        recentNumber4 = mPreferences.get("p4"); if (recentNumber4 == null) recentNumber4 = "0";
        recentNumber5 = mPreferences.get("p5"); if (recentNumber5 == null) recentNumber5 = "0";
        recentNumber6 = mPreferences.get("p6"); if (recentNumber6 == null) recentNumber6 = "0";
        recentNumber7 = mPreferences.get("p7"); if (recentNumber7 == null) recentNumber7 = "0";
        recentNumber8 = mPreferences.get("p8"); if (recentNumber8 == null) recentNumber8 = "0";
        recentNumber9 = mPreferences.get("p9"); if (recentNumber9 == null) recentNumber9 = "0";
        recentNumber10 = mPreferences.get("p10"); if (recentNumber10 == null) recentNumber10 = "0";
        lastcookie = mPreferences.get("lastcookie"); if (lastcookie == null) lastcookie = "";
        // The stored cookie is used for the first request; useacc resets it to empty whenever an
        // account is chosen from a list.
        cookie = lastcookie;

        // Builds the commands and static screens here; mainMenu rebuilds them again each time the
        // menu is shown.
        refresh();
    }

    /**
     * Only the first call builds the UI. When the MIDlet resumes after pauseApp, display is
     * already set and the current screen is kept.
     */
    public void startApp() throws MIDletStateChangeException {
        if (display == null) {
            display = Display.getDisplay(this);
            mainMenu();
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
    /**
     * The argument is ignored and replaced from dur: "1" gives 500 ms, "2" gives 1000 ms, anything
     * else 0, which per Display.vibrate turns vibration off.
     */
    public void vibrate(int dr) {
        if(dur.equals("1")) dr=500;
        else if(dur.equals("2")) dr=1000;     
       	else dr=0;
        display.vibrate(dr);// vibration in millisec	
    }

    /**
     * Recreates every Command, the main menu, the progress form and the result form from the
     * current fields. The first menu entry is always lastacc followed by rm in parentheses. Only
     * services whose flag is "1" follow it, so positions above 0 shift with the flags, and
     * commandAction therefore matches service entries by text rather than by index.
     */
    public void refresh() {
        BackMenu = new Command("Tr\u01a1\u0309 la\u0323i", Command.BACK, 7);
        backCmd = new Command("Tr\u01a1\u0309 la\u0323i", Command.BACK, 7);
        sendCmd = new Command("G\u01b0\u0309i", Command.OK, 0);
        checkCmd = new Command("Ki\u00ea\u0309m tra t\u00e0i khoa\u0309n", Command.OK, 1);
        pCmd = new Command("S\u00f4\u0301 \u0111\u00e3 d\u00f9ng", Command.OK, 2);
        insertCmd = new Command("Ch\u00e8n ch\u01b0\u0303 k\u00fd", Command.OK, 3);
		clearCmd = new Command("X\u00f3a n\u00f4\u0323i dung", Command.OK, 4);
        svch = new Command("Cho\u0323n server", Command.OK, 6);
        paid = new Command("Paid/Free", Command.OK, 5);
        stopCmd = new Command("D\u01b0\u0300ng", Command.BACK, 1);
        aboutCmd = new Command("Th\u00f4ng tin", Command.OK, 4);
        signCmd = new Command("Ch\u01b0\u0303 k\u00fd", Command.OK, 3);
		optCmd = new Command("T\u00f9y cho\u0323n", Command.OK, 2);
		vopt = new Command("T\u00f9y cho\u0323n kh\u00e1c", Command.OK, 2);
        exitCmd = new Command("Tho\u00e1t", Command.EXIT, 6);
        AddCmd = new Command("Th\u00eam", Command.OK, 2);
        editCmd = new Command("S\u01b0\u0309a", Command.OK, 3);
        delac =  new Command("X\u00f3a", Command.OK, 4);
        saveCmd = new Command("L\u01b0u", Command.OK, 0);
        savesign = new Command("L\u01b0u", Command.OK, 0);

        menu = new List("Magic SMS", Choice.IMPLICIT);
        menu.append(lastacc+"("+rm+")", null);
        if(showViettel.equals("1")) menu.append("Viettel", null);
        if(showVinaPhone.equals("1")) menu.append("VinaPhone", null);
		if(showMobiFone.equals("1")) menu.append("MobiFone", null);
        if(showDailyInfo.equals("1")) menu.append("DailyInfo", null);
        if(showLoveForHT.equals("1")) menu.append("LoveForHT", null);
        if(showAloFun.equals("1")) menu.append("AloFun", null);
        if(showSmsVn.equals("1")) menu.append("SMS.VN", null);
		if(showGenQ.equals("1")) menu.append("GenQ", null);
        menu.addCommand(optCmd);
        menu.addCommand(signCmd);
        menu.addCommand(aboutCmd);
        menu.addCommand(exitCmd);
        menu.setCommandListener(this);

        // Progress form shown by getgsms while a request is running; its stop command returns to
        // the compose form.
        connectForm = new Form("");
        connectForm.setTitle("\u00d0ang g\u01b0\u0309i y\u00eau c\u00e2\u0300u...");
        ConnectLabel = new StringItem(null, "");
        connectForm.append(ConnectLabel);
        connectForm.addCommand(stopCmd);
        connectForm.setCommandListener(this);

        ResultForm = new Form("");
        ResultForm.setTitle("K\u00ea\u0301t qua\u0309");
        messageLabel = new StringItem(null, null);
        ResultForm.append(messageLabel);
        ResultForm.addCommand(backCmd);
        ResultForm.addCommand(exitCmd);
        ResultForm.setCommandListener(this);

        if (ResultForm.isShown()) {
            Now = "rs";
        }
        if (connectForm.isShown()) {
            Now = "rs";
        }
    }

    /**
     * Main Menu
     */
    void mainMenu() {
        // refresh runs first so the menu shows the current lastacc, rm and visibility flags.
        // release then drops the previous compose widgets before the menu becomes current.
        refresh();
		release();
        display = Display.getDisplay(this);
        display.setCurrent(menu);
		Now="Main";
    }

	/**
	 * Blank user and password form. The caller sets Now to "add", so Save goes to saveNew and Back
	 * returns to the current service list.
	 */
	public void add() {
        inputForm = new Form("Add Account");
        input = new TextField("User:", "", 30, TextField.URL);
        acode = new TextField("Pass:", "", 30, TextField.PASSWORD);
        inputForm.addCommand(backCmd);
		inputForm.addCommand(saveCmd);
        inputForm.append(input);
        inputForm.append(acode);
        inputForm.setCommandListener(this);
        display.setCurrent(inputForm);
    }
	
	/**
	 * Acts only while the compose screen (Now "sms") or the server chooser (Now "csv") is active.
	 * On the compose screen, an edit to acode refreshes the counter label, e.g. "SMS(12/160):". A
	 * change of smsType recomputes max: 160 for paid, the per-service limit for free. setMaxSize
	 * truncates any text longer than the new limit.
	 */
	public final void itemStateChanged(Item item) {
		if(Now.equals("sms")){
			int wr=acode.size();
			if(item==acode){
				acode.setLabel("SMS("+wr+"/"+max+"):");
			}
			else if((item==smsType)){
				if(smsType.isSelected(0)){
					money="0";
					// Codes "5" and "6" subtract the account name length: with account "a123",
					// service "5" gives 160 - 4 = 156 and service "6" gives 125 - 4 = 121.
					if(service.equals("1")) max=100;
					else if(service.equals("2")) max=135;
					else if(service.equals("3")) max=130;
					else if(service.equals("4")) max=140;
					else if(service.equals("5")) max=160-magicSMSacc.length();
					else if(service.equals("6")) max=125-magicSMSacc.length();
					else if(service.equals("7")) max=160;
					else if(service.equals("8")) max=160;
					
					acode.setLabel("SMS("+wr+"/"+max+"):");
					acode.setMaxSize(max);
				}
				else {
					money="1";
					max=160;
					acode.setLabel("SMS("+wr+"/"+max+"):");
					acode.setMaxSize(max);
				}
			}
		}
		else if(Now.equals("csv")){
			// Choosing one of the five presets stores its text as Server. The sixth choice takes
			// the URL typed in mysv and also remembers it as ms. Unlike the option screen, every
			// change here is saved immediately rather than on a Save command.
			if(item==svtd||item==mysv){ 
				if(svtd.getSelectedIndex()<5){
					luu.put("Server",svtd.getString(svtd.getSelectedIndex()));
					server=svtd.getString(svtd.getSelectedIndex());
				}
				else if(svtd.isSelected(5)){
					server=mysv.getString();
					luu.put("Server",server);
					ms=server;
					luu.put("ms",ms);
				}
				
				try { 
					luu.save();
				} 
				catch (RecordStoreException rse) {
				} 
			}
		}
	}
	
	/**
	 * Restores the account, password and service of the last-used entry and derives max with the
	 * same table as itemStateChanged; the default service "7" gives 160.
	 */
	private void loadlast(){
        magicSMSacc = lastacc;
        magicSMSpass = lastpass;
        service=lastservice;			
		if(service.equals("1")) max=100;
		else if(service.equals("2")) max=135;
		else if(service.equals("3")) max=130;
		else if(service.equals("4")) max=140;
		else if(service.equals("5")) max=160-magicSMSacc.length();
		else if(service.equals("6")) max=125-magicSMSacc.length();
		else if(service.equals("7")) max=160;
		else if(service.equals("8")) max=160;
    }
	
	/**
	 * Appends the typed user and password, each followed by '/', to the strings of the current
	 * service, persists them to lac, and redraws the list through the matching sv method, which
	 * also sets Now back to that list. When either field is empty nothing is stored and the add
	 * form stays on screen.
	 */
	private void saveNew(){
		// The non-short-circuit | evaluates both sizes; the block runs only when both fields are
		// non-empty.
		if((input.size()==0|acode.size()==0)==false){
			if (service.equals("1")) {				
				vn=vn+input.getString()+"/";
				vnp=vnp+acode.getString()+"/";
				
				lac.put("vn",vn);
				lac.put("vnp",vnp);
				
				try { 
					lac.save();
				} 
				catch (RecordStoreException rse) {
				}
				sv1();
				
			} 
			
			else if (service.equals("2")) {				
				mb=mb+input.getString()+"/";
				mbp=mbp+acode.getString()+"/";

				lac.put("mb",mb);
				lac.put("mbp",mbp);
				
				try { 
					lac.save();
				} 
				catch (RecordStoreException rse) {
				}
				sv2();
				
			} 
						
			else if (service.equals("3")) {				
				dl=dl+input.getString()+"/";
				dlp=dlp+acode.getString()+"/";
				
				lac.put("dl",dl);
				lac.put("dlp",dlp);
				
				try { 
					lac.save();
				} 
				catch (RecordStoreException rse) {
				}
				sv3();
				
			} 
						
			else if (service.equals("4")) {				
				lf=lf+input.getString()+"/";
				lfp=lfp+acode.getString()+"/";
				
				lac.put("lf",lf);
				lac.put("lfp",lfp);
				
				try { 
					lac.save();
				} 
				catch (RecordStoreException rse) {
				}
				sv4();
				
			} 
						
			else if (service.equals("5")) {				
				al=al+input.getString()+"/";
				alp=alp+acode.getString()+"/";
				
				lac.put("al",al);
				lac.put("alp",alp);
				
				try { 
					lac.save();
				} 
				catch (RecordStoreException rse) {
				}
				sv5();
				
			} 
						
			else if (service.equals("6")) {				
				svn=svn+input.getString()+"/";
				svnp=svnp+acode.getString()+"/";
				
				lac.put("svn",svn);
				lac.put("svnp",svnp);
				
				try { 
					lac.save();
				} 
				catch (RecordStoreException rse) {
				}
				sv6();
				
			} 
						
			else if (service.equals("7")) {				
				vt=vt+input.getString()+"/";
				vtp=vtp+acode.getString()+"/";
				
				lac.put("vt",vt);
				lac.put("vtp",vtp);
				
				try { 
					lac.save();
				} 
				catch (RecordStoreException rse) {
				}
				sv7();
			} 
						
			else if (service.equals("8")) {				
				gq=gq+input.getString()+"/";
				gqp=gqp+acode.getString()+"/";
				
				lac.put("gq",gq);
				lac.put("gqp",gqp);
				
				try { 
					lac.save();
				} 
				catch (RecordStoreException rse) {
				}
				sv8();
			}
		}
	}
	
	/**
	 * Blanks the selected name in the array of the current service and rebuilds both strings from
	 * the non-blank names, keeping each password with its account's index. The result is saved and
	 * the list redrawn. Example: names a, b, c with b selected yield "a/c/" and the passwords of a
	 * and c joined the same way. delac is only attached to lists with entries, so a selection
	 * exists.
	 */
	private void deleteAccount() {		
		dmp="";
		tmp="";

		if (service.equals("1")) {				
			int sel=vnlist.getSelectedIndex();
			
			vnAccs[sel]="";
			// The loop stops at the list size, so the extra trailing element that the list dropped
			// after splitting is never copied back.
			for(int i=0;i<=vnlist.size()-1;i++){
				if(vnAccs[i].length()!=0){
					dmp=dmp+vnAccs[i]+'/';
					tmp=tmp+vnPass[i]+'/';
				}
			}

			vn=dmp;
			vnp=tmp;
			
			lac.put("vn",vn);
			lac.put("vnp",vnp);
			
			try { 
				lac.save();
			} 
			catch (RecordStoreException rse) {
			}
			
            sv1();
        } 
		
		else if (service.equals("2")) {				
			int sel=mblist.getSelectedIndex();
			
			mbAccs[sel]="";
			for(int i=0;i<=mblist.size()-1;i++){
				if(mbAccs[i].length()!=0){
					dmp=dmp+mbAccs[i]+'/';
					tmp=tmp+mbPass[i]+'/';
				}
			}

			mb=dmp;
			mbp=tmp;
			
			lac.put("mb",mb);
			lac.put("mbp",mbp);
			
			try { 
				lac.save();
			} 
			catch (RecordStoreException rse) {
			}
            sv2();
        } 
		
		else if (service.equals("3")) {				
			int sel=dllist.getSelectedIndex();
			
			dlAccs[sel]="";
			for(int i=0;i<=dllist.size()-1;i++){
				if(dlAccs[i].length()!=0){
					dmp=dmp+dlAccs[i]+'/';
					tmp=tmp+dlPass[i]+'/';
				}
			}

			dl=dmp;
			dlp=tmp;
			
			lac.put("dl",dl);
			lac.put("dlp",dlp);
			
			try { 
				lac.save();
			} 
			catch (RecordStoreException rse) {
			}
            sv3();
        } 
		
		else if (service.equals("4")) {				
			int sel=lflist.getSelectedIndex();
			
			lfAccs[sel]="";
			for(int i=0;i<=lflist.size()-1;i++){
				if(lfAccs[i].length()!=0){
					dmp=dmp+lfAccs[i]+'/';
					tmp=tmp+lfPass[i]+'/';
				}
			}

			lf=dmp;
			lfp=tmp;
			
			lac.put("lf",lf);
			lac.put("lfp",lfp);
			
			try { 
				lac.save();
			} 
			catch (RecordStoreException rse) {
			}
            sv4();
        } 
		
		else if (service.equals("5")) {				
			int sel=allist.getSelectedIndex();
			
			alAccs[sel]="";
			for(int i=0;i<=allist.size()-1;i++){
				if(alAccs[i].length()!=0){
					dmp=dmp+alAccs[i]+'/';
					tmp=tmp+alPass[i]+'/';
				}
			}

			al=dmp;
			alp=tmp;
			
			lac.put("al",al);
			lac.put("alp",alp);
			
			try { 
				lac.save();
			} 
			catch (RecordStoreException rse) {
			}
            sv5();
        } 
		
		else if (service.equals("6")) {				
			int sel=svnlist.getSelectedIndex();
			
			svnAccs[sel]="";
			for(int i=0;i<=svnlist.size()-1;i++){
				if(svnAccs[i].length()!=0){
					dmp=dmp+svnAccs[i]+'/';
					tmp=tmp+svnPass[i]+'/';
				}
			}

			svn=dmp;
			svnp=tmp;
			
			lac.put("svn",svn);
			lac.put("svnp",svnp);
			
			try { 
				lac.save();
			} 
			catch (RecordStoreException rse) {
			}
            sv6();
        } 
		
		else if (service.equals("7")) {				
			int sel=vtlist.getSelectedIndex();
			
			vtAccs[sel]="";
			for(int i=0;i<=vtlist.size()-1;i++){
				if(vtAccs[i].length()!=0){
					dmp=dmp+vtAccs[i]+'/';
					tmp=tmp+vtPass[i]+'/';
				}
			}

			vt=dmp;
			vtp=tmp;
			
			lac.put("vt",vt);
			lac.put("vtp",vtp);
			
			try { 
				lac.save();
			} 
			catch (RecordStoreException rse) {
			}
            sv7();
        } 
		
		else if (service.equals("8")) {				
			int sel=gqlist.getSelectedIndex();
			
			gqAccs[sel]="";
			for(int i=0;i<=gqlist.size()-1;i++){
				if(gqAccs[i].length()!=0){
					dmp=dmp+gqAccs[i]+'/';
					tmp=tmp+gqPass[i]+'/';
				}
			}

			gq=dmp;
			gqp=tmp;
			
			lac.put("gq",gq);
			lac.put("gqp",gqp);
			
			try { 
				lac.save();
			} 
			catch (RecordStoreException rse) {
			}
			
            sv8();
        }
    }
	
	/**
	 * Overwrites the selected account and password with the typed values and rebuilds both strings
	 * from every list position, so the order is kept and, unlike deleteAccount, no entry is
	 * skipped. An empty user or password leaves everything unchanged.
	 */
	private void saveEdit(){
		dmp="";
		tmp="";
		if((input.size()==0|acode.size()==0)==false){
			if (service.equals("1")) {				
				int sel=vnlist.getSelectedIndex();
				
				vnAccs[sel]=input.getString();
				vnPass[sel]=acode.getString();
				
				// Every entry, including the edited one, is written back with its '/' so the
				// string format stays the same as after saveNew.
				for(int i=0;i<=vnlist.size()-1;i++){
					dmp=dmp+vnAccs[i]+'/';
					tmp=tmp+vnPass[i]+'/';
				}

				vn=dmp;
				vnp=tmp;
				
				lac.put("vn",vn);
				lac.put("vnp",vnp);
				
				try { 
					lac.save();
				} 
				catch (RecordStoreException rse) {
				}
				sv1();
			} 
			
			else if (service.equals("2")) {				
				int sel=mblist.getSelectedIndex();
				
				mbAccs[sel]=input.getString();
				mbPass[sel]=acode.getString();
				
				for(int i=0;i<=mblist.size()-1;i++){
					dmp=dmp+mbAccs[i]+'/';
					tmp=tmp+mbPass[i]+'/';
				}

				mb=dmp;
				mbp=tmp;
				
				lac.put("mb",mb);
				lac.put("mbp",mbp);
				
				try { 
					lac.save();
				} 
				catch (RecordStoreException rse) {
				}
				sv2();
			} 
			
			else if (service.equals("3")) {				
				int sel=dllist.getSelectedIndex();
				
				dlAccs[sel]=input.getString();
				dlPass[sel]=acode.getString();
				
				for(int i=0;i<=dllist.size()-1;i++){
					dmp=dmp+dlAccs[i]+'/';
					tmp=tmp+dlPass[i]+'/';
				}

				dl=dmp;
				dlp=tmp;
				
				lac.put("dl",dl);
				lac.put("dlp",dlp);
				
				try { 
					lac.save();
				} 
				catch (RecordStoreException rse) {
				}
				sv3();
			} 
			
			else if (service.equals("4")) {				
				int sel=lflist.getSelectedIndex();
				
				lfAccs[sel]=input.getString();
				lfPass[sel]=acode.getString();
				
				for(int i=0;i<=lflist.size()-1;i++){
					dmp=dmp+lfAccs[i]+'/';
					tmp=tmp+lfPass[i]+'/';
				}

				lf=dmp;
				lfp=tmp;
				
				lac.put("lf",lf);
				lac.put("lfp",lfp);
				
				try { 
					lac.save();
				} 
				catch (RecordStoreException rse) {
				}
				sv4();
			} 
			
			else if (service.equals("5")) {				
				int sel=allist.getSelectedIndex();
				
				alAccs[sel]=input.getString();
				alPass[sel]=acode.getString();
				
				for(int i=0;i<=allist.size()-1;i++){
					dmp=dmp+alAccs[i]+'/';
					tmp=tmp+alPass[i]+'/';
				}

				al=dmp;
				alp=tmp;
				
				lac.put("al",al);
				lac.put("alp",alp);
				
				try { 
					lac.save();
				} 
				catch (RecordStoreException rse) {
				}
				sv5();
			} 
			
			else if (service.equals("6")) {				
				int sel=svnlist.getSelectedIndex();
				
				svnAccs[sel]=input.getString();
				svnPass[sel]=acode.getString();
				
				for(int i=0;i<=svnlist.size()-1;i++){
					dmp=dmp+svnAccs[i]+'/';
					tmp=tmp+svnPass[i]+'/';
				}

				svn=dmp;
				svnp=tmp;
				
				lac.put("svn",svn);
				lac.put("svnp",svnp);
				
				try { 
					lac.save();
				} 
				catch (RecordStoreException rse) {
				}
				sv6();
			} 
			
			else if (service.equals("7")) {				
				int sel=vtlist.getSelectedIndex();
				
				vtAccs[sel]=input.getString();
				vtPass[sel]=acode.getString();
				
				for(int i=0;i<=vtlist.size()-1;i++){
					dmp=dmp+vtAccs[i]+'/';
					tmp=tmp+vtPass[i]+'/';
				}

				vt=dmp;
				vtp=tmp;
				
				lac.put("vt",vt);
				lac.put("vtp",vtp);
				
				try { 
					lac.save();
				} 
				catch (RecordStoreException rse) {
				}
				sv7();
			} 
			
			else if (service.equals("8")) {				
				int sel=gqlist.getSelectedIndex();
				
				gqAccs[sel]=input.getString();
				gqPass[sel]=acode.getString();
				
				for(int i=0;i<=gqlist.size()-1;i++){
					dmp=dmp+gqAccs[i]+'/';
					tmp=tmp+gqPass[i]+'/';
				}

				gq=dmp;
				gqp=tmp;
				
				lac.put("gq",gq);
				lac.put("gqp",gqp);
				
				try { 
					lac.save();
				} 
				catch (RecordStoreException rse) {
				}
				sv8();
			}
		}
	}
	
    /**
     * Builds the compose form for magicSMSacc, using max as the field limit. The clear, insert,
     * server and paid commands appear according to cm, sig, c_s and pm. The item listener is
     * attached only when wc is "1"; without it the counter label stays at its initial "SMS(max):"
     * form.
     */
    public void inputsms() {   
        remain = new StringItem("Ba\u0323n c\u00f3:", rm);
        inputForm = new Form("");
        statusLabel = new StringItem("Th\u01a1\u0300i gian:", lastime);
        smsType = new ChoiceGroup("Loai tin:", ChoiceGroup.POPUP);
        smsType.append("Mi\u00ea\u0303n Ph\u00ed", null);
        smsType.append("Tra\u0309 ti\u00ea\u0300n", null);
		// money must already be set before this runs; the sv methods and the main-menu branch set
		// it to "0".
		if(money.equals("0")) smsType.setSelectedIndex(0,true);
		else smsType.setSelectedIndex(1,true);
        input = new TextField("Ng\u01b0\u01a1\u0300i nh\u00e2\u0323n:", "", 20, TextField.PHONENUMBER);
        // With sig "0" and a non-empty signature, the message starts prefilled with it; with sig
        // "1" the insert command is offered instead.
        if(sig.equals("0")&&sign.length()!=0)
            acode = new TextField("SMS("+max+"):", sign, max, TextField.ANY);
        else 
            acode = new TextField("SMS("+max+"):", "", max, TextField.ANY);
        inputForm.setTitle(magicSMSacc);

        inputForm.addCommand(sendCmd);
      	inputForm.addCommand(checkCmd);
      	inputForm.addCommand(pCmd);
		if(cm.equals("1")) inputForm.addCommand(clearCmd);
		if(sig.equals("1")&&sign.length()!=0) inputForm.addCommand(insertCmd);
		    if(c_s.equals("1")) inputForm.addCommand(svch);
		if(pm.equals("1")) inputForm.addCommand(paid);
        inputForm.addCommand(backCmd);
        inputForm.setCommandListener(this);
        inputForm.append(input);
        inputForm.append(acode);
        inputForm.append(remain);
        inputForm.append(statusLabel);
        inputForm.append(smsType);
        display.setCurrent(inputForm);
		if(wc.equals("1")) inputForm.setItemStateListener(this);
        Now = "sms";
    }

    /**
     * Lists the stored recent numbers newest first, skipping slots of length 0 or 1 such as the
     * default "0". Selecting one reaches commandAction with Now "p", which copies it into the
     * recipient field.
     */
    public void inputp() {
        usn = new List("List Numbers:", Choice.IMPLICIT);
        if (recentNumber1.length() > 1) usn.append(recentNumber1, null);
        if (recentNumber2.length() > 1) usn.append(recentNumber2, null);
        if (recentNumber3.length() > 1) usn.append(recentNumber3, null);
        if (recentNumber4.length() > 1) usn.append(recentNumber4, null);
        if (recentNumber5.length() > 1) usn.append(recentNumber5, null);
        if (recentNumber6.length() > 1) usn.append(recentNumber6, null);
        if (recentNumber7.length() > 1) usn.append(recentNumber7, null);
        if (recentNumber8.length() > 1) usn.append(recentNumber8, null);
        if (recentNumber9.length() > 1) usn.append(recentNumber9, null);
        if (recentNumber10.length() > 1) usn.append(recentNumber10, null);
        usn.addCommand(backCmd);
        usn.setCommandListener(this);
        display.setCurrent(usn);
		Now = "p";
    }

    /**
     * Moves number to the front of the ten-slot history. If it already sits in slot k, slots 0 to
     * k-1 shift down one and slot k is overwritten; otherwise every slot shifts and slot 9 is
     * dropped. Example: [A,B,C,D,...] with C gives [C,A,B,D,...], and with a new X gives
     * [X,A,B,C,...]. All slots are then copied back to the fields and to p1 to p10, and the store
     * is saved.
     */
    public void savep(String number) {
        String[] slots = {recentNumber1, recentNumber2, recentNumber3, recentNumber4, recentNumber5,
            recentNumber6, recentNumber7, recentNumber8, recentNumber9, recentNumber10};
        // A number already in front needs no shift; only slot 0 is rewritten with the same value.
        if (!number.equals(slots[0])) {
            if (number.equals(slots[1])) {
                slots[1] = slots[0];
            } else if (number.equals(slots[2])) {
                slots[2] = slots[1];
                slots[1] = slots[0];
            } else if (number.equals(slots[3])) {
                slots[3] = slots[2];
                slots[2] = slots[1];
                slots[1] = slots[0];
            } else if (number.equals(slots[4])) {
                slots[4] = slots[3];
                slots[3] = slots[2];
                slots[2] = slots[1];
                slots[1] = slots[0];
            } else if (number.equals(slots[5])) {
                slots[5] = slots[4];
                slots[4] = slots[3];
                slots[3] = slots[2];
                slots[2] = slots[1];
                slots[1] = slots[0];
            } else if (number.equals(slots[6])) {
                slots[6] = slots[5];
                slots[5] = slots[4];
                slots[4] = slots[3];
                slots[3] = slots[2];
                slots[2] = slots[1];
                slots[1] = slots[0];
            } else if (number.equals(slots[7])) {
                slots[7] = slots[6];
                slots[6] = slots[5];
                slots[5] = slots[4];
                slots[4] = slots[3];
                slots[3] = slots[2];
                slots[2] = slots[1];
                slots[1] = slots[0];
            } else if (number.equals(slots[8])) {
                slots[8] = slots[7];
                slots[7] = slots[6];
                slots[6] = slots[5];
                slots[5] = slots[4];
                slots[4] = slots[3];
                slots[3] = slots[2];
                slots[2] = slots[1];
                slots[1] = slots[0];
            } else {
                slots[9] = slots[8];
                slots[8] = slots[7];
                slots[7] = slots[6];
                slots[6] = slots[5];
                slots[5] = slots[4];
                slots[4] = slots[3];
                slots[3] = slots[2];
                slots[2] = slots[1];
                slots[1] = slots[0];
            }
        }
        slots[0] = number;

        mPreferences.put("p10", slots[9]);
        recentNumber10 = slots[9];
        mPreferences.put("p9", slots[8]);
        recentNumber9 = slots[8];
        mPreferences.put("p8", slots[7]);
        recentNumber8 = slots[7];
        mPreferences.put("p7", slots[6]);
        recentNumber7 = slots[6];

        mPreferences.put("p6", slots[5]);
        recentNumber6 = slots[5];

        mPreferences.put("p5", slots[4]);
        recentNumber5 = slots[4];

        mPreferences.put("p4", slots[3]);
        recentNumber4 = slots[3];

        mPreferences.put("p3", slots[2]);
        recentNumber3 = slots[2];

        mPreferences.put("p2", slots[1]);
        recentNumber2 = slots[1];

        mPreferences.put("p1", slots[0]);
        recentNumber1 = slots[0];

        try { 
			mPreferences.save();
		} 
		catch (RecordStoreException rse) {
		}
    }

 	/**
 	 * Drops references to the previous compose widgets, then builds a fresh compose screen.
 	 */
 	public void sms() {
		release();
        inputsms();
    }
	
	/**
	 * Runs when an entry of a service list is selected (Now "sv1" to "sv8"). It takes the account
	 * and password at the selected index from the matching arrays and opens the compose screen.
	 * cookie is cleared so the next request carries an empty cookies value.
	 */
	public void useacc(){
		
		cookie="";
		if (Now.equals("sv7")) {
			int i=vtlist.getSelectedIndex();
			magicSMSacc = vtAccs[i];
			magicSMSpass = vtPass[i];
						
			sms();
		}
		
		else if (Now.equals("sv1")) {
			int i=vnlist.getSelectedIndex();
			magicSMSacc = vnAccs[i];
			magicSMSpass = vnPass[i];
						
			sms();
		}
		
		else if (Now.equals("sv2")) {
			int i=mblist.getSelectedIndex();
			magicSMSacc = mbAccs[i];
			magicSMSpass = mbPass[i];
						
			sms();
		}
		
		else if (Now.equals("sv3")) {
			int i=dllist.getSelectedIndex();
			magicSMSacc = dlAccs[i];
			magicSMSpass = dlPass[i];
						
			sms();
		}
		
		else if (Now.equals("sv4")) {
			int sel=lflist.getSelectedIndex();
			magicSMSacc = lfAccs[sel];
			magicSMSpass = lfPass[sel];
						
			sms();
		}
		
		else if (Now.equals("sv5")) {
			int i=allist.getSelectedIndex();
			magicSMSacc = alAccs[i];
			magicSMSpass = alPass[i];
			// For this service and "sv6" the limit depends on the name length, so max is set here;
			// the other services keep the max set when their menu entry was chosen.
			max=160-alAccs[i].length();
						
			sms();
		}
		
		else if (Now.equals("sv6")) {
			int i=svnlist.getSelectedIndex();
			magicSMSacc = svnAccs[i];
			magicSMSpass = svnPass[i];
			max=125-svnAccs[i].length();
						
			sms();
		}
		
		else if (Now.equals("sv8")) {
			int i=gqlist.getSelectedIndex();
			magicSMSacc = gqAccs[i];
			magicSMSpass = gqPass[i];
						
			sms();
		}
    }
	/**
	 * Empties the message field. The clear command re-adds the signature afterwards when sig is
	 * "0".
	 */
	public void ct(){
		acode.delete(0,acode.size());
	}
	/**
	 * Appends the signature only when it fits strictly under max. With max 160 and a 20-character
	 * signature, a 139-character text accepts it (159 in total) but a 140-character text does not.
	 */
	public void insertsign(){
        if (acode.size()< (max-sign.length())){
            acode.insert(sign,acode.size());
		}
	}
 	/**
 	 * Signature editor that reuses inputForm and input. savesign stores the text under "sign" and
 	 * returns to the main menu, and Back here is BackMenu, so neither depends on Now.
 	 */
 	public void editsign() {
        inputForm = new Form("S\u01b0\u0309a ch\u01b0\u0303 k\u00fd");
        input = new TextField("Ch\u01b0\u0303 k\u00fd:", sign, 100, TextField.ANY);
        inputForm.addCommand(BackMenu);
        inputForm.addCommand(savesign);
        inputForm.append(input);
        inputForm.setCommandListener(this);
        display.setCurrent(inputForm);
    }
	/**
	 * Prefills user and password from the arrays at the current list selection of the active
	 * service. editCmd is only attached to lists with entries, so a selection exists. The
	 * 200-character limit is wider than the 30 used by add.
	 */
	public void edit() {
        inputForm = new Form("Edit accounts");
        input = new TextField("User:", "", 200, TextField.URL);
        acode = new TextField("Pass:", "", 200, TextField.PASSWORD);
		
		if (service.equals("1")) {
			int i=vnlist.getSelectedIndex();	
			input.setString(vnAccs[i]);
			acode.setString(vnPass[i]);					
		}
			
		else if (service.equals("2")) {
			int i=mblist.getSelectedIndex();
			input.setString(mbAccs[i]);
			acode.setString(mbPass[i]);					
		}
			
		else if (service.equals("3")) {
			int i=dllist.getSelectedIndex();	
			input.setString(dlAccs[i]);
			acode.setString(dlPass[i]);					
		}
			
		else if (service.equals("4")) {
			int sel=lflist.getSelectedIndex();   
			input.setString(lfAccs[sel]);
			acode.setString(lfPass[sel]);					
		}
			
		else if (service.equals("5")) {
			int i=allist.getSelectedIndex();
			input.setString(alAccs[i]);
			acode.setString(alPass[i]);					
		}
			
		else if (service.equals("6")) {
			int i=svnlist.getSelectedIndex();
			input.setString(svnAccs[i]);
			acode.setString(svnPass[i]);					
		}
			
		else if (service.equals("7")) {
			int i=vtlist.getSelectedIndex();
			input.setString(vtAccs[i]);
			acode.setString(vtPass[i]);					
		}
			
		else if (service.equals("8")) {
			int i=gqlist.getSelectedIndex();		
			input.setString(gqAccs[i]);
			acode.setString(gqPass[i]);					
		}
		
        inputForm.addCommand(backCmd);
        inputForm.addCommand(saveCmd);
        inputForm.append(input);
        inputForm.append(acode);
        inputForm.setCommandListener(this);
        display.setCurrent(inputForm);
    }
	
    /**
     * Splits the stored strings of service "1" into the account and password arrays and shows the
     * names as an implicit list. Edit and delete are only offered when entries remain. Sets money
     * to "0", service to "1" and Now to "sv1", so a later selection, Add, Edit or Back maps to
     * this service. sv2 to sv8 repeat these steps with their own strings and codes.
     */
    public void sv1(){
		vnAccs=_split.split('/',vn);
		vnPass=_split.split('/',vnp);
		
        vnlist= new List("VinaPhone", Choice.IMPLICIT,vnAccs, null);
		// Removes the last element produced by the split. saveNew, saveEdit and deleteAccount
		// always leave the stored string ending in '/', so this element is whatever follows the
		// final separator.
		vnlist.delete(vnlist.size()-1);
		
		vnlist.addCommand(AddCmd);
		if(vnlist.size()>0) {
			vnlist.addCommand(editCmd);
            vnlist.addCommand(delac);
        }
        vnlist.addCommand(BackMenu);		
		vnlist.setCommandListener(this);
		
		display.setCurrent(vnlist);
		money="0";
        service="1";
		Now="sv1";
	}
	
	/**
	 * Same steps as sv1 for the mb strings, service code "2".
	 */
	public void sv2(){
		mbAccs=_split.split('/',mb);
		mbPass=_split.split('/',mbp);
		
        mblist= new List("MobiFone", Choice.IMPLICIT,mbAccs, null);
		mblist.delete(mblist.size()-1);
		
		mblist.addCommand(AddCmd);
		if(mblist.size()>0) {
			mblist.addCommand(editCmd);
            mblist.addCommand(delac);
        }
		
        mblist.addCommand(BackMenu);
		mblist.setCommandListener(this);
		
		display.setCurrent(mblist);
		money="0";
        service="2";
		Now="sv2";
	}
	
	/**
	 * Same steps as sv1 for the dl strings, service code "3".
	 */
	public void sv3(){
		dlAccs=_split.split('/',dl);
		dlPass=_split.split('/',dlp);
		
        dllist= new List("DailyInfo", Choice.IMPLICIT,dlAccs, null);
		dllist.delete(dllist.size()-1);
		
		dllist.addCommand(AddCmd);
		if(dllist.size()>0) {
			dllist.addCommand(editCmd);
            dllist.addCommand(delac);
        }
		
        dllist.addCommand(BackMenu);
		dllist.setCommandListener(this);
		
		display.setCurrent(dllist);
		money="0";
        service="3";	
		Now="sv3";
	}
	
	/**
	 * Same steps as sv1 for the lf strings, service code "4".
	 */
	public void sv4(){
		lfAccs=_split.split('/',lf);
		lfPass=_split.split('/',lfp);
		
        lflist= new List("LoveForHT", Choice.IMPLICIT,lfAccs, null);
		lflist.delete(lflist.size()-1);
		
		lflist.addCommand(AddCmd);
		if(lflist.size()>0) {
        	lflist.addCommand(editCmd);
            lflist.addCommand(delac);
        }
		
       	lflist.addCommand(BackMenu);
		lflist.setCommandListener(this);
		
		display.setCurrent(lflist);
		money="0";
        service="4";		
		Now="sv4";
	}
	
	/**
	 * Same steps as sv1 for the al strings, service code "5"; useacc later derives max from the
	 * chosen name.
	 */
	public void sv5(){
		alAccs=_split.split('/',al);
		alPass=_split.split('/',alp);
		
        allist= new List("AloFun", Choice.IMPLICIT,alAccs, null);
		allist.delete(allist.size()-1);
		
		allist.addCommand(AddCmd);
		if(allist.size()>0) {
			allist.addCommand(editCmd);
            allist.addCommand(delac);
        }
		
        allist.addCommand(BackMenu);
		allist.setCommandListener(this);
		
		display.setCurrent(allist);
		money="0";
        service="5";
		Now="sv5";
	}
	
	/**
	 * Same steps as sv1 for the svn strings, service code "6"; useacc later derives max from the
	 * chosen name.
	 */
	public void sv6(){
		svnAccs=_split.split('/',svn);
		svnPass=_split.split('/',svnp);
		
        svnlist= new List("SMS.VN", Choice.IMPLICIT,svnAccs, null);
		svnlist.delete(svnlist.size()-1);
		
		svnlist.addCommand(AddCmd);
		if(svnlist.size()>0) {
			svnlist.addCommand(editCmd);
            svnlist.addCommand(delac);
        }
		
        svnlist.addCommand(BackMenu);
		svnlist.setCommandListener(this);
		
		display.setCurrent(svnlist);
		money="0";
        service="6";
		Now="sv6";	
	}
	
	/**
	 * Same steps as sv1 for the vt strings, service code "7".
	 */
	public void sv7(){
		vtAccs=_split.split('/',vt);
		vtPass=_split.split('/',vtp);
		
        vtlist= new List("Viettel", Choice.IMPLICIT,vtAccs, null);
		vtlist.delete(vtlist.size()-1);
		
		vtlist.addCommand(AddCmd);
		if(vtlist.size()>0) {
			vtlist.addCommand(editCmd);
            vtlist.addCommand(delac);
        }
		
        vtlist.addCommand(BackMenu);
		vtlist.setCommandListener(this);
		
		display.setCurrent(vtlist);
		money="0";
        service="7";	
		Now="sv7";
	}
	
	/**
	 * Same steps as sv1 for the gq strings, service code "8".
	 */
	public void sv8(){
		gqAccs=_split.split('/',gq);
		gqPass=_split.split('/',gqp);
		
        gqlist= new List("GenQ", Choice.IMPLICIT,gqAccs, null);
		gqlist.delete(gqlist.size()-1);
		
		gqlist.addCommand(AddCmd);
		if(gqlist.size()>0) {
			gqlist.addCommand(editCmd);
            gqlist.addCommand(delac);
        }
		
		gqlist.addCommand(BackMenu);
		gqlist.setCommandListener(this);
		
		display.setCurrent(gqlist);
		money="0";
        service="8";
		Now="sv8";
	}
	
	/**
	 * Vibrates, then shows the image held in im with a ten-character answer field. sendCmd with
	 * Now "captcha" appends the answer to the previous data and sends it again.
	 */
	public void inputcaptcha(){
        vibrate(dr);
        captchaform=new Form("Captcha");
        captcha = new TextField("Nh\u00e2\u0323p Captcha:", "", 10, TextField.ANY);
        captchaform.append(captcha);
        captchaform.append(new ImageItem(null, im, ImageItem.LAYOUT_CENTER, null));
		captchaform.addCommand(backCmd);
        captchaform.addCommand(sendCmd);
        captchaform.setCommandListener(this);
        display.setCurrent(captchaform);
       	Now = "captcha";
    }
	
	/**
	 * Checkbox screen for the main-menu entries, checked from the current show flags. Save with
	 * Now "vc" writes them to lv and rebuilds the menu, and Back returns to the option screen.
	 */
	public void vc(){
		inputForm = new Form("View Option");
        vc1 = new ChoiceGroup("Main Menu", ChoiceGroup.MULTIPLE);
        vc1.append("Viettel", null);
        vc1.append("VinaPhone", null);
        vc1.append("MobiFone", null);
        vc1.append("DailyInfo", null);
        vc1.append("LoveForHT", null);
        vc1.append("AloFun", null);
        vc1.append("SMS.VN", null);
        vc1.append("GenQ", null);
		
       	if(showViettel.equals("1")) vc1.setSelectedIndex(0,true);
		if(showVinaPhone.equals("1")) vc1.setSelectedIndex(1,true);
		if(showMobiFone.equals("1")) vc1.setSelectedIndex(2,true);
        if(showDailyInfo.equals("1")) vc1.setSelectedIndex(3,true);
        if(showLoveForHT.equals("1")) vc1.setSelectedIndex(4,true);
        if(showAloFun.equals("1")) vc1.setSelectedIndex(5,true);
        if(showSmsVn.equals("1")) vc1.setSelectedIndex(6,true);
		if(showGenQ.equals("1")) vc1.setSelectedIndex(7,true);

        inputForm.append(vc1);
		inputForm.addCommand(saveCmd);
        inputForm.addCommand(backCmd);
        inputForm.setCommandListener(this);
        display.setCurrent(inputForm);
		Now = "vc";
    }
	/**
	 * Server chooser reached from the compose screen. The exclusive group reflects the current
	 * server and falls back to the sixth choice when no preset matches. It has no Save command,
	 * because itemStateChanged stores each change as it happens. Back falls to the final branch of
	 * the backCmd handling and returns to inputForm.
	 */
	public void svc(){
          Form csv=new Form("Chose server");
          svtd = new ChoiceGroup("Server:", ChoiceGroup.EXCLUSIVE);
          svtd.append("http://server1.example/", null);
          svtd.append("http://server2.example/sms/", null);
          svtd.append("http://server3.example/", null);
		  svtd.append("http://server4.example/sms/", null);
		  svtd.append("http://server5.example/", null);
          svtd.append("Other:", null);
          mysv = new TextField("Other:", ms, 50, TextField.URL);
		  
          if(server.equals("http://server1.example/")) svtd.setSelectedIndex(0,true);
          else if(server.equals("http://server2.example/sms/")) svtd.setSelectedIndex(1,true);
          else if(server.equals("http://server3.example/")) svtd.setSelectedIndex(2,true);
          else if(server.equals("http://server4.example/sms/")) svtd.setSelectedIndex(3,true);
		  else if(server.equals("http://server5.example/")) svtd.setSelectedIndex(4,true);
          else svtd.setSelectedIndex(5,true);
		  Now="csv";
          csv.append(svtd);
          csv.append(mysv);
		  csv.addCommand(backCmd);
  		  csv.setCommandListener(this);
		  csv.setItemStateListener(this);
    	  display.setCurrent(csv);
	}
    /**
     * Settings form combining vibration, signature mode, four flags and the server choice, all
     * preselected from the current values. sigt is only added to the form when a signature exists,
     * but it is always created and preselected, so Save can read it either way.
     */
    public void option() {
        inputForm = new Form("T\u00f9y cho\u0323n");
        vib = new ChoiceGroup("Rung", ChoiceGroup.POPUP);
        sigt = new ChoiceGroup("Ch\u01b0\u0303 k\u00fd", ChoiceGroup.POPUP);
        dk = new ChoiceGroup("Advanced", ChoiceGroup.MULTIPLE);
		
        vib.append("T\u0103\u0301t", null);
        vib.append("500(ms)", null);
        vib.append("1000(ms)", null);
        sigt.append("B\u00e2\u0323t Ch\u01b0\u0303 k\u00fd", null);
        sigt.append("Ch\u00e8n Ch\u01b0\u0303 k\u00fd", null);
        dk.append("\u00d0\u00ea\u0301m k\u00fd t\u01b0\u0323", null);
        dk.append("Server menu", null);
        dk.append("Clear menu", null);
        dk.append("Paid menu", null);
		
        svtd = new ChoiceGroup("Server:", ChoiceGroup.EXCLUSIVE);
        svtd.append("http://server1.example/", null);
        svtd.append("http://server2.example/sms/", null);
        svtd.append("http://server3.example/", null);
		svtd.append("http://server4.example/sms/", null);
		svtd.append("http://server5.example/", null);
        svtd.append("Other:", null);
        mysv = new TextField("Other server:", ms, 100, TextField.URL);
		
        if(server.equals("http://server1.example/")) svtd.setSelectedIndex(0,true);
        else if(server.equals("http://server2.example/sms/")) svtd.setSelectedIndex(1,true);
        else if(server.equals("http://server3.example/")) svtd.setSelectedIndex(2,true);
        else if(server.equals("http://server4.example/sms/")) svtd.setSelectedIndex(3,true);
        else if(server.equals("http://server5.example/")) svtd.setSelectedIndex(4,true);
		else svtd.setSelectedIndex(5,true);
		
        // dur "0" maps to the first choice, "1" to 500 ms and anything else to 1000 ms; the save
        // code reverses this mapping.
        if(dur.equals("0")) vib.setSelectedIndex(0,true);
        else if(dur.equals("1")) vib.setSelectedIndex(1,true);
		else vib.setSelectedIndex(2,true);

        if(sig.equals("0")) sigt.setSelectedIndex(0,true);
        else sigt.setSelectedIndex(1,true);
        
        if(wc.equals("1")) dk.setSelectedIndex(0, true);
        if(c_s.equals("1")) dk.setSelectedIndex(1, true);
		if(cm.equals("1")) dk.setSelectedIndex(2, true);
		if(pm.equals("1")) dk.setSelectedIndex(3, true);
		
        inputForm.append(vib);
        if (sign.length()!=0) inputForm.append(sigt);
        inputForm.append(dk);
		inputForm.addCommand(saveCmd);
		inputForm.addCommand(vopt);		
        inputForm.addCommand(BackMenu);
        inputForm.setCommandListener(this);
        inputForm.append(svtd);
        inputForm.append(mysv);
        display.setCurrent(inputForm);
        Now = "option";
    }
	
    /**
     * Static information form; BackMenu returns to the main menu.
     */
    public void about(){
        inputForm = new Form("About");
        inputForm.append("Magic SMS 1.7.8"+"\nPhan mem gui tin nhan mien phi qua GPRS/3G. "+"\nNhom Tac Gia:");
        inputForm.append("\n+ MagicInfo: Developer A"+"\n- developer.a@mail.example");
        inputForm.append("\n+ MagicSMS: Developer B"+"\n- developer.b@mail.example");
        inputForm.append("\n+Code Server: Developer C - devc -developer.c@mail.example");
		inputForm.append("\n+Hostting: Developer D -devd -developer.d@mail.example");
		inputForm.append("\n+Loi cam on: helper1(code decaptchaViettel), helper2(hostting), helper3 va helper4(j2me code). . .");
        inputForm.append("\nChuc cac ban vui ve.");
        inputForm.addCommand(BackMenu);

        inputForm.setCommandListener(this);
        display.setCurrent(inputForm);
    }

    /**
     * Shows the progress form, then creates a FetcherGSMS with the URL, the query string and a
     * reference to this MIDlet, and calls start on it.
     */
    public void getgsms(String url, String datacookie) {
        FetcherGSMS nfg = new FetcherGSMS(url, datacookie, this);
        display.setCurrent(connectForm);
        nfg.start();
    }

    /**
     * Dispatches first on command identity. Selections on implicit lists arrive with a command
     * that matches none of the listed fields, so they fall through to the branches that test Now:
     * "p" picks a recent number, "sv1" to "sv8" picks an account, and "Main" opens a service. Any
     * new command must be tested before those Now branches, or a list selection on that screen
     * would be misread.
     */
    public void commandAction(Command cmd, Displayable disp) {
		if (cmd == exitCmd) {
			destroyApp(true);
    	} 
		
		else if (cmd == vopt) {
			vc();
        } 
		
		else if (cmd == BackMenu) {
			mainMenu();
        } 
					
		else if (cmd == aboutCmd) {
            about();
        } 
					
		else if (cmd == paid) {
			// Toggles smsType and money, then calls itemStateChanged directly, because
			// programmatic selection changes do not notify the listener. That call also updates
			// max and the label when Now is "sms".
			if(smsType.isSelected(0)){
				smsType.setSelectedIndex(1,true);
				money="1";
			}
			else {
				smsType.setSelectedIndex(0,true);
				money="0";
			}
			itemStateChanged(smsType);
        } 

	    else if (cmd == AddCmd) {
            add();
            Now = "add";
        } 
				
		else if (cmd == editCmd) {
            edit();
            Now = "edit";
        } 
		
		else if (cmd == optCmd) {
            option();
        } 
			
		else if (cmd == clearCmd) {
            ct();
			// In auto-signature mode the signature is put back after clearing, and the counter is
			// refreshed by calling the listener directly.
			if(sig.equals("0")&&sign.length()!=0)
				acode.insert(sign,acode.size());
			itemStateChanged(acode);
        } 
		
		else if (cmd == insertCmd) {
            insertsign();
			itemStateChanged(acode);
        } 
		
		else if (cmd == signCmd) {
            editsign();
        } 
		
		else if (cmd == svch) {
            svc();
        } 
		
		else if (cmd == delac) {
            deleteAccount();
        } 
		
		else if (cmd == backCmd) {
			// Back depends on Now. From "vc" it returns to options, and from add or edit to the
			// current service list. From the compose screen it goes to the main menu. From any
			// other screen (error, captcha, server chooser, number list) it shows inputForm and
			// treats it as the compose screen again.
			if (Now.equals("vc")) {
             	option();
			}
			else{
                if ((Now.equals("edit"))|(Now.equals("add"))){
                    if(service.equals("1")) sv1();
                    if(service.equals("2")) sv2();
                    if(service.equals("3")) sv3();
                    if(service.equals("4")) sv4();
                    if(service.equals("5")) sv5();
                    if(service.equals("6")) sv6();
                    if(service.equals("7")) sv7();
                    if(service.equals("8")) sv8();
				}
				else {
					if(Now.equals("sms")){
						mainMenu();
					} 
					else {
						display.setCurrent(inputForm);
						Now="sms";
					}
				}
			}
        } 
	    
		else if (cmd == stopCmd) {
            // Returns to inputForm and marks it as the compose screen.
            display.setCurrent(inputForm);
            Now = "sms";
        } 
		
		else if (cmd == sendCmd) {
			// Nothing is sent while magicSMSacc still holds the default name that the constructor
			// gives when no last account is stored.
			if (!magicSMSacc.equals("MagicSMS")) {
				if (Now.equals("captcha")) {
					scaptcha = captcha.getString();
					captcha.setString("");
					// The request goes out only when cookie is neither "null" nor "0"; otherwise
					// the press has no visible effect.
					if ((cookie.equals(null) | cookie.equals("null") | cookie.equals("0")) == false) {
						getgsms(server, data + "&captcha="+_urlencode.encode(scaptcha)+"&cookies="+cookie);
					}
				}
					
				else if( (input.size()>0&acode.size()>0)==true ){					
					// data is kept after the request so that a captcha answer can be appended to
					// the same query. The fields are, in order: service, username, password, phone
					// and content, each passed through urlencode.
					recp = input.getString();
					data="&com=send&service="+ _urlencode.encode(service) + "&username=" + _urlencode.encode(magicSMSacc)
						+ "&password=" + _urlencode.encode(magicSMSpass)
						+ "&phone=" + _urlencode.encode(recp)
						+ "&content=" + _urlencode.encode(acode.getString());
                
					if ((cookie.equals(null) | cookie.equals("null") | cookie.equals("0")) == false) {
						getgsms(server, data+"&cookies="+cookie);
					}

					// The recipient is added to the history whether or not a request was made.
					savep(recp);
				} 
						
				else{
					errorMessage("Unknow number Or SMS is null");
				}
			}
        } 
					
        else if (cmd == checkCmd) {
			// Balance check with only the service and credentials. It overwrites data, so a
			// captcha answer that follows is appended to this query.
			data="&com=check&service="+_urlencode.encode(service)
				+ "&username=" + _urlencode.encode(magicSMSacc)
				+ "&password=" + _urlencode.encode(magicSMSpass);

      		if ((cookie.equals(null) | cookie.equals("null") | cookie.equals("0")) == false) {
                getgsms(server, data+"&cookies="+cookie);
            }
        } 
		
		else if (cmd == saveCmd) {
            // Save means different things per screen: new account, edited account, settings or
            // menu visibility.
            if (Now.equals("add")) {
				saveNew();
            }
			else if (Now.equals("edit")) {
                saveEdit();
            }
			else if (Now.equals("option")) {	
				// Indexes 0 to 4 are the presets; index 5 means the URL typed in the text field.
				if(svtd.getSelectedIndex()<5){
					luu.put("Server",svtd.getString(svtd.getSelectedIndex()));
					server=svtd.getString(svtd.getSelectedIndex());
				}
				else if(svtd.isSelected(5)){
					server=mysv.getString();
					luu.put("Server",server);
				}
		        
				// dk positions are 0 counter, 1 server command, 2 clear command and 3 paid
				// command, matching how option preselects them.
				if(dk.isSelected(1)) c_s="1";
                else c_s="0";
                luu.put("cs",c_s);
			
				if(dk.isSelected(0)) wc="1";
                else wc="0";
                luu.put("wc",wc);
				
				if(dk.isSelected(2)) cm="1";
                else cm="0";
                luu.put("cm",cm);
				
				if(dk.isSelected(3)) pm="1";
                else pm="0";
                luu.put("pm",pm);
				
                if(vib.isSelected(0)) dur="0";
                else if(vib.isSelected(1)) dur="1";
				else dur="2";
                luu.put("dur",dur);
				
                if(sigt.isSelected(0)) sig="0";
                else sig="1";
                luu.put("sig",sig);
				
                // ms is overwritten with the text field's contents whichever server is selected.
                ms=mysv.getString();
                luu.put("ms",ms);
                
				try { 
					luu.save();
				} 
				catch (RecordStoreException rse) {
				}  
				
                // Returning through mainMenu rebuilds the menu and commands with the new settings.
                mainMenu();
            }
			else if (Now.equals("vc")) {
				// Positions 0 to 7 follow the append order in vc and map to v1 to v8.
				if(vc1.isSelected(0)) showViettel="1";
                else showViettel="0";
				lv.put("v1",showViettel);
								
				if(vc1.isSelected(1)) showVinaPhone="1";
                else showVinaPhone="0";
                lv.put("v2",showVinaPhone);
				
				if(vc1.isSelected(2)) showMobiFone="1";
                else showMobiFone="0";
				lv.put("v3",showMobiFone);
				
				if(vc1.isSelected(3)) showDailyInfo="1";
                else showDailyInfo="0";
                lv.put("v4",showDailyInfo);
				
				if(vc1.isSelected(4)) showLoveForHT="1";
                else showLoveForHT="0";
                lv.put("v5",showLoveForHT);
				
				if(vc1.isSelected(5)) showAloFun="1";
                else showAloFun="0";
                lv.put("v6",showAloFun);
				
				if(vc1.isSelected(6)) showSmsVn="1";
                else showSmsVn="0";
                lv.put("v7",showSmsVn);
				
				if(vc1.isSelected(7)) showGenQ="1";
                else showGenQ="0";
                lv.put("v8",showGenQ);
				
                try {
					lv.save(); 
				} 
				catch (RecordStoreException rse) {
				}
				  
				mainMenu();
			}
        } 
					
        else if (cmd == savesign) {
            // input here is the signature field from editsign, since savesign is only attached to
            // that form.
            mPreferences.put("sign", input.getString());
            sign = input.getString();
            try { 
				mPreferences.save();
			} 
			catch (RecordStoreException rse) {
			}  

            mainMenu();
        } 
					
		else if (cmd == pCmd) {
            inputp();
        } 
					
        else if (Now.equals("p")){
            // Copies the selected recent number into the recipient field of inputForm, which must
            // still be the compose form from inputsms.
            input.setString(usn.getString(usn.getSelectedIndex()));
            display.setCurrent(inputForm);
            Now = "sms";
        } 
					
        else if ( (Now.equals("sv7") |Now.equals("sv1") | Now.equals("sv2") |Now.equals("sv3") |Now.equals("sv4")|
				      Now.equals("sv5")|Now.equals("sv6")|Now.equals("sv8"))==true ){
        	useacc();
        } 
					
        else if(Now.equals("Main")){
            // Index 0 is the last-used account entry: loadlast restores it and the compose screen
            // opens directly as a free message. The other entries are matched by text, because
            // hidden services shift positions. Each sets max for its service, except the two whose
            // limit depends on the account name and is set in useacc.
            int i = menu.getSelectedIndex();
			
			if (menu.getSelectedIndex()==0) {
				loadlast();
				money="0";
				inputsms();
			}
						
            if (menu.getString(i).equals("Viettel")) {
				max=160;
            	sv7();
            }
			
			if (menu.getString(i).equals("VinaPhone")) {
				max=100;
			    sv1();	
            }
			
			if (menu.getString(i).equals("MobiFone")) {
			  	max=135;
				sv2();	
            }
			
			if (menu.getString(i).equals("DailyInfo")) {
			   	max=130;
				sv3();
            }
			
			if (menu.getString(i).equals("LoveForHT")) {
			  	max=140;
				sv4();	
            }
			
			if (menu.getString(i).equals("AloFun")) {
			  	sv5();	
            }
			
			if (menu.getString(i).equals("SMS.VN")) {
			 	sv6();		
            }
			
			if (menu.getString(i).equals("GenQ")) {
			 	max=160;
				sv8();
            }
        }
    }

    public void run() {
    }

    /**
     * Shows s on a new form and vibrates. Now "er" makes Back return to inputForm as the compose
     * screen.
     */
    public void errorMessage(String s) {
        Form alert_form = new Form("Error");
        StringItem error_text = new StringItem("", s);
        alert_form.append(error_text);
        alert_form.addCommand(backCmd);
        alert_form.setCommandListener(this);
		vibrate(dr);
        display.setCurrent(alert_form);
        Now = "er";
    }
			
	/**
	 * Drops references to the form and its widgets so the next screen builds fresh ones. Until
	 * inputsms recreates acode and smsType, Now must not be "sms", because itemStateChanged and
	 * several commands read them; mainMenu sets Now to "Main" right after this call.
	 */
	void release(){
	 	inputForm=null;
		usn=null;
		svtd=null;
		input=null;
        acode=null;
		captcha=null;
		smsType=null;
	}

}
