/*
 * Checks user-entered account, profile and top-up fields. On a failed check, each method except
 * one phone-pattern branch shows a Notice popup with a message from MessageStorage and returns
 * false. Checks run in a fixed order, emptiness, then length, then pattern, so the user sees the
 * message for the first rule broken. One lazily created instance holds the compiled patterns. The
 * matcher fields are overwritten by each validateUserName or validateTopupCard call, so they hold
 * only the most recent match.
 */
package com.miterex.sdk.utils;

import android.content.Context;
import android.util.Patterns;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.storage.MessageStorage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidateInfoUtil {

    /**
     * Registration names must be 6 to 64 ASCII letters or digits.
     */
    private static final String USERNAME_PATTERN = "^[a-z0-9A-Z]{6,64}$";
    /**
     * Login names may be any number of ASCII letters or digits; the length rules are applied by
     * validateUserName before this pattern.
     */
    private static final String USERNAME_PATTERN_FOR_LOGIN = "^[a-z0-9A-Z]*$";
    private static ValidateInfoUtil instance = null;
    private Pattern userNamePattern;
    private Matcher userNameMatcher;
    private Pattern userNamePatternForLogin;

    /**
     * Top-up PINs must be 6 to 32 ASCII letters or digits.
     */
    private static final String TOPUP_CARD = "^[a-z0-9A-Z]{6,32}$";
    private Pattern topupPattern;
    private Matcher topupMatcher;

    /**
     * The patterns are compiled once here and reused for every check.
     */
    private ValidateInfoUtil() {
        userNamePattern = Pattern.compile(USERNAME_PATTERN);
        userNamePatternForLogin = Pattern.compile(USERNAME_PATTERN_FOR_LOGIN);
        topupPattern = Pattern.compile(TOPUP_CARD);
    }

    /**
     * Creates the shared instance on first use; every later call returns that same object.
     */
    public static ValidateInfoUtil getInstance() {
        if (instance == null) {
            synchronized (ValidateInfoUtil.class) {
                if (instance == null) {
                    instance = new ValidateInfoUtil();
                }
            }
        }
        return instance;
    }

    public boolean validateUserName(final String userName, Context context, boolean isLogin) {
        if (Utils.isEmpty(userName)) {
            UIUtils.showAlertPopup(context, MessageStorage.getInstance().getString(R.string.notice), MessageStorage.getInstance().getString(R.string.empty_username), null);
            return false;
        }
        // Lengths are measured after trim, but the pattern is matched against the untrimmed name,
        // so " abcdef" passes this check and then fails the pattern with invalid_username. The
        // minimum length applies only when isLogin is false.
        if (userName.trim().length() < 6 && !isLogin) {
            UIUtils.showAlertPopup(context, MessageStorage.getInstance().getString(R.string.notice), MessageStorage.getInstance().getString(R.string.too_short_username), null);
            return false;
        }

        // The 64-character cap applies to both login and registration.
        if (userName.trim().length() > 64) {
            UIUtils.showAlertPopup(context, MessageStorage.getInstance().getString(R.string.notice), MessageStorage.getInstance().getString(R.string.too_long_username), null);
            return false;
        }

        if (!isLogin) {
            userNameMatcher = userNamePattern.matcher(userName);
        } else {
            userNameMatcher = userNamePatternForLogin.matcher(userName);
        }

        if (!userNameMatcher.matches()) {
            UIUtils.showAlertPopup(context, MessageStorage.getInstance().getString(R.string.notice), MessageStorage.getInstance().getString(R.string.invalid_username), null);
            return false;
        }
        return true;
    }

    public boolean validatePassword(final String password, Context context) {
        // Length is counted on the raw string, spaces included, and any characters are allowed.
        // For example, 5 characters gives too_short_password and 65 gives too_long_password.
        if (password == null || password.isEmpty()) {
            UIUtils.showAlertPopup(context, MessageStorage.getInstance().getString(R.string.notice), MessageStorage.getInstance().getString(R.string.empty_password), null);
            return false;
        }

        if (password.length() < 6) {
            UIUtils.showAlertPopup(context, MessageStorage.getInstance().getString(R.string.notice), MessageStorage.getInstance().getString(R.string.too_short_password), null);
            return false;
        } else if (password.length() > 64) {
            UIUtils.showAlertPopup(context, MessageStorage.getInstance().getString(R.string.notice), MessageStorage.getInstance().getString(R.string.too_long_password), null);
            return false;
        }

        return true;
    }

    public boolean validateEmail(final String email, Context context) {

        if (email == null || email.isEmpty()) {
            UIUtils.showAlertPopup(context, MessageStorage.getInstance().getString(R.string.notice), MessageStorage.getInstance().getString(R.string.empty_email), null);
            return false;
        }

        // Android's Patterns.EMAIL_ADDRESS decides the format, and an empty value is rejected by
        // the earlier check with its own message.
        if (email == null || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            UIUtils.showAlertPopup(context, MessageStorage.getInstance().getString(R.string.notice), MessageStorage.getInstance().getString(R.string.invalid_email), null);
            return false;
        }

        return true;
    }

    public boolean validatePhone(final String phone, Context context) {

        if (Utils.isEmpty(phone)) {
            UIUtils.showAlertPopup(context, MessageStorage.getInstance().getString(R.string.notice), MessageStorage.getInstance().getString(R.string.empty_phone), null);
            return false;
        } else if (phone.trim().length() < 9 || phone.trim().length() > 11) {
            UIUtils.showAlertPopup(context, MessageStorage.getInstance().getString(R.string.notice), MessageStorage.getInstance().getString(R.string.invalid_phone), null);
            return false;
        } else if (Utils.isEmpty(phone) || !Patterns.PHONE.matcher(phone).matches()) {
            return false;
        } else {
            return true;
        }
    }

    public boolean validateAddress(final String address, Context context) {

        // Only emptiness is checked; the value is not trimmed, so an address of only spaces
        // passes.
        if (address == null || address.isEmpty()) {
            UIUtils.showAlertPopup(context, MessageStorage.getInstance().getString(R.string.notice), MessageStorage.getInstance().getString(R.string.empty_address), null);
            return false;
        }

        return true;
    }

    public boolean validateDob(final String dob, Context context) {

        // Only emptiness is checked; the date's format is not tested here.
        if (dob == null || dob.isEmpty()) {
            UIUtils.showAlertPopup(context, MessageStorage.getInstance().getString(R.string.notice), MessageStorage.getInstance().getString(R.string.empty_dob), null);
            return false;
        }

        return true;
    }

    public boolean validateZipCode(final String zipCode, Context context) {

        if (zipCode == null || zipCode.contentEquals("")) {
            UIUtils.showAlertPopup(context, MessageStorage.getInstance().getString(R.string.notice), MessageStorage.getInstance().getString(R.string.invalid_zipCode), null);
            return false;
        }

        return true;
    }

    public boolean validateTopupCard(final String pin, Context context) {
        if (pin == null || pin.isEmpty()) {
            UIUtils.showAlertPopup(context, MessageStorage.getInstance().getString(R.string.notice), MessageStorage.getInstance().getString(R.string.empty_pin), null);
            return false;
        }
        // Length is checked before the pattern, so a 40-character PIN gets too_long_pin, while the
        // 7-character "abc-123" passes the length checks and then fails the pattern with
        // invalid_pin.
        if (pin.length() < 6) {
            UIUtils.showAlertPopup(context, MessageStorage.getInstance().getString(R.string.notice), MessageStorage.getInstance().getString(R.string.too_short_pin), null);
            return false;
        } else if (pin.length() > 32) {
            UIUtils.showAlertPopup(context, MessageStorage.getInstance().getString(R.string.notice), MessageStorage.getInstance().getString(R.string.too_long_pin), null);
            return false;
        } else {
            topupMatcher = topupPattern.matcher(pin);

            if (!topupMatcher.matches()) {
                UIUtils.showAlertPopup(context, MessageStorage.getInstance().getString(R.string.notice), MessageStorage.getInstance().getString(R.string.invalid_pin), null);
                return false;
            }
        }

        return true;
    }

}
