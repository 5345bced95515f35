/*
 * Registration screen. Register reads the id, name and password, rejects blanks and a mismatched
 * confirmation locally, and sends the rest to user-register.php. When jobdone arrives with
 * success, it passes the same id and password to userlogin's AuthenticateUser through
 * CallSubDelayed3 and finishes itself. A failure shows the server's error body.
 */
package my.quarivia.keepmynotes;

import android.app.Activity;
import android.os.Bundle;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.EditTextWrapper;

import java.lang.ref.WeakReference;

public class userregister extends Activity {
	public static userregister mostCurrent;
	static boolean isFirst = true;
	public static BA processBA;
	BA activityBA;
	ActivityWrapper _activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mostCurrent = this;
		if (processBA == null) {
			processBA = new BA(this.getApplicationContext(), null, null, "my.quarivia.keepmynotes", "my.quarivia.keepmynotes.userregister");
			processBA.loadHtSubs(this.getClass());
		}
		BALayout layout = new BALayout(this);
		setContentView(layout);
		activityBA = new BA(this, layout, processBA, "my.quarivia.keepmynotes", "my.quarivia.keepmynotes.userregister");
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
		return userregister.class;
	}
public EditTextWrapper _txtuserid = null;
public EditTextWrapper _txtusername = null;
public EditTextWrapper _txtpassword = null;
public EditTextWrapper _txtconfirm = null;
public static String  _process_globals() throws Exception{
return "";
}
public static String  _globals() throws Exception{
mostCurrent._txtuserid = new EditTextWrapper();
mostCurrent._txtusername = new EditTextWrapper();
mostCurrent._txtpassword = new EditTextWrapper();
mostCurrent._txtconfirm = new EditTextWrapper();
return "";
}
public static String  _activity_create(boolean _firsttime) throws Exception{
mostCurrent._activity.LoadLayout("UserRegister",mostCurrent.activityBA);
return "";
}
public static void  _btnregister_click() throws Exception{
ResumableSub_Register rsub = new ResumableSub_Register(null);
rsub.resume(processBA, null);
}
public static class ResumableSub_Register extends BA.ResumableSub {
public ResumableSub_Register(userregister parent) {
this.parent = parent;
}
userregister parent;
String _id = "";
String _name = "";
String _password = "";
httpjob _job = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 2;
// The values are read once before the checks and kept in fields, so the request and the later
// login use exactly what passed them.
_id = mostCurrent._txtuserid.getText();
_name = mostCurrent._txtusername.getText();
_password = mostCurrent._txtpassword.getText();
// The blank check runs first; a name of only spaces therefore gives "Please fill in all fields"
// before the confirmation is compared.
if (core._isblank(ba,_id) || core._isblank(ba,_name) || core._isblank(ba,_password)) { 
this.state = -1;
Common.MsgboxAsync(BA.ObjectToCharSequence("Please fill in all fields"),BA.ObjectToCharSequence(""),processBA);
}else if(!_password.equals(mostCurrent._txtconfirm.getText())) { 
this.state = -1;
Common.MsgboxAsync(BA.ObjectToCharSequence("The passwords do not match"),BA.ObjectToCharSequence(""),processBA);
}
break;

case 2:
this.state = 3;
_job = new httpjob();
_job._initialize(processBA,"",userregister.getObject());
_job._download2(main._serverurl+"user-register.php",new String[]{"user_id",_id,"user_password",_password,"user_name",_name});
Common.WaitFor("jobdone", processBA, this, _job);
return;

case 3:
this.state = -1;
_job = (httpjob) result[0];
if (_job._success) { 
// userlogin gets started and then runs AuthenticateUser with these values, so the new account is
// logged in without retyping.
Common.CallSubDelayed3(processBA,userlogin.getObject(),"AuthenticateUser",_id,_password);
mostCurrent._activity.Finish();
}else {
Common.MsgboxAsync(BA.ObjectToCharSequence("Register failed: "+_job._errormessage),BA.ObjectToCharSequence(""),processBA);
}
_job._release();
break;

            }
        }
    }
}
}
