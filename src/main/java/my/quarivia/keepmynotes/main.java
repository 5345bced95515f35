/*
 * Runs the main note-list screen and connects Android lifecycle callbacks to the B4A runtime.
 * processBA carries process-wide events, and activityBA is built only after the first layout pass.
 * On creation it opens or creates a local SQLite database, reads the stored profile and fills a
 * ListView with the notes. A long click on the floating button starts a sync chain of resumable
 * subs: DownloadTemp deletes the server-listed ids locally and then calls UploadTemp. On success
 * UploadTemp calls UploadNotes, which in turn calls DownloadNotes. All of these share the static
 * credentials, flags and database, and they reach views through mostCurrent, which is null while
 * no instance is in the foreground.
 */
package my.quarivia.keepmynotes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.Msgbox;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.constants.Colors;
import anywheresoftware.b4a.keywords.constants.DialogResponse;
import anywheresoftware.b4a.keywords.constants.KeyCodes;
import anywheresoftware.b4a.object.XmlLayoutBuilder;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.IntentWrapper;
import anywheresoftware.b4a.objects.ListViewWrapper;
import anywheresoftware.b4a.objects.PanelWrapper;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.ViewWrapper;
import anywheresoftware.b4a.objects.collections.JSONParser;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4a.sql.SQL;

import b4a.util.BClipboard;

