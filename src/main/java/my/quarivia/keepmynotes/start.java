/*
 * First screen. Its two buttons open the login or the registration screen and then finish this
 * one, so Back does not return to it. It has no view fields, so it raises no globals event, and
 * its onPause raises no activity_pause.
 */
package my.quarivia.keepmynotes;

import android.app.Activity;
import android.os.Bundle;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.ActivityWrapper;

import java.lang.ref.WeakReference;

public class start extends Activity {
	public static start mostCurrent;
	static boolean isFirst = true;
	public static BA processBA;
	BA activityBA;
	ActivityWrapper _activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mostCurrent = this;
		if (processBA == null) {
			processBA = new BA(this.getApplicationContext(), null, null, "my.quarivia.keepmynotes", "my.quarivia.keepmynotes.start");
			processBA.loadHtSubs(this.getClass());
		}
		BALayout layout = new BALayout(this);
		setContentView(layout);
		activityBA = new BA(this, layout, processBA, "my.quarivia.keepmynotes", "my.quarivia.keepmynotes.start");
		processBA.sharedProcessBA.activityBA = new WeakReference<BA>(activityBA);
		_activity = new ActivityWrapper(activityBA, "activity");
		// Runs main's process-global setup before any handler here, so that state is ready
		// whichever activity starts the process.
		main.initializeProcessGlobals();
		processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
		isFirst = false;
	}
	@Override
	public void onResume() {
		super.onResume();
		mostCurrent = this;
		processBA.setActivityPaused(false);
	}
	@Override
	public void onPause() {
		super.onPause();
		processBA.setActivityPaused(true);
		mostCurrent = null;
	}
	public static Class<?> getObject() {
		return start.class;
	}
public static String  _process_globals() throws Exception{
return "";
}
public static String  _activity_create(boolean _firsttime) throws Exception{
mostCurrent._activity.LoadLayout("Start",mostCurrent.activityBA);
return "";
}
public static String  _btnlogin_click() throws Exception{
Common.StartActivity(processBA,userlogin.getObject());
// Finishing right after the start takes this screen off the back stack.
mostCurrent._activity.Finish();
return "";
}
public static String  _btnregister_click() throws Exception{
Common.StartActivity(processBA,userregister.getObject());
mostCurrent._activity.Finish();
return "";
}
}
