/*
 * Robolectric tests for the account screens that a logged-in player opens from the floating menu:
 * information, account details, password, upgrade, security questions, language, support and
 * logout. Each test logs in first, either as a quick guest or with a MyID account added to the
 * server, and closes the after-login banner. It then opens a screen with fromFloatingMenu, fills
 * its fields and presses its buttons. The tests check the popup texts, the requests recorded by
 * server.findAll, the password stored on the server and the Unity messages sent to the game. popup
 * waits for the dialog that follows a request, so pressing "OK" afterwards is safe to do in order.
 */
package com.miterex.sdk.uisdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
import android.widget.RadioButton;

import com.miterex.sdk.R;
import com.miterex.sdk.activity.LoginActivity;
import com.miterex.sdk.uisdk.chat_bot.ChatBot;
import com.telrorix.landofmagic.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import standin.host.AndroidHost;

/**
 * The account screens a logged-in player opens from the floating menu over the game: the
 * information/settings screen and what it leads to.
 */
public class AccountJobsTest extends AppTest {

    /**
     * The string is 65 characters long: six runs of 0 to 9, then "0123" and "x", which is one over
     * the 64 character limit.
     */
    private static final String LONG = "0123456789012345678901234567890123456789012345678901234567890123x";

    /** Quick login (a guest account, not active), then the player closes the banner. */
    private void quickLogin() {
        LoginActivity login = openLogin();
        press(login, "Quick Login");
        enterGame(login);
    }

    /** Log in with a MyID account and its password. */
    private void login(String userName, String password) {
        LoginActivity login = openLogin();
        press(login, "MyID");
        type(login, R.id.txtUserName, userName);
        type(login, R.id.txtPassword, password);
        press(login, "Log in");
        enterGame(login);
    }

    private void enterGame(LoginActivity login) {
        // A Unity message shows that the login reached the game, and the banner's "Close" shows
        // after it.
        assertTrue(screen(login), host.waitFor(() -> !unityMessages().isEmpty()));
        assertTrue(host.waitFor(() -> shows(main, "Close")));
        press(main, "Close");
    }

    /** Waits for the popup with this text (after a request, for the server's answer). */
    private void popup(LoginActivity sdk, String text) {
        // Both conditions are needed, since the text alone may already be on the screen before the
        // answer arrives.
        assertTrue(screen(sdk), host.waitFor(() -> host.dialog() != null && screen(sdk).contains(text)));
    }

    @Test
    public void informationOpensEveryScreen() {
        quickLogin();
        LoginActivity info = fromFloatingMenu("Information");
        // Each pair is a row to press and a text its screen shows once loaded.
        String[][] items = {
                // the row, and what its screen shows once loaded
                {"Upgrade account", "Retype password"},
                {"Update information", "Date of birth (yyyy-MM-dd)"},
                {"Security", "Answer your two security questions to reset your password."},
                {"Free gifts", "you both get a gift."},
                {"News", "News"},
                {"Game payment history", "No data yet."},
                {"Wallet history", "0 Coin"},
                {"Promotion history", "Lucky Wheel"}};
        for (String[] item : items) {
            press(info, item[0]);
            // A screen counts as loaded when it has Back, shows its text and no loading dialog is
            // left.
            assertTrue(item[0] + ":\n" + screen(info), host.waitFor(() -> shows(info, "Back")
                    && screen(info).contains(item[1]) && host.dialog() == null));
            if (item[0].equals("News")) {
                // the game's fan page, from the app config
                WebView page = info.findViewById(R.id.webView);
                assertEquals("https://facebook.example/landofmagic", shadowOf(page).getLastLoadedUrl());
            }
            // Back returns to the information screen before the next row is pressed.
            press(info, "Back");
        }
        // After every row the information screen is still the one shown.
        assertTrue(screen(info), screen(info).contains("Change language"));

        // Support: without the Facebook apps, the chat opens the store page in a web dialog.
        press(info, "Support");
        // With no Facebook app installed, Support shows a web dialog on the store page.
        WebView chat = host.dialog().findViewById(R.id.webView);
        assertEquals("https://play.google.com/store/apps/details?id=com.facebook.katana&hl=en",
                shadowOf(chat).getLastLoadedUrl());
        press(info, "Close");
        assertNull(host.dialog());
    }

