/*
 * Drives the SDK's payment screens as a player would, through AppTest's host. Each test logs in,
 * either as a guest with Quick Login or with a MyID account first added to the server. It then
 * reaches the payment gates from the floating menu's Coin item, or by having the game call Pay for
 * a package. It presses and types, then checks the screen text, the requests the server recorded,
 * the wallet balance and what the game was told. Server settings such as wallet coins, card and
 * phone-bill acceptance, and top-ups are changed before or during a flow to pick the branch that
 * runs.
 */
package com.miterex.sdk.uisdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.miterex.sdk.MiteRexSDK;
import com.miterex.sdk.MiteRexSDKListener;
import com.miterex.sdk.R;
import com.miterex.sdk.activity.LoginActivity;
import com.miterex.sdk.uisdk.account.UpgradeAccountFragment;
import com.miterex.sdk.uisdk.payment.phonebill.PhoneBillConvertToGameFragment;
import com.miterex.sdk.uisdk.payment.phonebill.PhoneBillVerifyPhoneFragment;
import com.miterex.sdk.uisdk.payment.topupcard.TopupCardFragment;
import com.telrorix.landofmagic.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.host.AndroidHost;

/**
 * The payment screens, run from the game's start after a login, against the billing stand-in,
 * which refuses cards and phone bills and keeps wallets at 0 unless a test says otherwise.
 */
public class PaymentJobsTest extends AppTest {

    /** The payment results MainActivity.onPaymentResult received. */
    private final List<Boolean> paymentResults = new ArrayList<>();

    /**
     * A guest sees every gate, but the wallet needs an activated account.
     */
    @Test
    public void coinItemShowsGatesWithHelpAndAsksAGuestToActivateFirst() {
        loginAsGuest();
        LoginActivity pay = fromFloatingMenu("Coin");
        String gates = screen(pay);
        // screen() joins the visible texts with newlines, so this checks the gates and their
        // order.
        assertTrue(gates, gates.contains("Payment\nTop-up card\nMiteRex wallet\nPhone bill"));

        // helpPage leaves the help dialog open, so each one is dismissed before the next icon is
        // tapped.
        assertEquals("https://api.platform.example/static/help_card.html", helpPage(pay, "Top-up card"));
        host.dialog().dismiss();
        assertEquals("https://api.platform.example/static/help_phoneBill.html", helpPage(pay, "Phone bill"));
        host.dialog().dismiss();

        // For a guest, the wallet gate opens the activation dialog instead of the wallet.
        press(pay, "MiteRex wallet");
        String dialog = screen(pay);
        assertTrue(dialog, dialog.contains("[dialog]\nActivate your account"));
        press(pay, "Active now");
        assertTrue(current(pay) instanceof UpgradeAccountFragment);
        // Taking the activation path never reached the wallet, so no balance request was sent.
        assertTrue(server.findAll("payment.walletRemainCoin").isEmpty());
    }

    @Test
    public void topUpCardChecksThePinAndIsRefusedUntilTheBillingAccepts() {
        loginAsGuest();
        // payFor makes the game ask for a package, so the card screen names "Small Gold Pack" as
        // the buy.
        LoginActivity pay = payFor("pkg_small");
        choose(pay, "Top-up card");
        String cards = screen(pay);
        assertTrue(cards, cards.contains("Telco card\nGame card\n+10%"));
        press(pay, "Telco card");
        assertTrue(screen(pay).contains("Telco card\nBuy: Small Gold Pack\nSerial\nPIN\nPay"));

        // The text typed into txtPin is sent as cardSerial, and the text in txtSerial is the one
        // checked and sent as cardPin (see the request asserted below).
        type(pay, R.id.txtPin, "SER123");
        // With the PIN field still empty, the first check fails.
        assertEquals("Please enter the card PIN.", popupAfterPay(pay));
        type(pay, R.id.txtSerial, "12ab");
        // "12ab" has 4 characters, under the minimum of 6.
        assertEquals("The card PIN must have at least 6 characters.", popupAfterPay(pay));
        type(pay, R.id.txtSerial, "12ab-5678");
        // "12ab-5678" is long enough, but the dash makes it fail, while "12ab5678" passes.
        assertEquals("The card PIN is not valid.", popupAfterPay(pay));
        // None of the three inputs refused on the screen reached the server.
        assertTrue(server.findAll("payment.card").isEmpty());

        type(pay, R.id.txtSerial, "12ab5678");
        // This input passes the screen's checks and is sent, but the server refuses the card.
        assertEquals("The card is not valid. Please check the serial and PIN.", popupAfterPay(pay));
        Map<String, String> sent = server.findAll("payment.card").get(0);
        assertEquals("telco_card SER123 12ab5678 game_package pkg_small", sent.get("apiType") + " "
                + sent.get("cardSerial") + " " + sent.get("cardPin") + " " + sent.get("type") + " " + sent.get("packageId"));
        // After a refusal the card screen stays, so the player can try again.
        assertTrue(current(pay) instanceof TopupCardFragment);

        server.setCardAccepted(true);
        type(pay, R.id.txtSerial, "12ab5679");
        press(pay, R.id.btnPay);
        // Success replaces the card screen with a notice, which arrives only after the server
        // replies; hence the wait.
        assertTrue(host.waitFor(() -> current(pay) instanceof PaymentNoticeFragment));
        assertTrue(screen(pay), screen(pay).contains("Telco card\nTop-up succeeded: 100 coin.\nContinue"));
    }