import de.amberhome.objects.appcompat.ACToolbarLightWrapper;
import de.amberhome.objects.appcompat.AppCompatBase;
import de.amberhome.objects.floatingactionbutton.FloatingActionButtonWrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class main extends AppCompatActivity implements B4AActivity{
	/**
	 * The instance in the foreground. onCreate and onResume set it, and onPause clears it unless
	 * dontPause is set. Static handlers reach views through it, so they must run only while an
	 * instance is current.
	 */
	public static main mostCurrent;
	/**
	 * Reset to false on every onCreate and set once WaitForLayout sees a measured width. Posts
	 * that are still queued after that become no-ops.
	 */
	static boolean afterFirstLayout;
	/**
	 * True until the first activity_create of this process has been raised. It is passed as the
	 * FirstTime argument, and afterFirstLayout then clears it for later instances.
	 */
	static boolean isFirst = true;
    /**
     * Guards initializeProcessGlobals so each module's _process_globals runs once per process, not
     * once per activity instance.
     */
    private static boolean processGlobalsRun = false;
    /**
     * Key material cached for _xordecode. Slots 0 to 2 are filled on the first call, and slot 3 is
     * rewritten from the salt on every call.
     */
    private static byte[][] keyParts;
	BALayout layout;
	/**
	 * Process-wide runtime, created by the first onCreate and reused by later instances. Every
	 * event, hook and sub lookup in this class goes through it.
	 */
	public static BA processBA;
	/**
	 * Per-instance runtime. It stays null until afterFirstLayout runs, and onResume relies on that
	 * null to skip its resume message while creation is still pending.
	 */
	BA activityBA;
	ActivityWrapper _activity;
    ArrayList<B4AMenuItem> menuItems;
    /**
     * Tri-state cache: null means the lookup has not happened yet. The first key event calls
     * subExists once and stores the answer for later presses.
     */
    private Boolean onKeySubExist = null;
    private Boolean onKeyUpSubExist = null;
	public static final boolean includeTitle = true;
    /**
     * Weak reference to an instance that paused without finishing. The next onCreate finishes it,
     * so only one instance stays alive.
     */
    public static WeakReference<Activity> previousOne;
    /**
     * When true, onPause still raises activity_pause but keeps mostCurrent and leaves the runtime
     * unpaused.
     */
    public static boolean dontPause;
    public static final boolean fullScreen = false;

		@Override
		public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mostCurrent = this;
        // The first creation in the process builds processBA, loads its subs and sets the device
        // scale. Later creations reuse it and instead finish any stale earlier instance.
        if (processBA == null) {
		    processBA = new BA(this.getApplicationContext(), null, null, "my.quarivia.keepmynotes", "my.quarivia.keepmynotes.main");
            processBA.loadHtSubs(this.getClass());
            float deviceScale = getApplicationContext().getResources().getDisplayMetrics().density;
            BALayout.setDeviceScale(deviceScale);
        }
        else if (previousOne != null) {
			Activity p = previousOne.get();
			if (p != null && p != this) {
                BA.LogInfo("Killing previous instance (main).");
				p.finish();
			}
		}
        // The runtime stays marked paused until afterFirstLayout resumes it, so no event reaches
        // an instance whose views do not exist yet.
        processBA.setActivityPaused(true);
        processBA.runHook("oncreate", this, null);
        // Drops the shared reference to the previous instance's activityBA until afterFirstLayout
        // installs the new one.
        processBA.sharedProcessBA.activityBA = null;
		layout = new BALayout(this);
		setContentView(layout);
		afterFirstLayout = false;
        WaitForLayout wl = new WaitForLayout();
        // Layout size is not known yet, so WaitForLayout polls for it. The first poll is posted
        // here only when startFromActivity returns true.
        if (ServiceHelper.StarterHelper.startFromActivity(this, processBA, wl, true))
		    BA.handler.postDelayed(wl, 5L);

	}
	/**
	 * Polls every 5 ms until the root layout has a non-zero width. It then pins the layout params
	 * to the measured pixels and calls afterFirstLayout exactly once.
	 */
	static class WaitForLayout implements Runnable {
		@Override
		public void run() {
			if (afterFirstLayout)
				return;
			// A poll that arrives after the instance paused, when mostCurrent is null, stops
			// without rescheduling.
			if (mostCurrent == null)
				return;
            
			if (mostCurrent.layout.getWidth() == 0) {
				BA.handler.postDelayed(this, 5L);
				return;
			}
			// Fixes the root size to the measured pixels, so layouts loaded in activity_create
			// size against stable numbers.
			mostCurrent.layout.getLayoutParams().height = mostCurrent.layout.getHeight();
			mostCurrent.layout.getLayoutParams().width = mostCurrent.layout.getWidth();
			afterFirstLayout = true;
			mostCurrent.afterFirstLayout();
		}
	}
	/**
	 * Builds activityBA and the activity wrapper, then runs process globals, globals,
	 * activity_create and activity_resume in that order. A stale instance, one that is no longer
	 * mostCurrent, does nothing.
	 */
	private void afterFirstLayout() {
        if (this != mostCurrent)
			return;
		activityBA = new BA(this, layout, processBA, "my.quarivia.keepmynotes", "my.quarivia.keepmynotes.main");

        processBA.sharedProcessBA.activityBA = new WeakReference<BA>(activityBA);
        // Resets the view id counter so each new layout numbers its views from zero again.
        ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        Msgbox.isDismissing = false;
        if (BA.isShellModeRuntimeCheck(processBA)) {
			if (isFirst)
				processBA.raiseEvent2(null, true, "SHELL", false);
			processBA.raiseEvent2(null, true, "CREATE", true, "my.quarivia.keepmynotes.main", processBA, activityBA, _activity, Common.Density, mostCurrent);
			_activity.reinitializeForShell(activityBA, "activity");
        }
        // Process globals must exist before _globals and _activity_create use the database, timer
        // and credentials.
        initializeProcessGlobals();		
        initializeGlobals();
        
        BA.LogInfo("** Activity (main) Create, isFirst = " + isFirst + " **");
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
		isFirst = false;
		// Checked again because a newer instance may have become current while the create event
		// ran. In that case resume is skipped for this one.
		if (this != mostCurrent)
			return;
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (main) Resume **");
        processBA.raiseEvent(null, "activity_resume");
        // Calls invalidateOptionsMenu through reflection so the menu is rebuilt with the items
        // that activity_create just added.
        if (Build.VERSION.SDK_INT >= 11) {
			try {
				Activity.class.getMethod("invalidateOptionsMenu").invoke(this,(Object[]) null);
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
	}
	/**
	 * Collects items lazily. onCreateOptionsMenu later turns each one into a real menu entry.
	 */
	@Override
	public void addMenuItem(B4AMenuItem item) {
		if (menuItems == null)
			menuItems = new ArrayList<B4AMenuItem>();
		menuItems.add(item);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
	    try {
            // Enables the action bar home button only when a handler exists for it. Reflection
            // failures are logged and ignored.
            if (processBA.subExists("activity_actionbarhomeclick")) {
                Class.forName("android.app.ActionBar").getMethod("setHomeButtonEnabled", boolean.class).invoke(
                    getClass().getMethod("getActionBar").invoke(this), true);
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
        // A hook that returns true takes over menu creation entirely.
        if (processBA.runHook("oncreateoptionsmenu", this, new Object[] {menu}))
            return true;
	    // With no items collected it returns false, so no options menu is shown.
	    if (menuItems == null)
			return false;
		for (final B4AMenuItem bmi : menuItems) {
			MenuItem mi = menu.add(bmi.title);
			if (bmi.drawable != null)
				mi.setIcon(bmi.drawable);
            if (Build.VERSION.SDK_INT >= 11) {
				try {
                    if (bmi.addToBar) {
					    // 1 is MenuItem.SHOW_AS_ACTION_IF_ROOM, which puts the item on the bar
					    // when space allows.
					    MenuItem.class.getMethod("setShowAsAction", int.class).invoke(mi, 1);
                    }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
            // The event name is lowercased, so an item added with "Menu" raises "menu_click",
            // which _menu_click handles.
            mi.setOnMenuItemClickListener(new B4AMenuItemsClickListener(bmi.eventName.toLowerCase(BA.cul)));
		}
		return true;
	}   
 @Override
 public boolean onOptionsItemSelected(MenuItem item) {
     // The home button is mapped to activity_actionbarhomeclick. Every other item goes to the
     // framework.
     if (item.getItemId() == android.R.id.home) {
        processBA.raiseEvent(null, "activity_actionbarhomeclick");
        return true;
     }
     else
        return super.onOptionsItemSelected(item); 
}
@Override
 public boolean onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    processBA.runHook("onprepareoptionsmenu", this, new Object[] {menu});
    return true;
    
 }
 @Override
 protected void onStart() {
    super.onStart();
    processBA.runHook("onstart", this, null);
}
@Override
protected void onStop() {
    super.onStop();
    processBA.runHook("onstop", this, null);
}
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
       super.onWindowFocusChanged(hasFocus);
       // The focus event is raised only when a handler is defined.
       if (processBA.subExists("activity_windowfocuschanged"))
           processBA.raiseEvent2(null, true, "activity_windowfocuschanged", false, hasFocus);
    }	
	/**
	 * Passes the item title as the event sender. _menu_click switches on that title string.
	 */
	private class B4AMenuItemsClickListener implements MenuItem.OnMenuItemClickListener {
		private final String eventName;
		public B4AMenuItemsClickListener(String eventName) {
			this.eventName = eventName;
		}
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			processBA.raiseEventFromUI(item.getTitle(), eventName + "_click");
			return true;
		}
	}
    /**
     * The class object that other modules use to start this activity or queue calls to it.
     */
    public static Class<?> getObject() {
		return main.class;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (processBA.runHook("onkeydown", this, new Object[] {keyCode, event}))
			return true;
		if (onKeySubExist == null)
			onKeySubExist = processBA.subExists("activity_keypress");
		if (onKeySubExist) {
			// On API 18 and above, Back is consumed at once and its handler runs in a later
			// message, after the key event has returned.
			if (keyCode == KeyEvent.KEYCODE_BACK && Build.VERSION.SDK_INT >= 18) {
				HandleKeyDelayed hkd = new HandleKeyDelayed();
				hkd.kc = keyCode;
				BA.handler.post(hkd);
				return true;
			}
			else {
				boolean res = new HandleKeyDelayed().runDirectly(keyCode);
				if (res)
					return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	private class HandleKeyDelayed implements Runnable {
		int kc;
		@Override
		public void run() {
			runDirectly(kc);
		}
		/**
		 * A null or true result from activity_keypress consumes the key. A false result on Back
		 * finishes the activity, and a false result on any other key falls through to
		 * super.onKeyDown.
		 */
		public boolean runDirectly(int keyCode) {
			Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keypress", false, keyCode);
			if (res == null || res == true) {
		            return true;
		    }
			else if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
				return true;
			}
			return false;
			
		}
		
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Same pattern as onKeyDown: the hook goes first, then a cached subExists check, and a
		// null or true result consumes the key.
		if (processBA.runHook("onkeyup", this, new Object[] {keyCode, event}))
			return true;
		if (onKeyUpSubExist == null)
			onKeyUpSubExist = processBA.subExists("activity_keyup");
		if (onKeyUpSubExist) {
			Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keyup", false, keyCode);
			if (res == null || res == true)
				return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	@Override
	public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
		// Stores the new intent so later getIntent calls see it rather than the launch intent.
		this.setIntent(intent);
        processBA.runHook("onnewintent", this, new Object[] {intent});
	}
    @Override 
	public void onPause() {
		super.onPause();
        // A null _activity means the instance paused before afterFirstLayout, so no pause event is
        // raised.
        if (_activity == null)
            return;
        if (this != mostCurrent)
			return;
		// Closes any open modal dialog before the pause event is raised.
		Msgbox.dismiss(true);
        if (!dontPause)
            BA.LogInfo("** Activity (main) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
        else
            BA.LogInfo("** Activity (main) Pause event (activity is not paused). **");
        if (mostCurrent != null)
            processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());		
        // Only a real pause marks the runtime paused and clears mostCurrent. With dontPause both
        // are left as they are.
        if (!dontPause) {
            processBA.setActivityPaused(true);
            mostCurrent = null;
        }

        // An instance that is not finishing is remembered so the next onCreate can finish it.
        if (!activityBA.activity.isFinishing())
            previousOne = new WeakReference<Activity>(this);
        Msgbox.isDismissing = false;
        processBA.runHook("onpause", this, null);
	}

	@Override
	public void onDestroy() {
        super.onDestroy();
		previousOne = null;
        processBA.runHook("ondestroy", this, null);
	}
    @Override 
	public void onResume() {
		super.onResume();
        mostCurrent = this;
        Msgbox.isDismissing = false;
        if (activityBA != null) { //will be null during activity create (which waits for AfterLayout).
        	// Posting delays activity_resume until onResume has returned. ResumeMessage then
        	// checks that this instance is still current.
        	ResumeMessage rm = new ResumeMessage(mostCurrent);
        	BA.handler.post(rm);
        }
        processBA.runHook("onresume", this, null);
	}
    /**
     * Raises activity_resume for one specific instance. It does nothing if another instance became
     * current, or none did, before the message ran.
     */
    private static class ResumeMessage implements Runnable {
    	private final WeakReference<Activity> activity;
    	public ResumeMessage(Activity activity) {
    		this.activity = new WeakReference<Activity>(activity);
    	}
		@Override
		public void run() {
			main mc = mostCurrent;
			if (mc == null || mc != activity.get())
				return;
			processBA.setActivityPaused(false);
            BA.LogInfo("** Activity (main) Resume **");
            if (mc != mostCurrent)
                return;
		    processBA.raiseEvent(mc._activity, "activity_resume", (Object[])null);		    
		}
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	    Intent data) {
		// processBA dispatches the result to whatever started the request. The hook receives only
		// the request and result codes, not the data.
		processBA.onActivityResult(requestCode, resultCode, data);
        processBA.runHook("onactivityresult", this, new Object[] {requestCode, resultCode});
	}
	/**
	 * Raises the globals event, which runs _globals to create fresh view wrappers for this
	 * instance.
	 */
	private static void initializeGlobals() {
		processBA.raiseEvent2(null, true, "globals", false, (Object[])null);
	}

    @Override
    public void onRequestPermissionsResult(int requestCode,
        String permissions[], int[] grantResults) {
        for (int i = 0;i < permissions.length;i++) {
            Object[] o;
            // 0 is PackageManager.PERMISSION_GRANTED. One activity_permissionresult event is
            // raised per permission, so a request for two permissions produces two events.
            if (grantResults[i] == 0)
                o = new Object[] {permissions[i], true};
            else
                o = new Object[] {permissions[i], false};
            processBA.raiseEventFromDifferentThread(null,null, 0, "activity_permissionresult", true, o);
            
        }
        
    }
/**
 * True when any of the six activity modules has a non-null mostCurrent, meaning one of them is in
 * the foreground.
 */
public static boolean isAnyActivityVisible() {
    boolean vis = false;
vis = vis | (main.mostCurrent != null);
vis = vis | (userlogin.mostCurrent != null);
vis = vis | (noteedit.mostCurrent != null);
vis = vis | (userpassword.mostCurrent != null);
vis = vis | (userregister.mostCurrent != null);
vis = vis | (start.mostCurrent != null);
return vis;}
public Common __c = null;
/**
 * The single SQLite handle. It is opened in _activity_create on first run, or in _readprofile
 * otherwise.
 */
public static SQL _database = null;
public static Timer _recommendtimer = null;
public static String _dbdirectory = "";
public static String _dbfilename = "";
/**
 * Loaded from MyUser by _readprofile. A blank _userpassword stands for signed out:
 * _activity_resume then redirects to start, and _listlocalnotes lists nothing.
 */
public static String _userid = "";
public static String _username = "";
public static String _userpassword = "";
/**
 * Loaded from MyApp and used to decrypt notes stored with nEncrypted = 3.
 */
public static String _userhash = "";
/**
 * Read from MyApp. A value of 3 triggers the read-only notice, and a missing row defaults it to 2.
 */
public static int _userversion = 0;
public AppCompatBase _appcompatbase = null;
public ACToolbarLightWrapper _actionbar = null;
public static boolean _autologin = false;
public static boolean _hiderecommend = false;
public static boolean _encryptionenabled = false;
public static boolean _clipboardenabled = false;
/**
 * Base address for the sync endpoints. Each request appends a script name such as
 * "note-download.php".
 */
public static String _serverurl = "";
public IntentWrapper _intent = null;
public PanelWrapper _pcontent = null;
public ListViewWrapper _listview1 = null;
public PanelWrapper _pnlshowrecommend = null;
public FloatingActionButtonWrapper _fab1 = null;
public static String _sqlstatement = "";
public userlogin _login = null;
public noteedit _noteedit = null;
public userpassword _password = null;
public userregister _userregister = null;
public core _core = null;
public start _start = null;
public httputils2service _httputils2service = null;
/**
 * Loads the screen and the action bar, then adds three menu items that all share the event name
 * "Menu". It styles the floating button and then either creates the database schema or reads the
 * existing profile.
 */
public static String  _activity_create(boolean _firsttime) throws Exception{
try {
mostCurrent._activity.LoadLayout("Main",mostCurrent.activityBA);
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Change Password"),"Menu");
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Install Pro Version"),"Menu");
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Logout"),"Menu");
mostCurrent._actionbar.SetAsActionBar(mostCurrent.activityBA);
mostCurrent._actionbar.setTitle(BA.ObjectToCharSequence("Keep My Notes"));
mostCurrent._appcompatbase.SetElevation(mostCurrent._actionbar.getObject(),Common.DipToCurrent(8));
mostCurrent._pcontent.LoadLayout("NoteList",mostCurrent.activityBA);
XmlLayoutBuilder _xmllayout = new XmlLayoutBuilder();
mostCurrent._fab1.setIcon(_xmllayout.GetDrawable("ic_border_color_white_24dp"));
mostCurrent._fab1.setColor(Colors.RGB(233,30,99));
mostCurrent._fab1.setColorPressed(Colors.RGB(220,20,60));
mostCurrent._fab1.setColorRipple(Colors.RGB(255,20,255));
// Hide offset equals the screen height minus the button's top, so hiding slides it fully off the
// bottom. For example, a height of 1920 px and a top of 1700 give 220.
mostCurrent._fab1.setHideOffset(Common.PerYToCurrent(100.0F,mostCurrent.activityBA)-mostCurrent._fab1.getTop());
mostCurrent._fab1.Hide(false);
mostCurrent._fab1.AttachToListView(mostCurrent._listview1.getObject());
_dbdirectory = File.getDirInternal();
_dbfilename = "keepmynotesdata.db";
// On first run the three tables are created and no profile is read. The password therefore stays
// blank, and _activity_resume then sends the user to start.
if (!File.Exists(_dbdirectory,_dbfilename)) { 
_database.Initialize(_dbdirectory,_dbfilename,true);
_sqlstatement = "CREATE TABLE MyUser ( `id` INTEGER PRIMARY KEY AUTOINCREMENT, `user_id` TEXT, `user_password` TEXT, `user_name` TEXT, `auto_login` INTEGER, `encryption` INTEGER, `clipboard` INTEGER, `server_time` INTEGER, `local_time` INTEGER )";
_database.ExecNonQuery(_sqlstatement);
_sqlstatement = "CREATE TABLE MyTemp ( `id` INTEGER, `todo` TEXT )";
_database.ExecNonQuery(_sqlstatement);
_sqlstatement = "CREATE TABLE MyNotes ( `an` INTEGER PRIMARY KEY AUTOINCREMENT, `id` INTEGER DEFAULT 0, `saved_on` TEXT, `modified_on` TEXT, `nSubject` TEXT, `nText` TEXT, `nEncrypted` INTEGER, `nTodo` TEXT )";
_database.ExecNonQuery(_sqlstatement);
 }else {
// For an existing file, _readprofile opens the database, loads the user and app settings and lists
// the notes.
_readprofile();
 }
 } 
       catch (Exception e24) {
			processBA.setLastException(e24);
Common.LogImpl("",Common.LastException(mostCurrent.activityBA).getMessage(),Colors.Red);
Common.ToastMessageShow(BA.ObjectToCharSequence("Error: "+Common.LastException(mostCurrent.activityBA).getMessage()),true);
 }
return "";
}
public static boolean  _activity_keypress(int _keycode) throws Exception{
// Back opens the quit dialog. Returning true stops runDirectly from finishing the activity, so
// only a Yes in the dialog closes it.
if (_keycode==KeyCodes.KEYCODE_BACK) { 
_closeapp();
return true;
 }
return false;
}
public static String  _activity_pause(boolean _userclosed) throws Exception{
return "";
}
public static String  _activity_resume() throws Exception{
// Runs after every create and resume. Without a password it starts the start activity and finishes
// this one; otherwise it hides the recommendation panel when the user asked for that.
if (core._isblank(mostCurrent.activityBA,_userpassword)) { 
Common.StartActivity(processBA,start.getObject());
mostCurrent._activity.Finish();
 }else {
if (_hiderecommend) { 
mostCurrent._pnlshowrecommend.setVisible(false);}
 }
return "";
}
public static String  _clearpassword() throws Exception{
try {
// Blanks the password in every MyUser row as well as in memory. The Logout menu item uses this.
_database.ExecNonQuery2("UPDATE MyUser SET user_password = ?",Common.ArrayToList(new String[]{""}));
_userpassword = "";
 } 
       catch (Exception e4) {
			processBA.setLastException(e4);
Common.LogImpl("",Common.LastException(mostCurrent.activityBA).getMessage(),Colors.Red);
Common.ToastMessageShow(BA.ObjectToCharSequence("Error: "+Common.LastException(mostCurrent.activityBA).getMessage()),true);
 }
return "";
}
public static void  _closeapp() throws Exception{
// The null parent is never read. The first resume call runs until the dialog wait and then
// returns.
ResumableSub_CloseApp rsub = new ResumableSub_CloseApp(null);
rsub.resume(processBA, null);
}
/**
 * State machine. State 0 shows the dialog and waits, state 5 stores the answer, and state 1 tests
 * it. For example, Yes goes 5 → 1 → 3 (finish) → 4 → -1, while No goes 5 → 1 → 4 → -1.
 */
public static class ResumableSub_CloseApp extends BA.ResumableSub {
public ResumableSub_CloseApp(main parent) {
this.parent = parent;
}
main parent;
String _txt = "";
int _result = 0;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
_txt = "Do you really want to quit the app ?";
Common.Msgbox2Async(BA.ObjectToCharSequence(_txt),BA.ObjectToCharSequence(""),"Yes","","No",(CanvasWrapper.BitmapWrapper) AbsObjectWrapper.ConvertToWrapper(new CanvasWrapper.BitmapWrapper(), (Bitmap) Common.Null),processBA,false);
// Registers this sub for msgbox_result. The runtime later calls resume again with the chosen
// button in result[0].
Common.WaitFor("msgbox_result", processBA, this, null);
this.state = 5;
return;

case 1:
this.state = 4;
if (_result==DialogResponse.POSITIVE) { 
this.state = 3;
}
break;

case 3:
this.state = 4;
main.mostCurrent._activity.Finish();
break;

case 4:
this.state = -1;
break;

case 5:
this.state = 1;
_result = (Integer) result[0];
break;

            }
        }
    }
}
/**
 * Empty. Dialog results reach the waiting subs through the WaitFor result array, not through this
 * body.
 */
public static void  _msgbox_result(int _result) throws Exception{
}
public static String  _deletenewnote() throws Exception{
try {
// Removes rows whose id is still 0, the column's default. DownloadNotes calls this before
// relisting.
_database.ExecNonQuery("DELETE FROM MyNotes WHERE id = 0");
 } 
       catch (Exception e4) {
			processBA.setLastException(e4);
Common.LogImpl("",Common.LastException(mostCurrent.activityBA).getMessage(),Colors.Red);
Common.ToastMessageShow(BA.ObjectToCharSequence("Error: "+Common.LastException(mostCurrent.activityBA).getMessage()),true);
 }
return "";
}
public static void  _downloadnotes() throws Exception{
ResumableSub_DownloadNotes rsub = new ResumableSub_DownloadNotes(null);
rsub.resume(processBA, null);
}
/**
 * Requests the user's notes with the stored credentials. On success it saves each returned note
 * through _savenote, deletes id-0 rows and relists; an HTTP failure asks for the password again.
 * States 13 to 16 release the job and end the sub.
 */
public static class ResumableSub_DownloadNotes extends BA.ResumableSub {
public ResumableSub_DownloadNotes(main parent) {
this.parent = parent;
}
main parent;
String _strurl = "";
httpjob _job = null;
String _strdata = "";
List _resultlist = null;
int _i = 0;
int step12;
int limit12;
Map _notemap = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
      try {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
break;

case 1:
this.state = 16;
// catchState 15 routes any exception thrown in the following states to state 15, through the catch
// block at the bottom of resume.
this.catchState = 15;
this.state = 3;
break;

case 3:
this.state = 4;
this.catchState = 15;
_strurl = main._serverurl+"note-download.php";
_job = new httpjob();
_job._initialize(processBA,"",main.getObject());
// download2 sends the array as name/value pairs: user_id, then user_password.
_job._download2(_strurl,new String[]{"user_id",main._userid,"user_password",main._userpassword});
Common.WaitFor("jobdone", processBA, this, _job);
this.state = 17;
// Suspends until jobdone fires for this job. State 17 then takes the finished job from result[0].
return;

case 4:
this.state = 13;
if (_job._success) { 
this.state = 6;
}else {
this.state = 12;
}
break;

case 6:
this.state = 7;
Common.LogImpl("","DownloadNotes: "+_job._getstring(),Colors.Red);
_strdata = _job._getstring();
_resultlist = new List();
_resultlist = ((JSONParser.JSONConverter) AbsObjectWrapper.ConvertToWrapper(new JSONParser.JSONConverter(), _strdata)).ToList();
break;

case 7:
this.state = 10;
step12 = 1;
// An empty response list gives limit -1, so state 18's test 0 <= -1 fails and control goes
// straight to state 10.
limit12 = _resultlist.getSize()-1;
_i = 0;
this.state = 18;
break;

case 9:
this.state = 19;
_notemap = new Map();
_notemap = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _resultlist.Get(_i));
// The server "id" is passed as _savenote's first argument and matched against the local id column.
// note_version becomes the encryption level.
main._savenote((int) BA.ObjectToNumber(_notemap.Get("id")),BA.ObjectToString(_notemap.Get("saved_on")),BA.ObjectToString(_notemap.Get("modified_on")),BA.ObjectToString(_notemap.Get("note_subject")),BA.ObjectToString(_notemap.Get("note_text")),(int) BA.ObjectToNumber(_notemap.Get("note_version")));
break;

case 10:
this.state = 13;
// Relisting happens only after every note is saved, so the list reflects the whole download.
main._deletenewnote();
main._listlocalnotes();
Common.ToastMessageShow(BA.ObjectToCharSequence("Success: Synced"),false);
break;

case 12:
this.state = 13;
Common.LogImpl("",_job._errormessage,Colors.Red);
Common.MsgboxAsync(BA.ObjectToCharSequence("You need to re-enter your password"),BA.ObjectToCharSequence(""),processBA);
break;

case 13:
// The job is released on both the success and the failure path.
this.state = 16;
_job._release();
break;

case 15:
this.state = 16;
this.catchState = 0;
Common.LogImpl("","[Main] DownloadNotes: "+Common.LastException(main.mostCurrent.activityBA).getMessage(),Colors.Red);
Common.ToastMessageShow(BA.ObjectToCharSequence("Failed to Download Notes"),false);
break;

case 16:
this.state = -1;
this.catchState = 0;
break;

case 17:
this.state = 4;
_job = (httpjob) result[0];
break;

case 18:
this.state = 10;
if ((step12 > 0 && _i <= limit12) || (step12 < 0 && _i >= limit12)) this.state = 9;
break;

case 19:
this.state = 18;
_i = _i + step12;
break;

            }
      } catch (Exception e) {
        // Exceptions outside a try region, where catchState is 0, propagate to the caller.
        // Otherwise control jumps to the catch state with the exception stored for LastException.
        if (this.catchState == 0)
            throw e;
        this.state = this.catchState;
        processBA.setLastException(e);
      }
        }
    }
}
/**
 * Empty event target. The finished job reaches waiting subs through result[0].
 */
