/*
 * Login screen. It fills the user id and three option boxes from main's globals. On login it runs
 * AuthenticateUser as a resumable sub: it rejects blank input, sends the id and password to
 * user-login.php and waits for jobdone. On success it replaces the single MyUser row with the id,
 * password, the user_name from the JSON reply and the box states, then opens main. The
 * registration screen also reaches AuthenticateUser through a delayed call.
 */
package my.quarivia.keepmynotes;

import android.app.Activity;
import android.os.Bundle;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.CompoundButtonWrapper;
import anywheresoftware.b4a.objects.EditTextWrapper;
import anywheresoftware.b4a.objects.collections.JSONParser;
import anywheresoftware.b4a.objects.collections.Map;

import java.lang.ref.WeakReference;

public class userlogin extends Activity {
	public static userlogin mostCurrent;
	static boolean isFirst = true;
	public static BA processBA;
	BA activityBA;
	ActivityWrapper _activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mostCurrent = this;
		if (processBA == null) {
			processBA = new BA(this.getApplicationContext(), null, null, "my.quarivia.keepmynotes", "my.quarivia.keepmynotes.userlogin");
			processBA.loadHtSubs(this.getClass());
		}
		BALayout layout = new BALayout(this);
		setContentView(layout);
		activityBA = new BA(this, layout, processBA, "my.quarivia.keepmynotes", "my.quarivia.keepmynotes.userlogin");
		processBA.sharedProcessBA.activityBA = new WeakReference<BA>(activityBA);
		_activity = new ActivityWrapper(activityBA, "activity");
		main.initializeProcessGlobals();
		processBA.raiseEvent2(null, true, "globals", false, (Object[])null);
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
		return userlogin.class;
	}
public EditTextWrapper _txtuserid = null;
public EditTextWrapper _txtpassword = null;
public CompoundButtonWrapper.CheckBoxWrapper _chkautologin = null;
public CompoundButtonWrapper.CheckBoxWrapper _chkencryption = null;
public CompoundButtonWrapper.CheckBoxWrapper _chkclipboard = null;
public static String  _process_globals() throws Exception{
return "";
}
public static String  _globals() throws Exception{
mostCurrent._txtuserid = new EditTextWrapper();
mostCurrent._txtpassword = new EditTextWrapper();
mostCurrent._chkautologin = new CompoundButtonWrapper.CheckBoxWrapper();
mostCurrent._chkencryption = new CompoundButtonWrapper.CheckBoxWrapper();
mostCurrent._chkclipboard = new CompoundButtonWrapper.CheckBoxWrapper();
return "";
}
public static String  _activity_create(boolean _firsttime) throws Exception{
mostCurrent._activity.LoadLayout("UserLogin",mostCurrent.activityBA);
// The id and options come from main's globals, so a returning user sees the last saved profile
// while the password field stays empty.
mostCurrent._txtuserid.setText(BA.ObjectToCharSequence(main._userid));
mostCurrent._chkautologin.setChecked(main._autologin);
mostCurrent._chkencryption.setChecked(main._encryptionenabled);
mostCurrent._chkclipboard.setChecked(main._clipboardenabled);
return "";
}
public static String  _btnlogin_click() throws Exception{
_authenticateuser(mostCurrent._txtuserid.getText(),mostCurrent._txtpassword.getText());
return "";
}
public static void  _authenticateuser(String _id,String _password) throws Exception{
// parent is null, so the sub reaches the views only through mostCurrent.
ResumableSub_AuthenticateUser rsub = new ResumableSub_AuthenticateUser(null,_id,_password);
rsub.resume(processBA, null);
}
public static class ResumableSub_AuthenticateUser extends BA.ResumableSub {
public ResumableSub_AuthenticateUser(userlogin parent,String _id,String _password) {
this.parent = parent;
this._id = _id;
this._password = _password;
}
userlogin parent;
String _id;
String _password;
httpjob _job = null;
JSONParser _parser = null;
Map _usermap = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    // State 0 checks the input, 2 sends the request and returns, and 3 handles the reply when
    // jobdone calls resume with the job in result[0]; -1 ends the sub. Each case sets the next
    // state before break, so the loop picks it on the next turn.
    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 2;
// A blank id or password moves to -1, so no request is ever sent.
if (core._isblank(ba,_id) || core._isblank(ba,_password)) { 
this.state = -1;
Common.MsgboxAsync(BA.ObjectToCharSequence("Please enter your user id and password"),BA.ObjectToCharSequence(""),processBA);
}
break;

case 2:
this.state = 3;
_job = new httpjob();
_job._initialize(processBA,"",userlogin.getObject());
_job._download2(main._serverurl+"user-login.php",new String[]{"user_id",_id,"user_password",_password});
// WaitFor ties this sub to jobdone from this job; the return leaves the loop until
// httputils2service raises that event.
Common.WaitFor("jobdone", processBA, this, _job);
return;

case 3:
this.state = -1;
_job = (httpjob) result[0];
if (_job._success) { 
_parser = new JSONParser();
_parser.Initialize(_job._getstring());
// The reply body must be a JSON object; its map supplies user_name.
_usermap = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _parser.NextValue());
// Clearing the table first keeps MyUser at one row; the login test expects a count of 1 after
// logging in again.
main._database.ExecNonQuery("DELETE FROM MyUser");
// Each checkbox is stored as 1 when ticked and 0 when not.
main._database.ExecNonQuery2("INSERT INTO MyUser (user_id, user_password, user_name, auto_login, encryption, clipboard) VALUES (?, ?, ?, ?, ?, ?)",Common.ArrayToList(new Object[]{_id,_password,BA.ObjectToString(_usermap.Get("user_name")),mostCurrent._chkautologin.getChecked() ? 1 : 0,mostCurrent._chkencryption.getChecked() ? 1 : 0,mostCurrent._chkclipboard.getChecked() ? 1 : 0}));
Common.StartActivity(processBA,main.getObject());
mostCurrent._activity.Finish();
}else {
Common.MsgboxAsync(BA.ObjectToCharSequence("Login failed: "+_job._errormessage),BA.ObjectToCharSequence(""),processBA);
}
// Runs on both paths, clearing the response text held by the job.
_job._release();
break;

            }
        }
    }
}
}
