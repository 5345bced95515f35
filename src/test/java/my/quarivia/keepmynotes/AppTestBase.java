package my.quarivia.keepmynotes;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the app as a new process would, from main, and waits for the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	@Before
	public void newProcess() throws Exception {
		main.processBA = start.processBA = userlogin.processBA = userregister.processBA = userpassword.processBA = noteedit.processBA = null;
		main.isFirst = start.isFirst = userlogin.isFirst = userregister.isFirst = userpassword.isFirst = noteedit.isFirst = true;
		Field f = main.class.getDeclaredField("processGlobalsRun");
		f.setAccessible(true);
		f.set(null, false);
		BA.queued.clear();
		ShadowAlertDialog.reset();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	static <T extends Activity> ActivityController<T> launch(Class<T> c, Intent intent) {
		ActivityController<T> ac = Robolectric.buildActivity(c, intent).setup();
		idle();
		return ac;
	}

	/** The next activity that the app started, checked to be of class c. */
	static <T extends Activity> ActivityController<T> next(Activity from, Class<T> c) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertTrue(String.valueOf(i), i != null && i.getComponent().getClassName().equals(c.getName()));
		return launch(c, i);
	}

	static void click(Activity a, String tag) {
		a.getWindow().getDecorView().findViewWithTag(tag).performClick();
		idle();
	}

	/** The list's rows as "first line|second line". */
	static java.util.List<String> rows(main m) {
		android.widget.ListView lv = m._listview1.getObject();
		java.util.List<String> r = new java.util.ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			android.view.View v = lv.getAdapter().getView(i, null, lv);
			r.add(((android.widget.TextView) v.findViewById(android.R.id.text1)).getText() + "|"
					+ ((android.widget.TextView) v.findViewById(android.R.id.text2)).getText());
		}
		return r;
	}

	/** First start, then the MyUser row as a login writes it. */
	static ActivityController<main> loggedIn(int clipboard) throws Exception {
		launch(main.class, null);
		main._database.ExecNonQuery2("INSERT INTO MyUser (user_id, user_password, user_name, auto_login, encryption, clipboard) VALUES (?, ?, ?, 0, 1, ?)",
				Common.ArrayToList(new Object[] {"ann", "secret", "Ann", clipboard}));
		return launch(main.class, null);
	}
}