public static void  _jobdone(httpjob _job) throws Exception{
}
public static void  _downloadtemp() throws Exception{
ResumableSub_DownloadTemp rsub = new ResumableSub_DownloadTemp(null);
rsub.resume(processBA, null);
}
/**
 * Fetches a list of ids from the server, deletes local notes with those ids, then starts
 * UploadTemp. An HTTP failure asks whether to re-authenticate, and Yes queues AuthenticateUser on
 * userlogin.
 */
public static class ResumableSub_DownloadTemp extends BA.ResumableSub {
public ResumableSub_DownloadTemp(main parent) {
this.parent = parent;
}
main parent;
String _strurl = "";
httpjob _job = null;
String _ids = "";
String _strdata = "";
List _resultlist = null;
int _i = 0;
int step10;
int limit10;
Map _resultmap = null;
String _qry = "";
String _txt = "";
int _result = 0;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
      try {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
break;

case 1:
this.state = 29;
this.catchState = 28;
this.state = 3;
break;

case 3:
this.state = 4;
this.catchState = 28;
_strurl = main._serverurl+"temp-download.php";
_job = new httpjob();
_job._initialize(processBA,"",main.getObject());
_job._download2(_strurl,new String[]{"user_id",main._userid,"user_password",main._userpassword});
Common.WaitFor("jobdone", processBA, this, _job);
this.state = 30;
return;

case 4:
this.state = 26;
if (_job._success) { 
this.state = 6;
}else {
this.state = 21;
}
break;

case 6:
this.state = 7;
_ids = "";
_strdata = _job._getstring();
_resultlist = new List();
_resultlist = ((JSONParser.JSONConverter) AbsObjectWrapper.ConvertToWrapper(new JSONParser.JSONConverter(), _strdata)).ToList();
break;

case 7:
this.state = 16;
step10 = 1;
// Same loop shape as DownloadNotes: the step is 1, the limit is size − 1, and the test runs in
// state 31.
limit10 = _resultlist.getSize()-1;
_i = 0;
this.state = 31;
break;

case 9:
this.state = 10;
_resultmap = new Map();
_resultmap = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _resultlist.Get(_i));
break;

case 10:
this.state = 15;
// Builds a comma-joined id string whose only use is the emptiness test in state 16. For example,
// ids 5 and 9 give "5, 9".
if (!_ids.equals("")) { 
this.state = 12;
}
break;

case 12:
this.state = 15;
_ids = _ids+", ";
break;

case 15:
this.state = 32;
_ids = _ids+BA.ObjectToString(_resultmap.Get("id"));
break;

case 16:
this.state = 19;
if (!_ids.equals("")) { 
this.state = 18;
}
break;

case 18:
this.state = 19;
{
// One "?" placeholder is added per list element, and the ids are bound as arguments. For example,
// three items give "IN (?, ?, ?)".
List _args = new List();
_args.Initialize();
StringBuilder _placeholders = new StringBuilder();
for (int _k = 0; _k < _resultlist.getSize(); _k++) {
Map _itemmap = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _resultlist.Get(_k));
if (_k > 0) {
_placeholders.append(", ");
}
_placeholders.append("?");
_args.Add(BA.ObjectToString(_itemmap.Get("id")));
}
_qry = "DELETE FROM MyNotes WHERE id IN ("+_placeholders.toString()+")";
main._database.ExecNonQuery2(_qry,_args);
}
break;

