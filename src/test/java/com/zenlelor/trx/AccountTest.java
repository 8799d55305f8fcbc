/*
 * Drives the login, sign-up and password-reset screens against a stub server. Each test checks
 * what the screens leave behind: stored preferences, toasts, field errors, the logged-in role and
 * mail in the server's outbox. Tests move between an activity and the one it starts with open and
 * returnResult, so they follow the same screen order the app uses. Passwords the server mails are
 * read back from the newest outbox message and then used to log in, which proves the mailed value
 * works.
 */
package com.zenlelor.trx;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import trxserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class AccountTest extends AppTest {

    /**
     * Reads only the last mail, so it must run right after the action that sent it. The regex
     * captures the run of non-space characters after "password is: ", and the assertion fails the
     * test when no such text is present. On an empty outbox, get(-1) throws before any matching.
     */
    private String mailedPassword() {
        List<StubServer.Mail> outbox = server.outbox();
        Matcher matcher = Pattern.compile("password is: (\\S+)").matcher(outbox.get(outbox.size() - 1).text);
        assertTrue(matcher.find());
        return matcher.group(1);
    }

    @Test
    public void memberLogsInAndLandsOnTheMainScreen() throws Exception {
        // A login stores the member under separate preference keys: the internal unique_id, the ID
        // number, name and email. The phone appears only inside the JSON text kept under "users".
        ScrollingActivity main = logInAsMember();
        assertEquals("3", prefs().getString("unique_id", null));
        assertEquals("Noa Mizrahi", prefs().getString("name", null));
        assertEquals("100000003", prefs().getString("id", null));
        assertEquals("noa@trx.example", prefs().getString("email", null));
        assertTrue(prefs().getString("users", "").contains("\"phone\":\"0503333333\""));
        assertTrue(prefs().getBoolean("isLoggedIn", false));
        // An ordinary member is neither admin nor supervisor, which the two role checks below rely
        // on.
        assertFalse(main.isAdmin());
        assertFalse(main.isSuperVisor());
    }

    @Test
    public void wrongPasswordIsRefusedAndTheScreenStays() throws Exception {
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.input_id, "100000003");
        type(login, R.id.input_password, "wrong");
        login.findViewById(R.id.btn_login).performClick();
        // A refused login shows only a toast. The screen stays open and the logged-in flag stays
        // false.
        assertEquals("Wrong ID number or password", awaitToast());
        assertFalse(login.isFinishing());
        assertFalse(prefs().getBoolean("isLoggedIn", false));
    }

    @Test
    public void storedLoginSkipsTheScreen() throws Exception {
        // Seeding unique_id and isLoggedIn before launch makes the login screen finish at once and
        // hand over to the main screen.
        prefs().edit().putString("unique_id", "3").putBoolean("isLoggedIn", true).apply();
        LoginActivity login = launch(LoginActivity.class, null);
        assertTrue(login.isFinishing());
        // settled: the reply to the main screen's request comes in here, not as a stray toast in the next test
        settled(open(login, ScrollingActivity.class));
    }

    @Test
    public void adminAndCoachLogInWithTheirRoles() throws Exception {
        ScrollingActivity admin = logInAsAdmin();
        assertTrue(admin.isAdmin());
        assertFalse(admin.isSuperVisor());
        // Both roles are checked in one test, so the first session is logged out before the second
        // login.
        logOut();
        ScrollingActivity coach = logInAsCoach();
        assertFalse(coach.isAdmin());
        assertTrue(coach.isSuperVisor());
    }

    /**
     * Fills every sign-up field with an ID number no seeded member has, so a caller can change one
     * field to test a refusal. The date dialog's month counts from zero, so month 4 shows as 05 in
     * the birth date field.
     */
    private UserSignup openSignup(LoginActivity login) {
        login.findViewById(R.id.link_signup).performClick();
        UserSignup signup = open(login, UserSignup.class);
        type(signup, R.id.input_user_id, "200000005");
        type(signup, R.id.input_user_name, "Rina Bar");
        type(signup, R.id.input_user_email, "rina@trx.example");
        type(signup, R.id.input_user_phone, "0505555555");
        signup.findViewById(R.id.input_user_age).performClick();
        pickDate(1992, 4, 17);
        return signup;
    }

    @Test
    public void signUpMailsAPasswordThatLogsIn() throws Exception {
        LoginActivity login = launch(LoginActivity.class, null);
        UserSignup signup = openSignup(login);
        assertEquals("17-05-1992", text(signup, R.id.input_user_age));
        signup.findViewById(R.id.btn_submit).performClick();
        // Submitting finishes the sign-up screen. returnResult then passes its result to the login
        // screen, which shows the done toast.
        waitUntil(signup::isFinishing);
        returnResult(signup, login);
        assertEquals(login.getString(R.string.signup_done), awaitToast());

        logOut();
        // Logging in with the ID number and the mailed password proves the account exists and the
        // mailed password is its password.
        logIn("200000005", mailedPassword());
        assertEquals("rina@trx.example", prefs().getString("email", null));
    }

    @Test
    public void signUpRefusesAnEmptyFieldAndATakenId() throws Exception {
        LoginActivity login = launch(LoginActivity.class, null);
        UserSignup signup = openSignup(login);
        // An empty field is caught on the screen itself. The field gets an error and nothing
        // reaches the server, so the outbox stays empty.
        type(signup, R.id.input_user_phone, "");
        signup.findViewById(R.id.btn_submit).performClick();
        assertNotNull(((TextView) signup.findViewById(R.id.input_user_phone)).getError());
        assertTrue(server.outbox().isEmpty());

        type(signup, R.id.input_user_phone, "0505555555");
        // With every field filled, a seeded member's ID number gets past the screen, and the
        // server's refusal arrives as a toast. The screen stays open for a correction.
        type(signup, R.id.input_user_id, "100000003");
        signup.findViewById(R.id.btn_submit).performClick();
        assertEquals("A user with this ID number already exists", awaitToast());
        assertFalse(signup.isFinishing());
    }

    @Test
    public void resetPasswordMailsANewPasswordAndRefusesAnUnknownPair() throws Exception {
        LoginActivity login = launch(LoginActivity.class, null);
        login.findViewById(R.id.link_forgot).performClick();
        ForgotPasswordActivity reset = open(login, ForgotPasswordActivity.class);
        // An ID number paired with an email that is not its own is refused without sending any
        // mail.
        type(reset, R.id.input_id, "100000003");
        type(reset, R.id.input_email, "someone@trx.example");
        reset.findViewById(R.id.btn_reset).performClick();
        assertEquals("No user has this ID number and e-mail", awaitToast());
        assertTrue(server.outbox().isEmpty());

        type(reset, R.id.input_email, "noa@trx.example");
        // a server error lets the member try again
        server.failOperations("reset_password");
        reset.findViewById(R.id.btn_reset).performClick();
        // The failure is handled once the button is enabled again and the latest dialog has
        // closed. Only then is it fair to check that the screen did not finish.
        waitUntil(() -> reset.findViewById(R.id.btn_reset).isEnabled() && !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(reset.isFinishing());
        // Called with no operation names, so the next tap is not failed by the stub.
        server.failOperations();
        reset.findViewById(R.id.btn_reset).performClick();
        waitUntil(reset::isFinishing);
        returnResult(reset, login);
        assertEquals(login.getString(R.string.reset_done), awaitToast());
        // unique_id 3 after this login shows the reset password belongs to the same seeded member.
        logIn("100000003", mailedPassword());
        assertEquals("3", prefs().getString("unique_id", null));
    }
}
