/*
 * Test base that resets the activities' static state, runs a NotesServer and drives screens
 * through Robolectric. Views are found by tag and main-looper work is flushed with idle. Screen
 * changes are followed with next, which launches whatever activity the previous one started.
 * Helpers write straight to main's database to set up a profile or notes without going through the
 * screens.
 */
package my.quarivia.keepmynotes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.sql.SQL;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import notesserver.NotesServer;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the app as a new process would, from main, and waits for the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	NotesServer server;
	String serverUrl = "";

	@Before
	public void newProcess() throws Exception {
		// Each activity keeps processBA and isFirst in static fields that outlive a test, so
		// clearing them makes every test start like a fresh process.
		main.processBA = start.processBA = userlogin.processBA = userregister.processBA = userpassword.processBA = noteedit.processBA = null;
		main.isFirst = start.isFirst = userlogin.isFirst = userregister.isFirst = userpassword.isFirst = noteedit.isFirst = true;
		// processGlobalsRun is private in main, so reflection resets it and lets
		// initializeProcessGlobals run again.
		Field f = main.class.getDeclaredField("processGlobalsRun");
		f.setAccessible(true);
		f.set(null, false);
		BA.queued.clear();
		// Clears old dialogs so message() only sees ones from this test.
		ShadowAlertDialog.reset();
	}

	/** The server stand-in with the account ann / secret. */
	void serve() throws Exception {
		server = new NotesServer();
		serverUrl = server.start();
		// The array holds the password first and the display name second; the password test reads
		// index 0.
		server.users.put("ann", new String[] {"secret", "Ann"});
	}

	@After
	public void stopServer() {
		if (server != null) server.stop();
	}

	static void idle() {
		// Runs the main looper for 50 ms of shadow time, so posted tasks such as events from
		// request threads get handled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		// Up to 300 rounds of a 10 ms real sleep plus an idle, about 3 s in all, before asserting
		// the condition one last time.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	static <T extends Activity> ActivityController<T> launch(Class<T> c, Intent intent) {
		// setup takes the activity through create, start and resume.
		ActivityController<T> ac = Robolectric.buildActivity(c, intent).setup();
		idle();
		return ac;
	}

	/** The newest activity that the app started, checked to be of class c. */
	static <T extends Activity> ActivityController<T> next(Activity from, Class<T> c) {
		// Each started intent is taken only once; on a mismatch the assertion message shows the
		// intent found, or null.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertTrue(String.valueOf(i), i != null && i.getComponent().getClassName().equals(c.getName()));
		return launch(c, i);
	}

	static void click(Activity a, String tag) {
		a.getWindow().getDecorView().findViewWithTag(tag).performClick();
		idle();
	}

	/**
	 * Takes tag and text pairs, so an even-length argument list is expected.
	 */
	static void type(Activity a, String... tagsAndTexts) {
		for (int i = 0; i < tagsAndTexts.length; i += 2)
			((EditText) a.getWindow().getDecorView().findViewWithTag(tagsAndTexts[i])).setText(tagsAndTexts[i + 1]);
	}

	static void menu(Activity a, String title) {
		// A fresh RoboMenu filled by the activity's own onCreateOptionsMenu; the item is then
		// found by its title.
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		menu.findMenuItem(title).click();
		idle();
	}

	static String message() {
		android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// An empty string means no dialog has been shown since the reset.
		return d == null ? "" : String.valueOf(shadowOf(d).getMessage());
	}

	/** The list's rows as "first line|second line". */
	static List<String> rows(main m) {
		android.widget.ListView lv = m._listview1.getObject();
		List<String> r = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Each row is rendered through the adapter's getView and read from the two standard
			// text views.
			android.view.View v = lv.getAdapter().getView(i, null, lv);
			r.add(((android.widget.TextView) v.findViewById(android.R.id.text1)).getText() + "|"
					+ ((android.widget.TextView) v.findViewById(android.R.id.text2)).getText());
		}
		return r;
	}

	static void addNote(int id, String saved, String modified, String subject, String text, int encrypted) {
		main._database.ExecNonQuery2("INSERT INTO MyNotes (id, saved_on, modified_on, nSubject, nText, nEncrypted) VALUES (?, ?, ?, ?, ?, ?)",
				Common.ArrayToList(new Object[] {id, saved, modified, subject, text, encrypted}));
	}

	static String one(String query) {
		SQL.ResultSetWrapper r = new SQL.ResultSetWrapper();
		r.setObject(main._database.ExecQuery(query));
		r.NextRow();
		// Reads column 0 of the first row, so the query must return at least one row.
		String s = r.getObject().getString(0);
		r.Close();
		return s;
	}

	/** The first start of the app, pointed at the server stand-in when there is one. */
	ActivityController<main> firstStart() {
		ActivityController<main> m = launch(main.class, null);
		// Set after launch, so this URL replaces whatever main set during its start.
		main._serverurl = serverUrl;
		return m;
	}

	/** First start, then the MyUser row as a login writes it. */
	ActivityController<main> loggedIn(int clipboard) throws Exception {
		firstStart();
		// The same columns that a login writes, with auto_login 0 and encryption 1; the second
		// launch makes main read the row.
		main._database.ExecNonQuery2("INSERT INTO MyUser (user_id, user_password, user_name, auto_login, encryption, clipboard) VALUES (?, ?, ?, 0, 1, ?)",
				Common.ArrayToList(new Object[] {"ann", "secret", "Ann", clipboard}));
		return launch(main.class, null);
	}

	/** Opens the list's first note in noteedit. */
	static ActivityController<noteedit> open(ActivityController<main> m) {
		m.get()._listview1.getObject().performItemClick(null, 0, 0);
		// Pausing main stands in for leaving it, before the started noteedit is taken.
		m.pause();
		return next(m.get(), noteedit.class);
	}

	/** A note made with the FAB in noteedit; main is back in front after it. */
	static void newNote(ActivityController<main> m, String subject, String text) {
		click(m.get(), "fab1");
		assertFalse(m.get()._fab1.getIsShowing());
		m.pause();
		ActivityController<noteedit> e = next(m.get(), noteedit.class);
		type(e.get(), "txtsubject", subject, "txttext", text);
		click(e.get(), "btnsave");
		assertTrue(e.get().isFinishing());
		// noteedit is taken down fully before main resumes, so main's resume runs after the save.
		e.pause().stop().destroy();
		m.resume();
		idle();
	}
}
