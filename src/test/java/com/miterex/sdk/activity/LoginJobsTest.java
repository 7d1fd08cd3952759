/*
 * Drives LoginActivity through its screens as a player would, and checks that each way in ends in
 * a GetLoginReturn message to Unity while refusals show a notice instead. Each test first sets up
 * accounts and flags on the server from AppTest, then opens the screen. It presses controls by
 * their visible text and types into fields by view id. Finally it reads the server's recorded
 * requests by name, along with the list of Unity messages. The form helpers wrap several steps,
 * and assertLoggedIn, assertNotice and waitForText each wait for the asynchronous result before
 * the next step runs, which keeps the steps in order.
 */
package com.miterex.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.miterex.sdk.R;
import com.miterex.sdk.uisdk.account.UpdateInformationFragment;
import com.miterex.sdk.uisdk.login.LoginFragment;
import com.miterex.sdk.uisdk.login.MyChatEmailLoginFragment;
import com.miterex.sdk.uisdk.login.MyChatLoginPhoneFragment;
import com.miterex.sdk.utils.CacheUtils;
import com.telrorix.landofmagic.AppTest;

import org.junit.Test;

import java.util.List;
import java.util.Map;

/** The ways in on the SDK's login screen, from the game's Login() call to Unity's GetLoginReturn. */
public class LoginJobsTest extends AppTest {

    // region jobs

    @Test
    public void accountLoginReachesUnity() {
        // The account must exist on the server before the login, or the request is refused.
        server.addAccount("player01", "secret01");
        LoginActivity login = openLogin();
        logInWithMyID(login, "player01", "secret01");
        assertLoggedIn(login, "player01");
        // findAll returns each recorded request as a map of its fields, which shows the password
        // is sent as typed.
        assertEquals("secret01", server.findAll("login.miterex").get(0).get("password"));
    }

    @Test
    public void registerRefusesTakenNameThenLogsInNewAccount() {
        server.addAccount("player01", "secret01");
        LoginActivity login = openLogin();
        press(login, "Register a MyID");
        // The refused attempt leaves the register form open, so the second register call fills the
        // same fields again.
        register(login, "player01", "secret02", "secret02");
        assertNotice(login, "This user name is already taken.");
        register(login, "player02", "secret02", "secret02");
        assertLoggedIn(login, "player02");
    }

    @Test
    public void quickLoginKeepsGuestTokenForNextTime() {
        LoginActivity login = openLogin();
        press(login, "Quick Login");
        // The returned user id is kept so the later quick login can be shown to come back as the
        // same guest.
        String guest = assertLoggedIn(login, "guest");
        String guestToken = CacheUtils.getGuestToken();
        // An account login answers guestToken null, read as the text "null": the guest token stays.
        LoginActivity account = loginAfterSessionEnds();
        // The account is added only now, after the earlier session was ended by
        // loginAfterSessionEnds.
        server.addAccount("player01", "secret01");
        logInWithMyID(account, "player01", "secret01");
        assertLoggedIn(account, "player01");
        LoginActivity again = loginAfterSessionEnds();
        press(again, "Quick Login");
        assertEquals(guest, assertLoggedIn(again, "guest"));
        // login.guest was sent twice, so last() picks the second request, which must carry the
        // token saved by the first.
        assertEquals(guestToken, last(server.findAll("login.guest")).get("guestToken"));
    }

    @Test
    public void facebookLoginAfterACancel() {
        LoginActivity login = openLogin();
        // The flag makes the next Facebook login end as cancelled. The finally block clears it
        // even if press throws, so the next press and later tests are not cancelled.
        LoginManager.setNextLoginCancelled(true);
        try {
            press(login, "Facebook");
        } finally {
            LoginManager.setNextLoginCancelled(false);
        }
        assertNotice(login, "Login failed. Please try again.");
        // A cancelled Facebook login sends nothing to the server.
        assertTrue(server.findAll("login.social").isEmpty());
        press(login, "Facebook");
        assertLoggedIn(login, "fb");
        Map<String, String> social = server.findAll("login.social").get(0);
        // The access token sent to the server is the one LoginManager produced for its user id,
        // and the type names the network.
        assertEquals("fb-standin-token-" + LoginManager.STAND_IN_USER_ID, social.get("accessToken"));
        assertEquals("Facebook", social.get("type"));
    }

