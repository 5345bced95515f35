/*
 * Robolectric tests of the account screens against a local NotesServer. Registration is driven
 * through a server refusal and the blank and mismatch errors to a logged-in main. Login covers
 * blank and wrong passwords and the replaced MyUser row. Password change covers both local
 * refusals and checks that the server, MyUser and an encrypted note all follow the new password.
 * Requests run on real threads, so replies are waited for with await, while local refusals are
 * asserted right after the click.
 */
package my.quarivia.keepmynotes;

import static org.junit.Assert.*;

import android.widget.CheckBox;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class AccountsTest extends AppTestBase {
	@Test
	public void registerRefusesBadFormsThenLandsLoggedIn() throws Exception {
		serve();
		ActivityController<start> s = next(firstStart().get(), start.class);
		click(s.get(), "btnregister");
		ActivityController<userregister> r = next(s.get(), userregister.class);
		type(r.get(), "txtuserid", "ann", "txtusername", "Ann", "txtpassword", "pw", "txtconfirm", "pw");
		click(r.get(), "btnregister");
		// serve already holds this user id, so the server refuses it and its error body becomes
		// the message.
		await(() -> message().equals("Register failed: User id already taken"));
		// Only the id and name change; the password and confirmation keep their earlier text.
		type(r.get(), "txtuserid", "bob", "txtusername", " ");
		click(r.get(), "btnregister");
		assertEquals("Please fill in all fields", message());
		type(r.get(), "txtusername", "Bob", "txtconfirm", "px");
		click(r.get(), "btnregister");
		assertEquals("The passwords do not match", message());
		type(r.get(), "txtconfirm", "pw");
		click(r.get(), "btnregister");
		// After registering, userlogin logs in by itself and then finishes, which opens main.
		await(() -> r.get().isFinishing());
		ActivityController<userlogin> l = next(r.get(), userlogin.class);
		await(() -> l.get().isFinishing());
		ActivityController<main> m = next(l.get(), main.class);
		assertFalse(m.get().isFinishing());
		assertEquals("Bob", main._username);
		assertTrue(rows(m.get()).isEmpty());
	}

	@Test
	public void loginRefusesBlankAndWrongPasswordThenReplacesProfile() throws Exception {
		serve();
		ActivityController<main> m = loggedIn(0);
		menu(m.get(), "Logout");
		ActivityController<start> s = next(m.get(), start.class);
		click(s.get(), "btnlogin");
		ActivityController<userlogin> l = next(s.get(), userlogin.class);
		// The id is filled in from the MyUser row written by loggedIn.
		assertEquals("ann", l.get()._txtuserid.getText());
		click(l.get(), "btnlogin");
		assertEquals("Please enter your user id and password", message());
		type(l.get(), "txtpassword", "wrong");
		click(l.get(), "btnlogin");
		await(() -> message().equals("Login failed: Invalid user id or password"));
		type(l.get(), "txtpassword", "secret");
		((CheckBox) l.get().getWindow().getDecorView().findViewWithTag("chkclipboard")).setChecked(true);
		click(l.get(), "btnlogin");
		await(() -> l.get().isFinishing());
		// One row remains after the second login, and its clipboard value comes from the box
		// ticked just before.
		assertEquals("1|ann|secret|1", one("SELECT COUNT(*) || '|' || user_id || '|' || user_password || '|' || clipboard FROM MyUser"));
		next(l.get(), main.class);
		assertTrue(main._clipboardenabled);
	}

	@Test
	public void changePasswordRefusesWrongCurrentOrMismatchThenReencryptsNotes() throws Exception {
		serve();
		loggedIn(0);
		// A note encrypted under the old password with nEncrypted 1, written straight to the
		// database.
		addNote(0, "2026-01-01 10:00:00", null, core._encrypt(null, "Kept", "secret"), core._encrypt(null, "t", "secret"), 1);
		ActivityController<main> m = launch(main.class, null);
		menu(m.get(), "Change Password");
		ActivityController<userpassword> p = next(m.get(), userpassword.class);
		type(p.get(), "txtoldpassword", "wrong", "txtnewpassword", "new", "txtconfirm", "new");
		click(p.get(), "btnsave");
		assertEquals("The current password is wrong", message());
		type(p.get(), "txtoldpassword", "secret", "txtconfirm", "neu");
		click(p.get(), "btnsave");
		assertEquals("The new passwords do not match", message());
		type(p.get(), "txtconfirm", "new");
		click(p.get(), "btnsave");
		await(() -> p.get().isFinishing());
		assertEquals("new", server.users.get("ann")[0]);
		assertEquals("new", one("SELECT user_password FROM MyUser"));
		// The subject still decrypts in a fresh main, so the note was re-encrypted under the new
		// password.
		assertEquals(Arrays.asList("Kept|2026-01-01 10:00:00"), rows(launch(main.class, null).get()));
	}
}