    @Test
    public void walletConvertsCoinIntoTheGame() {
        loginAsGuest();
        // With 50 coins in the wallet, the gate opens the conversion screen instead of the
        // empty-wallet notice.
        server.setWalletCoin(50);
        LoginActivity pay = fromFloatingMenu("Coin");
        choose(pay, "MiteRex wallet");
        assertTrue(host.waitFor(() -> current(pay) instanceof WalletConvertIntoGameFragment));
        assertTrue(screen(pay).contains("Your wallet has 50 coins. How many coins do you want to move into the game?"));

        // 60 is more than the 50 held, so it is refused. The first chargeWallet recorded below is
        // for 20, so no request went out for 60.
        type(pay, R.id.txtNumCoin, "60");
        press(pay, R.id.btnConfirm);
        assertTrue(screen(pay).contains("[dialog]\nNotice\nYou do not have enough coins to convert."));
        press(pay, "OK");
        type(pay, R.id.txtNumCoin, "20");
        press(pay, R.id.btnConfirm);
        assertTrue(host.waitFor(() -> current(pay) instanceof PaymentNoticeFragment));
        assertTrue(screen(pay).contains("MiteRex Wallet\nConverted 20 coin from your wallet.\nContinue"));
        Map<String, String> sent = server.findAll("payment.chargeWallet").get(0);
        assertEquals("game_coin 20", sent.get("type") + " " + sent.get("walletCoin"));
        press(pay, "Continue");
        // Continue ends the SDK screen and returns to the game.
        assertTrue(pay.isFinishing());
    }

    @Test
    public void anEmptyWalletSaysSoAndOffersTheOtherGates() {
        loginAsGuest();
        LoginActivity pay = fromFloatingMenu("Coin");
        choose(pay, "MiteRex wallet");
        // With the default balance of 0, the wallet gate goes straight to a notice.
        assertTrue(host.waitFor(() -> current(pay) instanceof PaymentNoticeFragment));
        assertTrue(screen(pay), screen(pay).contains("MiteRex Wallet\nYour wallet balance is 0 coins.\nAdd more coins"));
        press(pay, "Add more coins");
        String gates = screen(pay);
        // endsWith shows the wallet gate is no longer offered; only card and phone bill remain.
        assertTrue(gates, gates.endsWith("Payment\nTop-up card\nPhone bill\n"));
    }