    @Test
    public void supportChatsWhereTheFacebookAppsAre() {
        quickLogin();
        ShadowPackageManager apps = shadowOf(main.getPackageManager());
        // With only the Facebook app, the chat opens Messenger's web page in the dialog.
        apps.installPackage(app(ChatBot.PACKAGE_FACEBOOK));
        tapFloatingMenu("Support");
        WebView chat = host.dialog().findViewById(R.id.webView);
        assertEquals("https://www.messenger.com/t/200000000000002", shadowOf(chat).getLastLoadedUrl());
        press(main, "Close");

        apps.installPackage(app(ChatBot.PACKAGE_FACEBOOK_MESSENGER));
        tapFloatingMenu("Support");
        assertEquals("fb://messaging/200000000000002", shadowOf(main).getNextStartedActivity().getDataString());
    }

    private static PackageInfo app(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // The app is marked enabled as well as installed.
        info.applicationInfo.enabled = true;
        return info;
    }

    @Test
    public void languageSwitchIsSavedAndTextsFollow() {
        quickLogin();
        LoginActivity security = fromFloatingMenu("Security");
        press(security, "Choose a question");
        // The questions are first in the starting language, and the language dialog below shows
        // Myanmar as checked.
        assertTrue(screen(security), screen(security).contains("Pet name?"));
        host.dialog().dismiss();
        press(security, "Close");

        LoginActivity info = fromFloatingMenu("Information");
        press(info, "Change language");
        assertTrue(((RadioButton) host.dialog().findViewById(R.id.langMyanmar)).isChecked());
        press(info, "English");
        // Choosing a language closes the information screen.
        assertTrue(info.isFinishing());

        security = fromFloatingMenu("Security");
        press(security, "Choose a question");
        assertTrue(screen(security), screen(security).contains("What is the name of your first pet?"));
        List<Map<String, String>> questions = server.findAll("account.getListSecretQuestion");
        // The first question list was asked for with "my", and the last with "en", after the
        // switch.
        assertEquals("my", questions.get(0).get("language"));
        assertEquals("en", questions.get(questions.size() - 1).get("language"));
        host.dialog().dismiss();
        press(security, "Close");

        info = fromFloatingMenu("Information");
        press(info, "Change language");
        // The saved choice survives reopening the screen.
        assertTrue(((RadioButton) host.dialog().findViewById(R.id.langEnglish)).isChecked());
    }

    @Test
    public void logoutReachesTheGame() {
        quickLogin();
        // The greedy .* stops at the last comma, so the token is what lies between it and the
        // closing parenthesis; for example "f(a,b)" gives "b".
        String token = unityMessages().get(0).replaceAll(".*,(.*)\\)", "$1");
        LoginActivity info = fromFloatingMenu("Information");
        press(info, "Log out");
        assertTrue(info.isFinishing());
        // Logging out sends the game MiteRexLoggedOut as the last Unity message.
        assertEquals("AllSDKManager.MiteRexLoggedOut()", unityMessages().get(unityMessages().size() - 1));
        assertTrue(host.waitFor(() -> !server.findAll("login.logout").isEmpty()));
        // The logout request carries the token that the game received at login.
        assertEquals(token, server.findAll("login.logout").get(0).get("token"));
        // the game's next Login() shows the login screen again
        LoginActivity login = openLogin();
        assertTrue(screen(login), screen(login).contains("Quick Login"));
    }