case 19:
this.state = 26;
// Continues the sync chain. UploadTemp runs after the local delete, whether or not anything was
// deleted.
main._uploadtemp();
break;

case 21:
this.state = 22;
_txt = "Invalid account!\nDo you want to re-authenticate?";
Common.Msgbox2Async(BA.ObjectToCharSequence(_txt),BA.ObjectToCharSequence(""),"Yes","","No",(CanvasWrapper.BitmapWrapper) AbsObjectWrapper.ConvertToWrapper(new CanvasWrapper.BitmapWrapper(), (Bitmap) Common.Null),processBA,false);
Common.WaitFor("msgbox_result", processBA, this, null);
this.state = 33;
return;

case 22:
this.state = 25;
if (_result==DialogResponse.POSITIVE) { 
this.state = 24;
}
break;

case 24:
this.state = 25;
// Queues a call to userlogin's AuthenticateUser with the stored id and password.
Common.CallSubDelayed3(processBA,userlogin.getObject(),"AuthenticateUser",main._userid,main._userpassword);
break;

case 25:
this.state = 26;
break;

case 26:
this.state = 29;
_job._release();
break;

case 28:
this.state = 29;
this.catchState = 0;
Common.LogImpl("","[Main] DownloadTemp: "+Common.LastException(main.mostCurrent.activityBA).getMessage(),Colors.Red);
Common.ToastMessageShow(BA.ObjectToCharSequence("Failed to Download Temp"),false);
break;

