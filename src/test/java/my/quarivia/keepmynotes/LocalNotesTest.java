/*
 * Robolectric tests that drive the note app's activities through AppTestBase helpers. They check
 * the local SQLite tables and main's list, whose rows read subject|date. Most tests call loggedIn
 * with a clipboard setting, seed MyNotes with addNote and then launch main. A handoff between
 * activities is checked by asserting that the old one is finishing and getting the new one from
 * next. The tests treat "secret" as the logged-in password that decrypts kind-1 notes.
 */
package my.quarivia.keepmynotes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import anywheresoftware.b4a.objects.streams.File;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class LocalNotesTest extends AppTestBase {
	@Test
	public void firstStartCreatesDatabaseAndOpensStart() throws Exception {
		ActivityController<main> m = launch(main.class, null);
		assertTrue(File.Exists(File.getDirInternal(), "keepmynotesdata.db"));
		// COUNT(*) over the cross join is the product of the three row counts, so "0" holds when
		// at least one of the tables is empty.
		assertEquals("0", one("SELECT COUNT(*) FROM MyUser, MyTemp, MyNotes"));
		assertTrue(m.get().isFinishing());
		ActivityController<start> s = next(m.get(), start.class);
		click(s.get(), "btnregister");
		assertTrue(s.get().isFinishing());
		next(s.get(), userregister.class);
		// The start launched first finished after the register click, so a fresh one is launched
		// to reach the login button.
		s = launch(start.class, null);
		click(s.get(), "btnlogin");
		next(s.get(), userlogin.class);
	}

	@Test
	public void listIsNewestFirstWithSubjectsDecryptedByKind() throws Exception {
		loggedIn(0);
		// Kind 3 notes decrypt with this user_hash, kind 1 notes with the password "secret", and
		// kind 0 notes show as stored.
		main._database.ExecNonQuery("UPDATE MyApp SET user_hash = 'h4sh'");
		addNote(1, "2026-01-01 10:00:00", "2026-03-01 10:00:00", core._encrypt(null, "Beta", "secret"), "", 1);
		addNote(2, "2026-02-01 10:00:00", null, core._encrypt(null, "Alpha", "h4sh"), "", 3);
		addNote(3, "2026-04-01 10:00:00", "0000-00-00 00:00:00", "Plain", "", 0);
		addNote(4, "2026-01-15 10:00:00", "null", core._encrypt(null, "x", "other"), "", 1);
		ActivityController<main> m = launch(main.class, null);
		// A row shows modified_on unless it is empty (null, the text "null" or all zeros);
		// otherwise it shows the creation date. Rows sort newest first by that date: Apr 1 (note
		// 3), Mar 1 (note 1), Feb 1 (note 2), Jan 15 (note 4). Note 4 was encrypted with "other",
		// so its subject reads "<Invalid password>".
		assertEquals(Arrays.asList("Plain|2026-04-01 10:00:00", "Beta|2026-03-01 10:00:00", "Alpha|2026-02-01 10:00:00",
				"<Invalid password>|2026-01-15 10:00:00"), rows(m.get()));
	}

	@Test
	public void fabMakesNewEncryptedNoteAndListShowsIt() throws Exception {
		ActivityController<main> m = loggedIn(0);
		newNote(m, "Shopping", "milk");
		// A new note is kept locally with id 0 and nEncrypted 1 until a sync gives it a server id.
		String saved = one("SELECT saved_on FROM MyNotes WHERE id = 0 AND nEncrypted = 1");
		assertTrue(saved.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("milk", core._decrypt(null, one("SELECT nText FROM MyNotes"), "secret"));
		assertEquals(Arrays.asList("Shopping|" + saved), rows(m.get()));
		assertTrue(m.get()._fab1.getIsShowing());
	}

	@Test
	public void openedNoteIsEditedThenDeletedAndQueuedForServer() throws Exception {
		loggedIn(0);
		addNote(7, "2026-01-01 10:00:00", null, core._encrypt(null, "Old", "secret"), core._encrypt(null, "text", "secret"), 1);
		ActivityController<main> m = launch(main.class, null);
		ActivityController<noteedit> e = open(m);
		assertEquals("Old", e.get()._txtsubject.getText());
		assertEquals("text", e.get()._txttext.getText());
		e.get()._txtsubject.setText("New");
		click(e.get(), "btnsave");
		// Closing the editor and resuming main lets the list show the new subject checked below.
		e.pause().stop().destroy();
		m.resume();
		idle();
		assertNotNull(one("SELECT modified_on FROM MyNotes WHERE id = 7"));
		assertEquals("New", rows(m.get()).get(0).split("\\|")[0]);
		e = open(m);
		click(e.get(), "btndelete");
		// Deleting removes the local row and records its id in MyTemp, which queues the deletion
		// for the next sync.
		assertEquals("0", one("SELECT COUNT(*) FROM MyNotes"));
		assertEquals("7", one("SELECT id FROM MyTemp"));
	}

	@Test
	public void longClickCopiesOnlyWithClipboardOn() throws Exception {
		// Pass 0 runs with the clipboard setting off and pass 1 with it on, each after newProcess,
		// with note text "copy me0" or "copy me1".
		for (int clipboard = 0; clipboard < 2; clipboard++) {
			newProcess();
			loggedIn(clipboard);
			addNote(1, "2026-01-0" + (clipboard + 1) + " 10:00:00", null, "s", core._encrypt(null, "copy me" + clipboard, "secret"), 1);
			ListView lv = launch(main.class, null).get()._listview1.getObject();
			lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
			idle();
			ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
			// Only pass 1 must leave "copy me1" as the primary clip and show a dialog.
			assertEquals(clipboard == 1, cm.hasPrimaryClip() && cm.getPrimaryClip().getItemAt(0).getText().equals("copy me1"));
			assertEquals(clipboard == 1, ShadowAlertDialog.getLatestAlertDialog().isShowing());
		}
	}

	@Test
	public void menuLogoutAndProVersion() throws Exception {
		loggedIn(0);
		ActivityController<main> m = launch(main.class, null);
		assertTrue(m.get()._pnlshowrecommend.getObject().isShown());
		ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
		assertFalse(m.get()._pnlshowrecommend.getObject().isShown());
		menu(m.get(), "Install Pro Version");
		m.get()._pnlshowrecommend.getObject().performClick();
		// Two market intents are expected: one from the Install Pro Version menu item and one from
		// clicking the panel.
		for (int i = 0; i < 2; i++) {
			Intent market = shadowOf(m.get()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, market.getAction());
			assertTrue(market.getDataString().startsWith("market://details?id="));
		}
		m.get()._pnlshowrecommend.getObject().performLongClick();
		assertEquals("1", one("SELECT hide_recommend FROM MyApp"));
		menu(m.get(), "Logout");
		assertEquals("", one("SELECT user_password FROM MyUser"));
		assertTrue(m.get().isFinishing());
		next(m.get(), start.class);
	}

	@Test
	public void backAsksBeforeQuitting() throws Exception {
		ActivityController<main> m = loggedIn(0);
		// Cancel is pressed first because main must stay open for the second pass; only the
		// positive button finishes it.
		for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
			m.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			idle();
			ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
			idle();
			assertEquals(button == DialogInterface.BUTTON_POSITIVE, m.get().isFinishing());
		}
	}

	@Test
	public void coreDatesAndCipher() throws Exception {
		for (String empty : new String[] {"", null, "null", "0000-00-00 00:00:00"}) assertTrue(core._isemptydate(null, empty));
		assertEquals(0, core._datetoticks(null, "null"));
		assertTrue(core._datetoticks(null, "2026-01-02 00:00:00") > core._datetoticks(null, "2026-01-01 23:59:59"));
		String sealed = core._encrypt(null, "note", "pw");
		assertEquals("note", core._decrypt(null, sealed, "pw"));
		// The key is case sensitive: "PW" fails, and decrypt answers "<Invalid password>" rather
		// than throwing.
		assertEquals("<Invalid password>", core._decrypt(null, sealed, "PW"));
	}
}