    @Test
    public void changePassword() {
        server.addAccount("player01", "secret1");
        login("player01", "secret1");
        LoginActivity info = fromFloatingMenu("Information");
        press(info, "Change password");
        type(info, R.id.txtCurPassword, "secret1");
        type(info, R.id.txtNewPassword, "secret2");
        type(info, R.id.txtReNewPassword, "secret2");
        press(info, "Confirm");
        popup(info, "Your password has been changed.");
        // The server now holds the new password.
        assertEquals("secret2", server.getPassword("player01"));
        press(info, "OK");
        // back to the account screen of an active account
        assertTrue(screen(info), screen(info).contains("Your MyID is player01. Keep it to log in on other devices."));
    }

    /** ValidateInfoUtil's password rules, then the screen's own and the server's. */
    @Test
    public void changePasswordRules() {
        server.addAccount("player01", "secret1");
        login("player01", "secret1");
        LoginActivity info = fromFloatingMenu("Information");
        press(info, "Change password");
        String[][] cases = {
                // current, new, retyped, message
                {"", "secret2", "secret2", "Please enter a password."},
                {"secret1", "12345", "12345", "The password must have at least 6 characters."},
                {"secret1", LONG, LONG, "The password can have at most 64 characters."},
                {"secret1", "secret1", "secret1", "The new password must be different from the current one."},
                {"secret1", "secret2", "secret3", "The passwords do not match."},
                {"wrong99", "secret2", "secret2", "The current password is wrong."}};
        // Each case must show its message, and OK clears the popup before the next case.
        for (String[] c : cases) {
            type(info, R.id.txtCurPassword, c[0]);
            type(info, R.id.txtNewPassword, c[1]);
            type(info, R.id.txtReNewPassword, c[2]);
            press(info, "Confirm");
            popup(info, c[3]);
            press(info, "OK");
        }
        // Only the wrong-current-password case reached the server, so the other five were stopped
        // on the device.
        assertEquals(1, server.findAll("account.changePassword").size());
        assertEquals("secret1", server.getPassword("player01"));
    }

    @Test
    public void updateInformation() {
        quickLogin();
        LoginActivity info = fromFloatingMenu("Account");
        type(info, R.id.txtName, "Aung Aung");
        type(info, R.id.txtAddress, "Yangon");
        type(info, R.id.txtEmail, "aung@example.com");
        type(info, R.id.txtPhone, "0912345678");
        click(info, R.id.txtDob);
        ((DatePickerDialog) host.dialog()).updateDate(1990, 4, 15);
        press(info, "OK");
        press(info, "Save");
        // Saving closes the screen and shows a toast.
        assertTrue(host.waitFor(info::isFinishing));
        assertEquals("Your information has been updated.", ShadowToast.getTextOfLatestToast());
        List<Map<String, String>> sent = server.findAll("account.updateInfo");
        Map<String, String> update = sent.get(sent.size() - 1);
        // The five sent fields are joined with "|" so that one assertion shows any field that
        // differs.
        assertEquals("Aung Aung|1990-05-15|aung@example.com|Yangon|0912345678", update.get("name") + "|"
                + update.get("birthday") + "|" + update.get("email") + "|" + update.get("address") + "|"
                + update.get("phone"));

        // the screen opens again with what was saved
        info = fromFloatingMenu("Account");
        assertTrue(screen(info), screen(info).contains("1990-05-15"));
    }

    @Test
    public void updateInformationRules() {
        quickLogin();
        LoginActivity info = fromFloatingMenu("Account");
        type(info, R.id.txtEmail, "aung@example");
        press(info, "Save");
        // The email check fails first.
        popup(info, "The email address is not valid.");
        press(info, "OK");
        type(info, R.id.txtEmail, "aung@example.com");
        // With the email fixed, the phone number is checked next.
        type(info, R.id.txtPhone, "09-12x");
        press(info, "Save");
        popup(info, "The phone number is not valid.");
        press(info, "OK");
        // A failed check keeps the screen open.
        assertFalse(info.isFinishing());
    }

