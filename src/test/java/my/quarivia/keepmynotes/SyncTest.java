/*
 * Tests syncing local notes with the server that serve() starts. That server's notes map is keyed
 * by server id, and its users map holds each account's password at index 0. A sync begins with a
 * long click on the floating button, and success shows the toast "Success: Synced". A wrong
 * password yields a re-authentication dialog instead.
 */
package my.quarivia.keepmynotes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SyncTest extends AppTestBase {
	static void sync(ActivityController<main> m) throws Exception {
		// Clearing toasts first keeps the wait from matching an earlier sync's success toast.
		ShadowToast.reset();
		m.get()._fab1.getObject().performLongClick();
		await(() -> "Success: Synced".equals(ShadowToast.getTextOfLatestToast()));
	}

	static String localIds() {
		// group_concat with ", " makes this match a key set's toString, such as "[1, 2, 3]".
		return "[" + one("SELECT group_concat(id, ', ') FROM MyNotes") + "]";
	}

	@Test
	public void syncGivesServerIdsAndCarriesDeletionsBothWays() throws Exception {
		serve();
		ActivityController<main> m = loggedIn(0);
		addNote(0, "2020-01-01 10:00:00", "2020-02-01 10:00:00", core._encrypt(null, "Old", "secret"), "", 1);
		newNote(m, "One", "1");
		newNote(m, "Two", "2");
		sync(m);
		assertEquals("[1, 2, 3]", server.notes.keySet().toString());
		// The three notes, all with local id 0 before the sync, now carry the server ids.
		assertEquals("[1, 2, 3]", localIds());
		assertTrue(rows(m.get()).toString().matches("\\[(One.*Two|Two.*One).*, Old\\|2020-02-01 10:00:00]"));
		ActivityController<noteedit> e = open(m);
		int deleted = noteedit._id;
		click(e.get(), "btndelete");
		e.pause().stop().destroy();
		m.resume();
		sync(m);
		assertEquals(2, server.notes.size());
		assertFalse(server.notes.containsKey(deleted));
		assertEquals(server.notes.keySet().toString(), localIds());
		// A deletion made on the server side is removed locally by the next sync.
		server.deleteNote("ann", server.notes.keySet().iterator().next());
		sync(m);
		assertEquals(server.notes.keySet().toString(), localIds());
		assertEquals(1, rows(m.get()).size());
	}

	@Test
	public void wrongPasswordOffersReauthentication() throws Exception {
		serve();
		ActivityController<main> m = loggedIn(0);
		server.users.get("ann")[0] = "changed";
		while (shadowOf(m.get()).getNextStartedActivity() != null) ;
		for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
			ShadowAlertDialog.reset();
			m.get()._fab1.getObject().performLongClick();
			await(() -> message().equals("Invalid account!\nDo you want to re-authenticate?"));
			ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
			idle();
		}
		ActivityController<userlogin> l = next(m.get(), userlogin.class);
		await(() -> message().equals("Login failed: Invalid user id or password"));
		assertNull(shadowOf(m.get()).getNextStartedActivity());
		type(l.get(), "txtpassword", "changed");
		click(l.get(), "btnlogin");
		await(() -> l.get().isFinishing());
		assertEquals("changed", one("SELECT user_password FROM MyUser"));
	}
}