    @Test
    public void aPackageBoughtWithCoinsReportsThePaymentToTheGame() {
        loginAsGuest();
        // The listener wrapper must be set before paying, so it sees the result sent on Continue.
        listenToPaymentResults();
        server.setWalletCoin(50);
        LoginActivity first = payFor("pkg_small");
        choose(first, "MiteRex wallet");
        assertTrue(host.waitFor(() -> current(first) instanceof PaymentConfirmFragment));
        // The package costs 10 of the 50 coins.
        assertTrue(screen(first).contains("Your balance: 50 coins Pay 10 coins for Small Gold Pack (1000 Gold)?\nNo\nYes"));
        press(first, "No");
        // "No" ends the screen without charging the wallet.
        assertTrue(first.isFinishing());
        assertTrue(server.findAll("payment.chargeWallet").isEmpty());

        LoginActivity pay = payFor("pkg_small");
        choose(pay, "MiteRex wallet");
        assertTrue(host.waitFor(() -> current(pay) instanceof PaymentConfirmFragment));
        press(pay, "Yes");
        assertTrue(host.waitFor(() -> current(pay) instanceof PaymentNoticeFragment));
        assertTrue(screen(pay).contains("Converted 10 coin from your wallet."));
        // The game is told of the payment only when the player presses Continue, not when the
        // charge succeeds.
        assertTrue(paymentResults.isEmpty());
        press(pay, "Continue");
        assertEquals(List.of(true), paymentResults);
        Map<String, String> sent = server.findAll("payment.chargeWallet").get(0);
        assertEquals("game_package pkg_small", sent.get("type") + " " + sent.get("packageId"));
        // 50 coins minus the package's 10 leaves 40.
        assertEquals(40, server.getWalletCoin(myId()));
        // coins spent from the wallet are no purchase
        assertTrue(ShadowLog.getLogsForTag("logPurchase").isEmpty());
    }

    @Test
    public void coinsToppedUpForAPackageBuyItWithoutAnotherPurchase() {
        loginAsGuest();
        // 5 coins is below the package's 10, so the wallet gate shows a notice offering "Add more
        // coins".
        server.setWalletCoin(5);
        server.setCardAccepted(true);
        LoginActivity pay = payFor("pkg_small");
        choose(pay, "MiteRex wallet");
        assertTrue(host.waitFor(() -> current(pay) instanceof PaymentNoticeFragment));
        press(pay, "Add more coins");
        // choose passes the guest's activation prompt again on the way to the card gate.
        choose(pay, "Top-up card");
        press(pay, "Telco card");
        type(pay, R.id.txtPin, "SER124");
        type(pay, R.id.txtSerial, "12ab5680");
        press(pay, R.id.btnPay);
        // the card fills the wallet, and the package is then bought with its coins
        assertTrue(host.waitFor(() -> current(pay) instanceof PaymentNoticeFragment && screen(pay).contains("Continue")));
        // After the top-up, Continue leads back to confirming the package that was first asked
        // for.
        press(pay, "Continue");
        assertTrue(host.waitFor(() -> current(pay) instanceof PaymentConfirmFragment));
        press(pay, "Yes");
        assertTrue(host.waitFor(() -> current(pay) instanceof PaymentNoticeFragment));
        Map<String, String> sent = server.findAll("payment.chargeWallet").get(0);
        assertEquals("game_package pkg_small", sent.get("type") + " " + sent.get("packageId"));
        // 5 coins, plus 100 from the accepted card, minus 10 for the package, leaves 95.
        assertEquals(95, server.getWalletCoin(myId()));
        assertTrue(ShadowLog.getLogsForTag("logPurchase").isEmpty());
    }