    @Test
    public void upgradeQuickLoginAccount() {
        quickLogin();
        // The guest's user name comes from the login message sent to the game.
        String guest = userName();
        LoginActivity info = fromFloatingMenu("Information");
        press(info, "Upgrade account");
        assertTrue(screen(info), screen(info).contains("Your MyID: " + guest));
        type(info, R.id.txtPassword, "secret1");
        type(info, R.id.txtRePassword, "secret1");
        // The first press opened the upgrade screen, and this one submits it.
        press(info, "Upgrade account");
        popup(info, "Your account has been upgraded.");
        press(info, "OK");
        // After OK the screen closes and the server holds the guest's new password.
        assertTrue(info.isFinishing());
        assertEquals("secret1", server.getPassword(guest));

        info = fromFloatingMenu("Information");
        assertTrue(screen(info), screen(info).contains("Change password"));
        // An upgraded account is offered "Change password" in place of "Upgrade account".
        assertFalse(screen(info), screen(info).contains("Upgrade account"));
    }

    @Test
    public void securityQuestions() {
        quickLogin();
        LoginActivity security = fromFloatingMenu("Security");
        press(security, "Choose a question");
        press(security, "Birth town?");
        type(security, R.id.answer1, "Mandalay");
        press(security, "Choose a question");
        // the question already chosen is not offered again
        String offered = AndroidHost.texts(host.dialog().getWindow().getDecorView());
        assertFalse(offered, offered.contains("Birth town?"));
        press(security, "Best friend?");
        type(security, R.id.answer2, "Ko Ko");
        press(security, "Update information");
        popup(security, "Your security questions have been saved.");
        Map<String, String> saved = server.findAll("account.changeSecretQA").get(0);
        // The saved questions go by id with their answers, in the order they were chosen.
        assertEquals("2|Mandalay|3|Ko Ko", saved.get("firstQuestionId") + "|" + saved.get("firstAnswer") + "|"
                + saved.get("secondQuestionId") + "|" + saved.get("secondAnswer"));
        press(security, "OK");
        assertTrue(security.isFinishing());
        // the account's information screen no longer offers to set them
        LoginActivity info = fromFloatingMenu("Account");
        // Once the questions are saved, the account screen no longer offers to set them.
        assertFalse(screen(info), screen(info).contains("Security questions"));
    }

    @Test
    public void inactiveAccountIsShownItsStateAndActivates() {
        quickLogin();
        String guest = userName();
        // the welcome message over the game invites the guest to activate
        pressOverGame("Welcome, " + guest + "! Tap here to activate your account.");
        LoginActivity account = host.follow(main);
        assertTrue(host.waitFor(() -> current(account) != null));
        assertTrue(screen(account), screen(account).contains("Your MyID is " + guest
                + ". Upgrade your account with a password to keep it safe."));
        press(account, "Close");

        // paying asks an inactive account to activate first
        LoginActivity pay = fromFloatingMenu("Coin");
        press(pay, "Top-up card");
        // A guest is asked to activate before a top-up.
        assertTrue(screen(pay), screen(pay).contains("Activate your account"));
        press(pay, "Active now");
        type(pay, R.id.txtPassword, "secret1");
        type(pay, R.id.txtRePassword, "secret1");
        press(pay, "Upgrade account");
        popup(pay, "Your account has been upgraded.");
        press(pay, "OK");
        assertEquals("secret1", server.getPassword(guest));

        pay = fromFloatingMenu("Coin");
        press(pay, "Top-up card");
        // After the upgrade the top-up no longer asks for activation.
        assertFalse(screen(pay), screen(pay).contains("Activate your account"));
    }

    /** The user name the game received at login. */
    private String userName() {
        // The greedy .* picks the last "(" that has a comma after it, so the name is the text up
        // to that comma; for example "f(a,b)" gives "a".
        return unityMessages().get(0).replaceAll(".*\\(([^,]*),.*", "$1");
    }
}