    @Test
    public void myChatPhoneLoginWithZipCode95Selected() {
        // The account name is the bare phone number, because the country code travels in its own
        // ZIPCode field.
        server.addAccount("912345678", "secret01");
        LoginActivity login = openLogin();
        press(login, "MyChat");
        View page = page(login, MyChatLoginPhoneFragment.class);
        Spinner zip = page.findViewById(R.id.spinerZip);
        // The spinner holds more than 200 codes, "95" is selected without any input, and the
        // screen shows it as "+95".
        assertTrue(zip.getCount() > 200);
        assertEquals("95", zip.getSelectedItem());
        assertTrue(screen(login).contains("+95"));
        ((TextView) page.findViewById(R.id.txtPhone)).setText("912345678");
        ((TextView) page.findViewById(R.id.txtPassword)).setText("secret01");
        // The button belongs to the tab page, which is a child fragment, so it is clicked through
        // the page's view rather than found by its text.
        page.findViewById(R.id.btnLogin).performClick();
        assertLoggedIn(login, "912345678");
        Map<String, String> request = server.findAll("login.mychat").get(0);
        assertEquals("phone", request.get("type"));
        assertEquals("95", request.get("ZIPCode"));
    }

    @Test
    public void myChatEmailLogin() {
        server.addAccount("player@mail.example", "secret01");
        LoginActivity login = openLogin();
        press(login, "MyChat");
        // Pressing the Email tab changes which child fragment page() finds.
        press(login, "Email");
        View page = page(login, MyChatEmailLoginFragment.class);
        ((TextView) page.findViewById(R.id.txtEmail)).setText("player@mail.example");
        ((TextView) page.findViewById(R.id.txtPassword)).setText("secret01");
        page.findViewById(R.id.btnLogin).performClick();
        assertLoggedIn(login, "player@mail.example");
        assertEquals("email", server.findAll("login.mychat").get(0).get("type"));
    }

    @Test
    public void forgotPasswordThroughSecurityQuestions() {
        server.addAccount("player01", "secret01");
        server.setSecretQA("player01", "1", "Rex", "3", "Tom");
        LoginActivity login = openLogin();
        press(login, "Forgot password?");
        // Choosing a question before the dialog closes would find no question texts to press.
        assertTrue(host.waitFor(() -> host.dialog() == null)); // the questions arrive
        type(login, R.id.txtUserName, "player01");
        press(login, "Choose a question");
        press(login, "Pet name?");
        type(login, R.id.answer1, "Rex");
        press(login, "Choose a question");
        press(login, "Best friend?");
        type(login, R.id.answer2, "Tom");
        // The first Reset password checks the answers; only after that do the new password fields
        // appear.
        press(login, "Reset password");
        waitForText(login, "Retype new password");
        type(login, R.id.txtNewPassword, "newpass01");
        type(login, R.id.txtReNewPassword, "newpass01");
        press(login, "Reset password");
        assertNotice(login, "Your password has been reset.");
        press(login, "Back");
        press(login, "Back");
        // Logging in with the new password proves the reset reached the server, not just the
        // screen.
        logInWithMyID(login, "player01", "newpass01");
        assertLoggedIn(login, "player01");
    }