    @Test
    public void phoneBillRegistersVerifiesAndConvertsWithinTheLimit() {
        // A MyID account is active, so the phone-bill gate opens with no activation dialog.
        loginWithMyId("payer01", "secret1");
        LoginActivity pay = fromFloatingMenu("Coin");
        press(pay, "Phone bill");
        assertNull("an active account gets no activation dialog", host.dialog());
        assertTrue(screen(pay).contains("Phone bill\nMPT\nOoredoo"));
        press(pay, "MPT");
        assertTrue(screen(pay).contains("MPT\nMyID: payer01\nPhone\nRegister"));

        // "12345" is refused on the screen: the only register request recorded is for 0912345678.
        type(pay, R.id.txtPhone, "12345");
        press(pay, R.id.btnRegister);
        assertTrue(screen(pay).contains("[dialog]\nNotice\nThe phone number is not valid."));
        press(pay, "OK");
        type(pay, R.id.txtPhone, "0912345678");
        press(pay, R.id.btnRegister);
        assertTrue(host.waitFor(() -> current(pay) instanceof PhoneBillVerifyPhoneFragment));
        assertTrue(screen(pay).contains("We sent a 6-digit code to 0912345678. Enter it to confirm your number."));
        // getLastOtp returns the code the server sent, standing in for the SMS the player reads.
        type(pay, R.id.txtCode, server.getLastOtp());
        press(pay, R.id.btnVerify);
        assertTrue(host.waitFor(() -> current(pay) instanceof PhoneBillConvertToGameFragment));
        assertTrue(screen(pay), screen(pay).contains("Enter the amount to charge to the phone bill of 0912345678."));

        // 50 is under the minimum of 100 for one conversion.
        type(pay, R.id.txtNumCoin, "50");
        press(pay, R.id.btnConfirm);
        assertTrue(screen(pay), screen(pay).contains("[dialog]\nNotice\nYou must convert at least 100 at a time."));
        press(pay, "OK");
        type(pay, R.id.txtNumCoin, "150");
        press(pay, R.id.btnConfirm);
        // Here 150 converts to 150 Kyat, one to one.
        assertTrue(screen(pay), screen(pay).contains("MPT\nTransfer 150 to receive 150 Kyat?\nNo\nYes"));
        press(pay, "Yes");
        // The first attempt is refused because the server does not yet accept phone bills. popup()
        // closes the notice and leaves the confirm dialog showing.
        assertEquals("The phone balance is not enough for this payment.", popup(pay));
        server.setPhoneBillAccepted(true);
        // Pressing Yes again resends the same payment, now accepted.
        press(pay, "Yes");
        assertTrue(host.waitFor(() -> current(pay) instanceof PaymentNoticeFragment));
        assertTrue(screen(pay).contains("MPT\nPayment succeeded: 150 coin.\nContinue"));

        // Index 1 is the second phone-bill request, the accepted one; index 0 was refused.
        Map<String, String> sent = server.findAll("payment.phoneBill").get(1);
        assertEquals("mpt 150 game_coin", sent.get("apiType") + " " + sent.get("amount") + " " + sent.get("type"));
        assertEquals("0912345678 mpt", server.findAll("phoneBill.register").get(0).get("phone") + " "
                + server.findAll("phoneBill.register").get(0).get("type"));
    }

    @Test
    public void historiesListWhatTheWalletAndTheGameReceived() {
        loginWithMyId("payer01", "secret1");
        // Two top-ups of 100 each. The wallet history should show a 200 total and a 100 "In" row
        // for each top-up.
        server.addWalletTopUps("payer01", 2);
        LoginActivity info = fromFloatingMenu("Information");
        press(info, "Wallet history");
        // (?s) lets .* cross newlines, and [-0-9: ]+ matches the row's timestamp whatever it is.
        assertTrue(host.waitFor(() -> screen(info).matches("(?s).*200 Coin\n100\n[-0-9: ]+\nIn\n100\n.*")));
        press(info, "Back");
        press(info, "Game payment history");
        assertTrue(host.waitFor(() -> screen(info).contains("Success")));
        // The game payment history lists the wallet's card top-up with its card type and coin
        // amount.
        assertTrue(screen(info), screen(info).contains("[wallet] 10000 kyat card Telco card\n100 coin"));
    }

