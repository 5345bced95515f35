/*
 * Password change screen. ChangePassword checks the old password against main._userpassword and
 * requires a new one that is not blank and matches the confirmation. It then sends both to
 * user-password.php and waits for jobdone. On success it re-encrypts every nEncrypted 1 note under
 * the new password, stores the new password in MyUser and main._userpassword, and closes. The
 * notes are rewritten first because _reencrypt decrypts with main._userpassword, which must still
 * hold the old value.
 */
package my.quarivia.keepmynotes;

import android.app.Activity;
import android.os.Bundle;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.EditTextWrapper;
import anywheresoftware.b4a.sql.SQL;

import java.lang.ref.WeakReference;

public class userpassword extends Activity {
	public static userpassword mostCurrent;
	static boolean isFirst = true;
	public static BA processBA;
	BA activityBA;
	ActivityWrapper _activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mostCurrent = this;
		if (processBA == null) {
			processBA = new BA(this.getApplicationContext(), null, null, "my.quarivia.keepmynotes", "my.quarivia.keepmynotes.userpassword");
			processBA.loadHtSubs(this.getClass());
		}
		BALayout layout = new BALayout(this);
		setContentView(layout);
		activityBA = new BA(this, layout, processBA, "my.quarivia.keepmynotes", "my.quarivia.keepmynotes.userpassword");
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
		return userpassword.class;
	}
public EditTextWrapper _txtoldpassword = null;
public EditTextWrapper _txtnewpassword = null;
public EditTextWrapper _txtconfirm = null;
public static String  _process_globals() throws Exception{
return "";
}
public static String  _globals() throws Exception{
mostCurrent._txtoldpassword = new EditTextWrapper();
mostCurrent._txtnewpassword = new EditTextWrapper();
mostCurrent._txtconfirm = new EditTextWrapper();
return "";
}
public static String  _activity_create(boolean _firsttime) throws Exception{
mostCurrent._activity.LoadLayout("UserPassword",mostCurrent.activityBA);
return "";
}
public static void  _btnsave_click() throws Exception{
ResumableSub_ChangePassword rsub = new ResumableSub_ChangePassword(null);
rsub.resume(processBA, null);
}
public static class ResumableSub_ChangePassword extends BA.ResumableSub {
public ResumableSub_ChangePassword(userpassword parent) {
this.parent = parent;
}
userpassword parent;
String _newpassword = "";
httpjob _job = null;
SQL.ResultSetWrapper _res = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 2;
// Read once in state 0 and kept in a field, so the value survives the wait for jobdone even if the
// box changes.
_newpassword = mostCurrent._txtnewpassword.getText();
// Both checks are local, and the server is contacted only after both pass.
if (!mostCurrent._txtoldpassword.getText().equals(main._userpassword)) { 
this.state = -1;
Common.MsgboxAsync(BA.ObjectToCharSequence("The current password is wrong"),BA.ObjectToCharSequence(""),processBA);
}else if(core._isblank(ba,_newpassword) || !_newpassword.equals(mostCurrent._txtconfirm.getText())) { 
this.state = -1;
Common.MsgboxAsync(BA.ObjectToCharSequence("The new passwords do not match"),BA.ObjectToCharSequence(""),processBA);
}
break;

case 2:
this.state = 3;
_job = new httpjob();
_job._initialize(processBA,"",userpassword.getObject());
_job._download2(main._serverurl+"user-password.php",new String[]{"user_id",main._userid,"user_password",main._userpassword,"new_password",_newpassword});
Common.WaitFor("jobdone", processBA, this, _job);
return;

case 3:
this.state = -1;
_job = (httpjob) result[0];
if (_job._success) { 
_res = new SQL.ResultSetWrapper();
// Only rows with nEncrypted 1 are rewritten; rows marked 3 or stored as plain text keep their
// content.
_res.setObject(main._database.ExecQuery("SELECT an, nSubject, nText FROM MyNotes WHERE nEncrypted = 1"));
while (_res.NextRow()) {
// Each row is updated by its an while the result set over the same table is still open.
main._database.ExecNonQuery2("UPDATE MyNotes SET nSubject = ?, nText = ? WHERE an = ?",Common.ArrayToList(new Object[]{_reencrypt(_res.GetString("nSubject"),_newpassword),_reencrypt(_res.GetString("nText"),_newpassword),_res.GetInt("an")}));
 }
_res.Close();
// No WHERE clause is needed because MyUser holds a single row.
main._database.ExecNonQuery2("UPDATE MyUser SET user_password = ?",Common.ArrayToList(new Object[]{_newpassword}));
main._userpassword = _newpassword;
mostCurrent._activity.Finish();
}else {
Common.MsgboxAsync(BA.ObjectToCharSequence("Change failed: "+_job._errormessage),BA.ObjectToCharSequence(""),processBA);
}
_job._release();
break;

            }
        }
    }
}
/**
 * Decrypts with the current password and encrypts the result under the new one with a fresh IV.
 */
public static String  _reencrypt(String _text,String _newpassword) throws Exception{
return core._encrypt(processBA,core._decrypt(processBA,_text,main._userpassword),_newpassword);
}
}