    @Test
    public void returningPlayerWithCachedOrDeadToken() {
        server.addAccount("player01", "secret01");
        LoginActivity first = openLogin();
        logInWithMyID(first, "player01", "secret01");
        assertLoggedIn(first, "player01");

        // The token is checked and the screen closes without showing a login screen.
        LoginActivity again = openLogin();
        // The cached token is checked and Unity receives a second GetLoginReturn without any
        // typing. The size of 2 includes the first login's message.
        assertTrue(host.waitFor(() -> unityMessages().size() == 2));
        assertTrue(again.isFinishing());
        // Only the reopening sends login.check; the first login went through the account form.
        assertEquals(1, server.findAll("login.check").size());

        // The killed token fails its check, so the login fragment shows, the cache no longer
        // counts as logged in, and no third message is sent.
        LoginActivity expired = loginAfterSessionEnds();
        assertTrue(current(expired) instanceof LoginFragment);
        assertFalse(CacheUtils.isLogin());
        assertEquals(2, unityMessages().size());
    }

    @Test
    public void maintenanceShowsNoticeAndNoLoginScreen() {
        server.setMaintenance(true);
        launch();
        // host.follow(main) gives the LoginActivity started by the game's Login() call.
        main.Login();
        LoginActivity login = host.follow(main);
        waitForText(login, "The server is under maintenance. Please come back later.");
        // The maintenance notice appears with no fragment behind it, and the activity stays open
        // rather than finishing.
        assertNull(current(login));
        assertFalse(login.isFinishing());
    }

    @Test
    public void updateInfoAfterLoginAtMostOnceADay() {
        server.addAccount("player01", "secret01");
        server.setNeedUpdateInfo("player01", true);
        LoginActivity login = openLogin();
        logInWithMyID(login, "player01", "secret01");
        waitForText(login, "Phone - Please add your phone and email.");
        // While the form is showing, Unity has been told nothing yet; the login is reported only
        // after Save.
        assertTrue(unityMessages().isEmpty());
        type(login, R.id.txtEmail, "player@mail.example");
        type(login, R.id.txtPhone, "0912345678");
        press(login, "Save");
        assertLoggedIn(login, "player01");
        // The phone number reaches the server exactly as typed, leading zero included.
        assertEquals("0912345678", last(server.findAll("account.updateInfo")).get("phone"));

        // The server still asks, but the form was shown today.
        server.setNeedUpdateInfo("player01", true);
        LoginActivity sameDay = openLogin();
        // On the same day, the token login completes straight away and no form is shown, even
        // though the server still asks for one.
        assertTrue(host.waitFor(() -> unityMessages().size() == 2));
        assertNull(current(sameDay));

        // Moving the recorded time 25 hours back puts it past a full day, so the form is due
        // again.
        CacheUtils.setTimeLoginUpdateUserInformation("player01", System.currentTimeMillis() - 25 * 3600 * 1000L);
        LoginActivity nextDay = openLogin();
        // Because the form is shown again, the login is held back and the message count stays at
        // 2.
        assertTrue(current(nextDay) instanceof UpdateInformationFragment);
        assertEquals(2, unityMessages().size());
    }

    // endregion

    // region error paths

    @Test
    public void accountLoginRulesAndServerRefusals() {
        server.addAccount("player01", "secret01");
        LoginActivity login = openLogin();
        press(login, "MyID");
        press(login, "Log in");
        assertNotice(login, "Please enter a user name.");
        // A new char[65] is all '\0', so the replace gives 65 letters 'a', one over the
        // 64-character limit.
        type(login, R.id.txtUserName, new String(new char[65]).replace('\0', 'a'));
        type(login, R.id.txtPassword, "secret01");
        press(login, "Log in");
        assertNotice(login, "The user name can have at most 64 characters.");
        type(login, R.id.txtUserName, "player01");
        type(login, R.id.txtPassword, "abc");
        press(login, "Log in");
        assertNotice(login, "The password must have at least 6 characters.");
        // All three rules are checked on the device, because none of these attempts sent a
        // request.
        assertTrue(server.findAll("login.miterex").isEmpty());

        type(login, R.id.txtPassword, "wrong01");
        press(login, "Log in");
        assertNotice(login, "Wrong user name or password.");
        press(login, "Log in");
        assertNotice(login, "Wrong user name or password.");
        press(login, "Log in");
        // After two wrong passwords, the third attempt gets the wait notice instead of a third
        // wrong-password notice.
        assertNotice(login, "Too many attempts. Please wait 30 seconds and try again.");
        assertTrue(unityMessages().isEmpty());
    }