case 29:
this.state = -1;
this.catchState = 0;
break;

case 30:
this.state = 4;
_job = (httpjob) result[0];
break;

case 31:
this.state = 16;
if ((step10 > 0 && _i <= limit10) || (step10 < 0 && _i >= limit10)) this.state = 9;
break;

case 32:
this.state = 31;
_i = _i + step10;
break;

case 33:
this.state = 22;
_result = (Integer) result[0];
break;

            }
      } catch (Exception e) {
        if (this.catchState == 0)
            throw e;
        this.state = this.catchState;
        processBA.setLastException(e);
      }
        }
    }
}
public static String  _fab1_click() throws Exception{
// Acts only while the button is showing: it hides the button and opens the editor. _listlocalnotes
// shows it again on a successful listing.
if (mostCurrent._fab1.getIsShowing()) { 
mostCurrent._fab1.Hide(true);
Common.StartActivity(processBA,noteedit.getObject());
 }
return "";
}
public static String  _fab1_longclick() throws Exception{
// A long press starts the full sync chain, beginning with DownloadTemp.
_downloadtemp();
return "";
}
public static String  _globals() throws Exception{
// Creates fresh view wrappers for the current instance. afterFirstLayout runs this before
// _activity_create, which uses them.
mostCurrent._appcompatbase = new AppCompatBase();
mostCurrent._actionbar = new ACToolbarLightWrapper();
mostCurrent._intent = new IntentWrapper();
mostCurrent._pcontent = new PanelWrapper();
mostCurrent._listview1 = new ListViewWrapper();
mostCurrent._pnlshowrecommend = new PanelWrapper();
mostCurrent._fab1 = new FloatingActionButtonWrapper();
_sqlstatement = "";
return "";
}
public static String  _listlocalnotes() throws Exception{
_twolines _twlines = null;
SQL.ResultSetWrapper _res = null;
int _encrypted = 0;
String _subject = "";
// The progress dialog is closed on every exit path, including the early return and the catch
// block.
Common.ProgressDialogShow(mostCurrent.activityBA,BA.ObjectToCharSequence("Loading, please wait..."));
// With no password there is nothing to decrypt, so the list is left as it was.
if (_userpassword.equals("")) { 
Common.ProgressDialogHide();
return "";}
// The toolbar and list stay disabled and greyed while rows load, and are re-enabled on both the
// success and the error path.
mostCurrent._actionbar.setEnabled(false);
mostCurrent._listview1.setColor(Colors.ARGB(100,169,169,169));
mostCurrent._listview1.setEnabled(false);
try {
_res = new SQL.ResultSetWrapper();
// Sorts newest first. A modified_on of the text 'null', the zero date or SQL NULL falls back to
// saved_on, so a never-edited note sorts by the time it was saved.
_res.setObject(_database.ExecQuery("SELECT * FROM MyNotes\n\t\tORDER BY IFNULL((CASE WHEN (modified_on = 'null' or modified_on = '0000-00-00 00:00:00') THEN saved_on ELSE modified_on END), saved_on) DESC"));
mostCurrent._listview1.Clear();
while (_res.NextRow()) {
_twlines = new _twolines();
_twlines.Initialize();
_encrypted = _res.GetInt("nEncrypted");
_subject = _res.GetString("nSubject");
// Level 1 is decrypted with the password and level 3 with the hash. A blank key gives "<Invalid
// password>", and any other level is shown as stored.
if (_encrypted==1) { 
if (core._isblank(mostCurrent.activityBA,_userpassword)) { 
_subject = "<Invalid password>";
 }else {
_subject = core._decrypt(mostCurrent.activityBA,_subject,_userpassword);
 }
 }else if(_encrypted==3) { 
if (core._isblank(mostCurrent.activityBA,_userhash)) { 
_subject = "<Invalid password>";
 }else {
_subject = core._decryptwithhash(mostCurrent.activityBA,_subject,_userhash);
 }
 }
_twlines.First = _subject;
// The second line shows the modified date, or saved_on when core reports the modified date as
// empty.
if (core._isemptydate(mostCurrent.activityBA,_res.GetString("modified_on"))) { 
_twlines.Second = _res.GetString("saved_on");
 }else {
_twlines.Second = _res.GetString("modified_on");
 }
Common.LogImpl("",""+Common.SmartStringFormatter("",_res.GetInt("an"))+""+Common.SmartStringFormatter("",_res.GetInt("id"))+""+Common.SmartStringFormatter("",_res.GetInt("nEncrypted"))+" nSubject:"+Common.SmartStringFormatter("",_subject),0);
mostCurrent._listview1.getTwoLinesLayout().Label.setTextColor(Colors.Black);
// Each item's value is the row key "an", which the click handlers receive as _value.
mostCurrent._listview1.AddTwoLines2(BA.ObjectToCharSequence(_twlines.First),BA.ObjectToCharSequence(_twlines.Second),_res.GetInt("an"));
 }
_res.Close();
mostCurrent._listview1.setColor(Colors.ARGB(10,169,169,169));
mostCurrent._listview1.setEnabled(true);
mostCurrent._actionbar.setEnabled(true);
mostCurrent._fab1.Show(true);
Common.ProgressDialogHide();
 } 
       catch (Exception e24) {
			processBA.setLastException(e24);
// The cursor is closed only if the query got far enough to set it.
if (_res.IsInitialized()) { 
_res.Close();}
mostCurrent._listview1.setColor(Colors.ARGB(10,169,169,169));
mostCurrent._listview1.setEnabled(true);
mostCurrent._actionbar.setEnabled(true);
Common.ProgressDialogHide();
Common.LogImpl("",Common.LastException(mostCurrent.activityBA).getMessage(),Colors.Red);
Common.ToastMessageShow(BA.ObjectToCharSequence("Error: "+Common.LastException(mostCurrent.activityBA).getMessage()),true);
 }
return "";
}
public static String  _listview1_itemclick(int _position,Object _value) throws Exception{
Common.StartActivity(processBA,noteedit.getObject());
// The delayed call runs once noteedit is up, and hands it the row key of the clicked note.
Common.CallSubDelayed2(processBA,noteedit.getObject(),"ReadLocalNote",_value);
return "";
}
public static String  _listview1_itemlongclick(int _position,Object _value) throws Exception{
// A long click reads the note and, if clipboard copying is enabled, copies it and shows it.
_readlocalnote((int) (BA.ObjectToNumber(_value)));
return "";
}
public static String  _menu_click() throws Exception{
// Maps the sender's title to its position in the list. For example, "Logout" → 2 clears the
// password, starts start and finishes; an unknown title does nothing.
switch (BA.switchObjectToInt(Common.Sender(mostCurrent.activityBA),"Change Password","Install Pro Version","Logout")) {
case 0: {
Common.StartActivity(processBA,userpassword.getObject());
 break; }
case 1: {
// Opens the pro-version store listing with a VIEW intent and hides the recommendation panel.
mostCurrent._intent.Initialize("android.intent.action.VIEW","market://details?id=com.example.keepmynotes.pro");
Common.StartActivity(processBA,mostCurrent._intent.getObject());
mostCurrent._pnlshowrecommend.setVisible(false);
 break; }
case 2: {
_clearpassword();
Common.StartActivity(processBA,start.getObject());
mostCurrent._activity.Finish();
 break; }
default: {
 break; }
}
return "";
}
public static String  _pnlshowrecommend_click() throws Exception{
// Same action as the menu's second item: open the listing, then hide the panel.
mostCurrent._intent.Initialize("android.intent.action.VIEW","market://details?id=com.example.keepmynotes.pro");
Common.StartActivity(processBA,mostCurrent._intent.getObject());
mostCurrent._pnlshowrecommend.setVisible(false);
return "";
}
public static String  _pnlshowrecommend_longclick() throws Exception{
mostCurrent._pnlshowrecommend.setVisible(false);
try {
// Stores hide_recommend = 1 so _readprofile skips the panel and timer on later launches.
_database.ExecNonQuery("UPDATE MyApp SET hide_recommend = 1");
 } 
       catch (Exception e5) {
			processBA.setLastException(e5);
Common.LogImpl("",Common.LastException(mostCurrent.activityBA).getMessage(),Colors.Red);
Common.ToastMessageShow(BA.ObjectToCharSequence("Error: "+Common.LastException(mostCurrent.activityBA).getMessage()),true);
 }
return "";
}
public static void initializeProcessGlobals() {
    if (!processGlobalsRun) {
        // The flag is set before the calls, so a failing module is not retried. The exception is
        // rethrown unchecked to the caller.
        processGlobalsRun = true;
	    try {
            main._process_globals();
            userlogin._process_globals();
            noteedit._process_globals();
            userpassword._process_globals();
            userregister._process_globals();
            core._process_globals();
            start._process_globals();
            httputils2service._process_globals();
        } catch (Exception e) {
			throw new RuntimeException(e);
		}
    }
}
// Decodes the data in place by XOR with key parts built from the package name,
// version name, version code and the salt, then returns it as UTF-8 text.
public static String  _xordecode(final byte[] _data,final int _salt) throws Exception{
// The work runs in the anonymous class's instance initializer at construction. run() is empty and
// is never called here.
new Runnable() {
    {
        // The salt is divided by 7 with integer division, a fixed offset is added, and slot 3
        // receives the result as four big-endian bytes.
        int saltKey = _salt / 7 + 468771;
        if (main.keyParts == null) {
            main.keyParts = new byte[4][];
            main.keyParts[0] = BA.packageName.getBytes("UTF8");
            main.keyParts[1] = BA.applicationContext.getPackageManager().getPackageInfo(BA.packageName, 0).versionName
                    .getBytes("UTF8");
            if (main.keyParts[1].length == 0) {
                main.keyParts[1] = "".getBytes("UTF8");
            }
            // Only the low byte of the version code is used as key material.
            main.keyParts[2] = new byte[]{(byte) BA.applicationContext.getPackageManager()
                    .getPackageInfo(BA.packageName, 0).versionCode};
        }
        main.keyParts[3] = new byte[]{(byte) (saltKey >>> 24), (byte) (saltKey >>> 16), (byte) (saltKey >>> 8), (byte) saltKey};
        // Four passes are made, each XORing every byte with one part that repeats by index; a
        // 3-byte part covers indexes 0,1,2,0,1,2 and so on. Because XOR undoes itself, the same
        // parts applied again restore the input.
        for (int part = 0; part < 4; part++) {
            int index = 0;
            try {
                for (; index < _data.length; index++) {
                    _data[index] ^= main.keyParts[part][index % main.keyParts[part].length];
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public void run() {}
};
return new String(_data, "UTF8");
}
public static String  _process_globals() throws Exception{
// Resets every process-wide value. initializeProcessGlobals calls this once per process.
_database = new SQL();
_recommendtimer = new Timer();
_dbdirectory = "";
_dbfilename = "";
_userid = "";
_username = "";
_userpassword = "";
_userhash = "";
_userversion = 0;
_autologin = false;
_hiderecommend = false;
_encryptionenabled = false;
_clipboardenabled = false;
_serverurl = _xordecode(new byte[]{},505864);
return "";
}
public static String  _readlocalnote(int _an) throws Exception{
SQL.ResultSetWrapper _res = null;
String _text = "";
int _encrypted = 0;
BClipboard _clp = null;
try {
_text = "";
_res = new SQL.ResultSetWrapper();
// an is the primary key, so the loop reads at most one row, and a missing row leaves _text empty.
_res.setObject(_database.ExecQuery2("SELECT nText, nEncrypted FROM MyNotes WHERE an = ?",new String[]{BA.NumberToString(_an)}));
while (_res.NextRow()) {
_text = _res.GetString("nText");
_encrypted = _res.GetInt("nEncrypted");
// Same decryption rules as the list: level 1 uses the password, level 3 the hash, and a blank key
// gives "<Invalid password>".
if (_encrypted==1) { 
if ((core._isblank(mostCurrent.activityBA,_userpassword))) { 
_text = "<Invalid password>";}
else {
_text = core._decrypt(mostCurrent.activityBA,_text,_userpassword);}
 }else if(_encrypted==3) { 
if ((core._isblank(mostCurrent.activityBA,_userhash))) { 
_text = "<Invalid password>";}
else {
_text = core._decryptwithhash(mostCurrent.activityBA,_text,_userhash);}
 }
 }
_res.Close();
// Only when clipboard copying is enabled is the text copied and shown in a dialog. Otherwise the
// long click has no visible effect.
if (_clipboardenabled) { 
_clp = new BClipboard();
_clp.setText(mostCurrent.activityBA,_text);
Common.MsgboxAsync(BA.ObjectToCharSequence(_text),BA.ObjectToCharSequence("Note copied to clipboard"),processBA);
 }
 } 
       catch (Exception e14) {
			processBA.setLastException(e14);
Common.LogImpl("",Common.LastException(mostCurrent.activityBA).getMessage(),Colors.Red);
Common.ToastMessageShow(BA.ObjectToCharSequence("Error: "+Common.LastException(mostCurrent.activityBA).getMessage()),true);
 }
return "";
}
/**
 * Opens the existing database and loads the user row, making sure the MyApp table exists first. It
 * then reads or seeds the app settings, may show the recommendation panel, and finally lists the
 * notes.
 */
public static String  _readprofile() throws Exception{
SQL.ResultSetWrapper _res = null;
SQL.ResultSetWrapper _res2 = null;
boolean _created = false;
try {
_database.Initialize(_dbdirectory,_dbfilename,false);
_res = new SQL.ResultSetWrapper();
_res.setObject(_database.ExecQuery("SELECT user_id, user_password, user_name, auto_login, encryption, clipboard FROM MyUser"));
// If MyUser holds several rows, the last row read wins. If it holds none, the credentials keep
// their earlier values.
while (_res.NextRow()) {
_userid = _res.GetString("user_id");
_userpassword = _res.GetString("user_password");
_username = _res.GetString("user_name");
_autologin = BA.ObjectToBoolean(_res.GetInt("auto_login")==1);
_encryptionenabled = BA.ObjectToBoolean(_res.GetInt("encryption")==1);
_clipboardenabled = BA.ObjectToBoolean(_res.GetInt("clipboard")==1);
 }
_res.Close();
// Creates MyApp on databases made before that table existed. The column defaults supply version 2
// and a shown panel.
_database.ExecNonQuery("CREATE TABLE\n\t\tIF NOT EXISTS 'MyApp'\n\t\t( `user_hash` TEXT,\n\t\t`user_version` INTEGER DEFAULT 2,\n\t\t`hide_recommend` INTEGER DEFAULT 0 )");
_res2 = new SQL.ResultSetWrapper();
_res2.setObject(_database.ExecQuery("SELECT IFNULL(user_hash, '') AS user_hash, user_version, hide_recommend FROM MyApp"));
while (_res2.NextRow()) {
_userhash = _res2.GetString("user_hash");
_userversion = _res2.GetInt("user_version");
_hiderecommend = BA.ObjectToBoolean(_res2.GetInt("hide_recommend")==1);
if ((_userversion==3)) { 
Common.MsgboxAsync(BA.ObjectToCharSequence("Your account already upgraded\nYour old notes are readonly"),BA.ObjectToCharSequence(""),processBA);
 }
if (!_hiderecommend) { 
// The panel is shown for 5000 ms, after which _timer1_tick hides it and stops the timer.
_recommendtimer.Initialize(processBA,"Timer1",5000L);
_recommendtimer.setEnabled(true);
mostCurrent._pnlshowrecommend.setVisible(true);
 }
_created = true;
 }
_res2.Close();
// An empty MyApp gets a default row. On this path the panel is not shown on this launch.
if (!_created) { 
_database.ExecNonQuery("INSERT INTO MyApp (user_hash, user_version, hide_recommend) SELECT '', 2, 0");
_userversion = 2;
_hiderecommend = false;
 }
_listlocalnotes();
 } 
       catch (Exception e40) {
			processBA.setLastException(e40);
Common.LogImpl("",Common.LastException(mostCurrent.activityBA).getMessage(),Colors.Red);
// This toast does not include the exception message; only the log does.
Common.ToastMessageShow(BA.ObjectToCharSequence("Error: ReadProfile"),false);
 }
return "";
}
/**
 * Upserts a downloaded note by its server id. Matching rows are updated unless the rule below
 * keeps them; with no match, a row is inserted unless MyTemp lists the id.
 */
public static String  _savenote(int _an,String _datesaved,String _datemodified,String _subject,String _text,int _encrypted) throws Exception{
SQL.ResultSetWrapper _res = null;
boolean _hasany = false;
String _oldmodified = "";
String _modified = "";
try {
_res = new SQL.ResultSetWrapper();
_res.setObject(_database.ExecQuery2("SELECT * FROM MyNotes WHERE id = ?",new String[]{BA.NumberToString(_an)}));
_hasany = false;
_modified = _datemodified;
while (_res.NextRow()) {
_oldmodified = _res.GetString("modified_on");
// a stored note with a higher encryption level and a newer date is kept as it is
if (_res.GetInt("nEncrypted")>_encrypted && core._datetoticks(mostCurrent.activityBA,_oldmodified)>core._datetoticks(mostCurrent.activityBA,_modified)) { 
_hasany = true;
continue;
 }
// An empty modified date is stored as SQL NULL, which the list's IFNULL ordering then replaces
// with saved_on.
if (core._isemptydate(mostCurrent.activityBA,_modified)) { 
_modified = null;
 }
_database.ExecNonQuery2("UPDATE MyNotes SET nSubject = ?, nText = ?, nEncrypted = ?, modified_on = ? WHERE id = ?",Common.ArrayToList(new String[]{_subject,_text,BA.NumberToString(_encrypted),_modified,BA.NumberToString(_an)}));
_hasany = true;
 }
_res.Close();
// _hasany also becomes true for a kept row, so a note that was kept is never inserted a second
// time.
if (!_hasany) { 
String _insertmodified = core._isemptydate(mostCurrent.activityBA,_modified) ? null : _modified;
// The insert is skipped when MyTemp holds the id. For example, id 42 with no local row and no
// MyTemp entry is inserted, while id 42 listed in MyTemp is left out.
_database.ExecNonQuery2("INSERT INTO MyNotes\n\t\t\t(id, nSubject, nText, nEncrypted, saved_on, modified_on)\n\t\t\tSELECT ?, ?, ?, ?, ?, ?\n\t\t\tWHERE NOT EXISTS (SELECT id FROM MyTemp WHERE id = ?)",Common.ArrayToList(new String[]{BA.NumberToString(_an),_subject,_text,BA.NumberToString(_encrypted),_datesaved,_insertmodified,BA.NumberToString(_an)}));
 }
 } 
       catch (Exception e23) {
			processBA.setLastException(e23);
Common.LogImpl("",Common.LastException(mostCurrent.activityBA).getMessage(),Colors.Red);
Common.ToastMessageShow(BA.ObjectToCharSequence("Error: "+Common.LastException(mostCurrent.activityBA).getMessage()),true);
 }
return "";
}
public static String  _timer1_tick() throws Exception{
// One-shot: the first tick hides the panel and disables the timer.
mostCurrent._pnlshowrecommend.setVisible(false);
_recommendtimer.setEnabled(false);
return "";
}
public static void  _uploadnotes() throws Exception{
ResumableSub_UploadNotes rsub = new ResumableSub_UploadNotes(null);
rsub.resume(processBA, null);
}
/**
 * Posts a JSON array made of a credentials header map followed by one map per local note with
 * nEncrypted = 1. A first response value of "Success" or "None" starts DownloadNotes; any other
 * value is only logged, and an HTTP failure shows a toast.
 */
public static class ResumableSub_UploadNotes extends BA.ResumableSub {
public ResumableSub_UploadNotes(main parent) {
this.parent = parent;
}
main parent;
List _notelist = null;
String _qry = "";
SQL.ResultSetWrapper _res = null;
String _strurl = "";
httpjob _job = null;
String _strresult = "";
JSONParser _parser = null;
String _strdata = "";

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
      try {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
break;

case 1:
this.state = 22;
this.catchState = 21;
this.state = 3;
break;

case 3:
this.state = 4;
this.catchState = 21;
_notelist = new List();
_notelist.Initialize();
// The first element carries only the credentials, with every note field blank. The note maps that
// follow carry blank credentials.
_notelist.Add(Common.createMap(new Object[] {"user_id",main._userid,"user_password",main._userpassword,"an","","id","","saved_on","","modified_on","","note_subject","","note_text","","note_version",""}).getObject());
// Only level-1 notes are uploaded; notes at levels 0 and 3 are not sent.
_qry = "SELECT * FROM MyNotes WHERE nEncrypted = 1 ORDER BY an ASC";
_res = new SQL.ResultSetWrapper();
_res = (SQL.ResultSetWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.ResultSetWrapper(), main._database.ExecQuery(_qry));
break;

case 4:
this.state = 7;
if (_res.NextRow()) {
this.state = 6;
}
break;

case 6:
this.state = 4;
_notelist.Add(Common.createMap(new Object[] {"user_id","","user_password","","an",_res.GetInt("an"),"id",_res.GetInt("id"),"saved_on",_res.GetString("saved_on"),"modified_on",_res.GetString("modified_on"),"note_subject",_res.GetString("nSubject"),"note_text",_res.GetString("nText"),"note_version",_res.GetInt("nEncrypted")}).getObject());
break;

case 7:
this.state = 8;
_res.Close();
_strurl = main._serverurl+"note-upload.php";
_job = new httpjob();
_job._initialize(processBA,"",main.getObject());
_job._poststring(_strurl,((JSONParser.JSONConverter) AbsObjectWrapper.ConvertToWrapper(new JSONParser.JSONConverter(), _notelist.getObject())).ToString());
Common.WaitFor("jobdone", processBA, this, _job);
this.state = 23;
return;

case 8:
this.state = 19;
if (_job._success) { 
this.state = 10;
}else {
this.state = 18;
}
break;

case 10:
this.state = 11;
_strresult = _job._getstring();
_parser = new JSONParser();
_parser.Initialize(_strresult);
// Only the first JSON value of the response is compared.
_strdata = BA.ObjectToString(_parser.NextValue());
break;

case 11:
this.state = 16;
if ("Success".equals(_strdata) || "None".equals(_strdata)) { 
this.state = 13;
}else {
this.state = 15;
}
break;

case 13:
this.state = 16;
main._downloadnotes();
break;

case 15:
this.state = 16;
Common.LogImpl("","[Main] UploadNotes: "+_strdata,Colors.Red);
break;

case 16:
this.state = 19;
break;

case 18:
this.state = 19;
Common.LogImpl("","[Main] UploadNotes: "+_job._errormessage,Colors.Red);
Common.ToastMessageShow(BA.ObjectToCharSequence("Error: "+_job._errormessage),true);
break;

case 19:
this.state = 22;
break;

case 21:
this.state = 22;
this.catchState = 0;
Common.LogImpl("","[Main] UploadNotes: "+Common.LastException(main.mostCurrent.activityBA).getMessage(),Colors.Red);
Common.ToastMessageShow(BA.ObjectToCharSequence("Failed to Upload Notes"),false);
break;

case 22:
this.state = -1;
this.catchState = 0;
break;

case 23:
this.state = 8;
_job = (httpjob) result[0];
break;

            }
      } catch (Exception e) {
        if (this.catchState == 0)
            throw e;
        this.state = this.catchState;
        processBA.setLastException(e);
      }
        }
    }
}
public static void  _uploadtemp() throws Exception{
ResumableSub_UploadTemp rsub = new ResumableSub_UploadTemp(null);
rsub.resume(processBA, null);
}
/**
 * Posts the credentials header, with id 0, followed by one map per MyTemp id. A "Success" reply
 * starts UploadNotes; any other reply logs the body, and an HTTP failure asks for the password
 * again.
 */
public static class ResumableSub_UploadTemp extends BA.ResumableSub {
public ResumableSub_UploadTemp(main parent) {
this.parent = parent;
}
main parent;
List _itemlist = null;
String _qry = "";
SQL.ResultSetWrapper _res = null;
String _strurl = "";
httpjob _job = null;
JSONParser _parser = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
      try {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
break;

case 1:
this.state = 22;
this.catchState = 21;
this.state = 3;
break;

case 3:
this.state = 4;
this.catchState = 21;
_itemlist = new List();
_itemlist.Initialize();
_itemlist.Add(Common.createMap(new Object[] {"user_id",main._userid,"user_password",main._userpassword,"id",0}).getObject());
_qry = "SELECT id FROM MyTemp";
_res = new SQL.ResultSetWrapper();
_res = (SQL.ResultSetWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.ResultSetWrapper(), main._database.ExecQuery(_qry));
break;

case 4:
this.state = 7;
if (_res.NextRow()) {
this.state = 6;
}
break;

case 6:
this.state = 4;
_itemlist.Add(Common.createMap(new Object[] {"user_id","","user_password","","id",_res.GetInt("id")}).getObject());
break;

case 7:
this.state = 8;
_res.Close();
_strurl = main._serverurl+"temp-upload.php";
_job = new httpjob();
_job._initialize(processBA,"",main.getObject());
_job._poststring(_strurl,((JSONParser.JSONConverter) AbsObjectWrapper.ConvertToWrapper(new JSONParser.JSONConverter(), _itemlist.getObject())).ToString());
Common.WaitFor("jobdone", processBA, this, _job);
this.state = 23;
return;

case 8:
this.state = 19;
if (_job._success) { 
this.state = 10;
}else {
this.state = 18;
}
break;

case 10:
this.state = 11;
_parser = new JSONParser();
_parser.Initialize(_job._getstring());
break;

case 11:
this.state = 16;
// The first JSON value of the response must equal "Success" for the chain to continue.
if ((_parser.NextValue()).equals("Success")) { 
this.state = 13;
}else {
this.state = 15;
}
break;

case 13:
this.state = 16;
main._uploadnotes();
break;

case 15:
this.state = 16;
Common.LogImpl("","[Main] UploadTemp: "+_job._getstring(),Colors.Red);
break;

case 16:
this.state = 19;
break;

case 18:
this.state = 19;
Common.LogImpl("","[Main] UploadTemp: "+_job._errormessage,Colors.Red);
Common.MsgboxAsync(BA.ObjectToCharSequence("You need to re-enter your password"),BA.ObjectToCharSequence(""),processBA);
break;

case 19:
this.state = 22;
break;

case 21:
this.state = 22;
this.catchState = 0;
Common.LogImpl("","[Main] UploadTemp: "+Common.LastException(main.mostCurrent.activityBA).getMessage(),Colors.Red);
Common.ToastMessageShow(BA.ObjectToCharSequence("Failed to Upload Temp"),false);
break;

case 22:
this.state = -1;
this.catchState = 0;
break;

case 23:
this.state = 8;
_job = (httpjob) result[0];
break;

            }
      } catch (Exception e) {
        if (this.catchState == 0)
            throw e;
        this.state = this.catchState;
        processBA.setLastException(e);
      }
        }
    }
}
/**
 * Holds the two text lines of one list item. Initialize sets both lines to empty strings and marks
 * the record as initialized.
 */
public static class _twolines {
    public String First;
    public boolean IsInitialized;
    public String Second;

    public void Initialize() {
        IsInitialized = true;
        First = "";
        Second = "";
    }

    @Override
    public String toString() {
        return BA.TypeToString(this, false);
    }
}
}
