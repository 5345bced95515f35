/*
 * Screen for viewing, editing and deleting one row of the local MyNotes table. _readlocalnote
 * loads a row by an and keeps its an and id in static fields. _btnsave_click then updates that
 * row, or inserts a new one when an is still 0. _btndelete_click removes the row. Saving always
 * encrypts with main._userpassword and writes nEncrypted 1. When the user closes the screen, main
 * is asked through a delayed call to rebuild its list.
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
import java.text.SimpleDateFormat;
import java.util.Date;

public class noteedit extends Activity {
	public static noteedit mostCurrent;
	static boolean isFirst = true;
	public static BA processBA;
	BA activityBA;
	ActivityWrapper _activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The static handlers reach the views only through mostCurrent, so it must be set before
		// any event is raised.
		mostCurrent = this;
		// processBA is built once per process and survives re-creation of the activity; the tests
		// set it back to null to imitate a new process.
		if (processBA == null) {
			processBA = new BA(this.getApplicationContext(), null, null, "my.quarivia.keepmynotes", "my.quarivia.keepmynotes.noteedit");
			processBA.loadHtSubs(this.getClass());
		}
		BALayout layout = new BALayout(this);
		setContentView(layout);
		activityBA = new BA(this, layout, processBA, "my.quarivia.keepmynotes", "my.quarivia.keepmynotes.noteedit");
		processBA.sharedProcessBA.activityBA = new WeakReference<BA>(activityBA);
		_activity = new ActivityWrapper(activityBA, "activity");
		main.initializeProcessGlobals();
		// globals runs first so the wrapper fields exist before the layout is loaded and the
		// fields are used.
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
		// isFinishing tells activity_pause whether the screen is closing for good rather than only
		// going to the background.
		processBA.raiseEvent2(_activity, true, "activity_pause", false, isFinishing());
		processBA.setActivityPaused(true);
		mostCurrent = null;
	}
	public static Class<?> getObject() {
		return noteedit.class;
	}
public EditTextWrapper _txtsubject = null;
public EditTextWrapper _txttext = null;
/**
 * _an is the local row key and _id the row's id column. _an of 0 means a note that has not been
 * saved yet.
 */
public static int _an = 0;
public static int _id = 0;
public static String  _process_globals() throws Exception{
return "";
}
public static String  _globals() throws Exception{
mostCurrent._txtsubject = new EditTextWrapper();
mostCurrent._txttext = new EditTextWrapper();
return "";
}
public static String  _activity_create(boolean _firsttime) throws Exception{
mostCurrent._activity.LoadLayout("NoteEdit",mostCurrent.activityBA);
// Reset on every creation, so the screen edits a new note unless _readlocalnote is called
// afterwards.
_an = 0;
_id = 0;
return "";
}
public static String  _activity_pause(boolean _userclosed) throws Exception{
if (_userclosed) { 
Common.CallSubDelayed(processBA,main.getObject(),"ListLocalNotes");
 }
return "";
}
public static String  _readlocalnote(int _noteid) throws Exception{
SQL.ResultSetWrapper _res = new SQL.ResultSetWrapper();
_res.setObject(main._database.ExecQuery2("SELECT id, nSubject, nText, nEncrypted FROM MyNotes WHERE an = ?",new String[]{BA.NumberToString(_noteid)}));
// If several rows match, the last one read wins; if none matches, _an, _id and the fields keep
// their earlier values.
while (_res.NextRow()) {
_an = _noteid;
_id = _res.GetInt("id");
mostCurrent._txtsubject.setText(_decode(_res.GetString("nSubject"),_res.GetInt("nEncrypted")));
mostCurrent._txttext.setText(_decode(_res.GetString("nText"),_res.GetInt("nEncrypted")));
 }
_res.Close();
return "";
}
public static String  _decode(String _text,int _encrypted) throws Exception{
// nEncrypted 1 decrypts with the user's password and 3 with the stored user hash; any other value
// is shown as stored. A blank key gives the same marker text that _decrypt returns on failure.
if (_encrypted==1) { 
return core._isblank(processBA,main._userpassword) ? "<Invalid password>" : core._decrypt(processBA,_text,main._userpassword);
 }else if(_encrypted==3) { 
return core._isblank(processBA,main._userhash) ? "<Invalid password>" : core._decryptwithhash(processBA,_text,main._userhash);
 }
return _text;
}
public static String  _btnsave_click() throws Exception{
String _now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",BA.cul).format(new Date());
String _subject = core._encrypt(processBA,mostCurrent._txtsubject.getText(),main._userpassword);
String _text = core._encrypt(processBA,mostCurrent._txttext.getText(),main._userpassword);
// _an of 0 inserts a row with id 0 and a saved_on time; otherwise the existing row is overwritten
// and gets a modified_on time.
if (_an==0) { 
main._database.ExecNonQuery2("INSERT INTO MyNotes (id, saved_on, nSubject, nText, nEncrypted) VALUES (0, ?, ?, ?, 1)",Common.ArrayToList(new Object[]{_now,_subject,_text}));
 }else {
main._database.ExecNonQuery2("UPDATE MyNotes SET nSubject = ?, nText = ?, nEncrypted = 1, modified_on = ? WHERE an = ?",Common.ArrayToList(new Object[]{_subject,_text,_now,_an}));
 }
mostCurrent._activity.Finish();
return "";
}
public static String  _btndelete_click() throws Exception{
main._database.ExecNonQuery2("DELETE FROM MyNotes WHERE an = ?",Common.ArrayToList(new Object[]{_an}));
// A nonzero id is recorded in MyTemp once the local row is gone; an id of 0 records nothing.
if (_id!=0) { 
main._database.ExecNonQuery2("INSERT INTO MyTemp (id) VALUES (?)",Common.ArrayToList(new Object[]{_id}));
 }
mostCurrent._activity.Finish();
return "";
}
}