    @Test
    public void registerRulesAndWaitAfterRepeatedFailures() {
        server.addAccount("player01", "secret01");
        LoginActivity login = openLogin();
        press(login, "Register a MyID");
        register(login, "abc", "secret02", "secret02");
        assertNotice(login, "The user name must have at least 6 characters.");
        register(login, "player02", "secret02", "secret03");
        assertNotice(login, "The passwords do not match.");
        assertTrue(server.findAll("register.submit").isEmpty());

        // Two server refusals for the taken name come first; the third attempt then gets the wait.
        for (int i = 0; i < 2; i++) {
            register(login, "player01", "secret02", "secret02");
            assertNotice(login, "This user name is already taken.");
        }
        register(login, "player01", "secret02", "secret02");
        assertNotice(login, "Too many attempts. Please wait 30 seconds and try again.");
        // Within the wait the screen refuses by itself.
        register(login, "player02", "secret02", "secret02");
        // Only the start of the notice is matched, since the number of seconds left may be below
        // 30 by then.
        assertNotice(login, "Too many attempts. Please wait");
        // Three submits reached the server, so the attempt made during the wait never left the
        // device.
        assertEquals(3, server.findAll("register.submit").size());
    }

    // endregion

    // region helpers

    private void logInWithMyID(LoginActivity login, String userName, String password) {
        // This assumes the login screen is showing, since MyID opens the account form from there.
        press(login, "MyID");
        type(login, R.id.txtUserName, userName);
        type(login, R.id.txtPassword, password);
        press(login, "Log in");
    }

    private void register(LoginActivity login, String userName, String password, String retyped) {
        type(login, R.id.txtUserName, userName);
        type(login, R.id.txtPassword, password);
        type(login, R.id.txtRePassword, retyped);
        press(login, "Register");
    }

    /** Waits for GetLoginReturn of a user whose id starts so; returns that user id. */
    private String assertLoggedIn(LoginActivity login, String userPrefix) {
        // Only a prefix of the user id is matched, because ids such as a guest's are made by the
        // server.
        String start = "AllSDKManager.GetLoginReturn(" + userPrefix;
        assertTrue(screen(login), host.waitFor(() -> !unityMessages().isEmpty()
                && last(unityMessages()).startsWith(start)));
        assertTrue(login.isFinishing());
        String message = last(unityMessages());
        // This takes the text between the opening parenthesis and the first comma, so
        // "AllSDKManager.GetLoginReturn(player01,..." gives "player01".
        return message.substring("AllSDKManager.GetLoginReturn(".length(), message.indexOf(','));
    }

    /** Waits for the notice popup with this text and closes it. */
    private void assertNotice(Activity activity, String text) {
        waitForText(activity, text);
        // OK closes the popup so the next press reaches the screen beneath it.
        press(activity, "OK");
    }

    private void waitForText(Activity activity, String text) {
        // The visible text becomes the failure message, which shows what was on screen when the
        // wait ran out.
        assertTrue(screen(activity), host.waitFor(() -> screen(activity).contains(text)));
    }

    /** The server ends the session; the game's next Login() shows the login screen. */
    private LoginActivity loginAfterSessionEnds() {
        // Only the cached token is killed on the server, so the check on the next open fails while
        // the account still exists.
        server.killToken(CacheUtils.getMytoken());
        LoginActivity login = openLogin();
        // "Quick Login" being visible marks the login screen as ready for the caller.
        waitForText(login, "Quick Login");
        return login;
    }

    /** The view of a tab page of the MyChat screen. */
    private static View page(LoginActivity login, Class<? extends Fragment> type) {
        // Tab pages are child fragments of the current fragment; the first one of the requested
        // type is returned.
        for (Fragment fragment : current(login).getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static <T> T last(List<T> list) {
        // An empty list throws here, which is why assertLoggedIn checks for emptiness before
        // calling last.
        return list.get(list.size() - 1);
    }

    // endregion
}