    @Test
    public void historiesLoadTheNextPageAtTheBottomUntilNextPageIsZero() {
        loginWithMyId("payer01", "secret1");
        // 41 records fill a first page of 40 rows and leave 1 for a second page.
        server.addWalletTopUps("payer01", 41);
        LoginActivity info = fromFloatingMenu("Information");
        for (String history : new String[] {"Game payment history", "Wallet history"}) {
            press(info, history);
            ListView list = info.findViewById(R.id.listView);
            // 40 rows and the "Loading…" footer
            assertTrue(history, host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 41));
            scrollToBottom(list);
            // the last page comes in below the rows read, and the footer goes with it
            assertTrue(history, host.waitFor(() -> list.getFooterViewsCount() == 0 && list.getAdapter().getCount() == 41));
            // The appended page leaves the scroll position as it was; it does not jump back to the
            // top.
            assertTrue(history + ": the list stays where it was scrolled", list.getFirstVisiblePosition() > 0);
            scrollToBottom(list);
            // The second page reported no next page, so another scroll to the bottom loads nothing
            // more.
            assertEquals(history, 41, list.getAdapter().getCount());
            press(info, "Back");
        }
        List<String> pages = new ArrayList<>();
        for (Map<String, String> request : server.findAll("payment.history")) {
            pages.add(request.get("type") + " " + request.get("page"));
        }
        // Exactly two page requests per history, game payments ("transaction") first, show that no
        // page was asked for twice.
        assertEquals(List.of("transaction 1", "transaction 2", "wallet 1", "wallet 2"), pages);
    }

    // region what the player does

    private void loginAsGuest() {
        // Login is done once the game has received its first Unity message.
        LoginActivity login = openLogin();
        press(login, "Quick Login");
        assertTrue(host.waitFor(() -> !unityMessages().isEmpty()));
    }

    private void loginWithMyId(String userName, String password) {
        // The account must exist on the server before the login form is sent.
        server.addAccount(userName, password);
        LoginActivity login = openLogin();
        press(login, "MyID");
        type(login, R.id.txtUserName, userName);
        type(login, R.id.txtPassword, password);
        press(login, R.id.btnLogin);
        assertTrue(host.waitFor(() -> !unityMessages().isEmpty()));
    }

    /** Presses the button and lets the app act on it. */
    private void press(LoginActivity activity, int id) {
        // click throws if the view handled no click. settle then lets the app run the work the
        // click posted.
        click(activity, id);
        host.settle();
    }

    /** The user name the game got at login ("userId,token"). */
    private String myId() {
        // A message such as "x(payer01,abc)" loses everything up to "(" and from "," on, leaving
        // "payer01".
        return unityMessages().get(0).replaceFirst(".*\\(", "").replaceFirst(",.*", "");
    }

    /** The game asks the SDK to sell a package. */
    private LoginActivity payFor(String packageId) {
        main.Pay(packageId);
        // follow returns the SDK screen that main started for the payment.
        LoginActivity pay = host.follow(main);
        // A Pay call always opens on the gate chooser, so each test starts from the same screen.
        assertTrue(host.waitFor(() -> current(pay) instanceof ChoosePaymentTypeFragment));
        return pay;
    }

    /** A guest presses the gate and goes on without activating. */
    private void choose(LoginActivity pay, String gate) {
        press(pay, gate);
        // This only suits guests: without the activation dialog there is no "Continue", and press
        // fails after waiting.
        press(pay, "Continue");
    }

    /** Taps the help icon beside the gate; the page the help dialog loads. */
    private String helpPage(LoginActivity pay, String gate) {
        ViewGroup gates = pay.findViewById(R.id.payment_container);
        for (int i = 0; i < gates.getChildCount(); i++) {
            // A gate's row matches when its only text is the gate's name; the help icon adds no
            // text.
            if (AndroidHost.texts(gates.getChildAt(i)).equals(gate + "\n")) {
                // Every matching row's help icon is clicked; the loop does not stop at the first.
                gates.getChildAt(i).findViewById(R.id.payment_help).performClick();
            }
        }
        host.settle();
        // The help opens as a dialog whose WebView records the URL it was asked to load.
        WebView page = host.dialog().findViewById(R.id.webView);
        return shadowOf(page).getLastLoadedUrl();
    }

    /** Presses Pay on the card screen; the popup's message. */
    private String popupAfterPay(LoginActivity pay) {
        press(pay, R.id.btnPay);
        return popup(pay);
    }

    /** Waits for the notice popup and closes it; its message. */
    private String popup(LoginActivity pay) {
        assertTrue(host.waitFor(() -> screen(pay).contains("[dialog]\nNotice\n")));
        // "...[dialog]\nNotice\nNo PIN\nOK\n" becomes "No PIN": the header and the OK button's
        // line are cut off.
        String shown = screen(pay).replaceFirst("(?s).*\\[dialog\\]\nNotice\n", "").replaceFirst("\nOK\n$", "");
        press(pay, "OK");
        return shown;
    }

    /** The player flings the list to its end. */
    private void scrollToBottom(ListView list) {
        // Selecting the last index brings the bottom into view, and the 200 ms lets the scroll
        // listener ask for the next page.
        list.setSelection(list.getCount() - 1);
        host.pass(200);
    }

    /** MainActivity stays the SDK's listener; the payment results it gets are noted on the way. */
    private void listenToPaymentResults() {
        // A proxy stands between the SDK and main, so the flow is unchanged but each payment
        // result is also noted.
        MiteRexSDK.getInstance().setMiteRexSDKListener((MiteRexSDKListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {MiteRexSDKListener.class}, (proxy, method, args) -> {
                    // args[0] is the result's boolean, the success flag the tests compare.
                    if (method.getName().equals("onPaymentResult")) paymentResults.add((Boolean) args[0]);
                    // Every call, including onPaymentResult, still reaches main with the same
                    // arguments.
                    return method.invoke(main, args);
                }));
    }

    // endregion
}
