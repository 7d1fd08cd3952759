/*
 * Holds constants shared across the SDK: the socket's reconnect cap and its invalid-token text,
 * along with grouped nested classes of codes and keys. The groups cover login types, event ids,
 * action types, popup actions, tracking event names, install source codes, payment and charge
 * types, message read states and shared preference keys. The nested classes hold only constants
 * and act as namespaces, so fields are read as, for example, Constant.EVENT.EVENT_APP_INTRO.
 * FIX_CHANNEL and ROLE_ID are the only fields that are not final, so any code can reassign them at
 * runtime.
 */
package com.miterex.sdk.internal.constant;

public class Constant {


    /**
     * SocketConnection allows a plain retry only while its counter is below this value, so at most
     * 10 retries happen between two successful opens.
     */
    public static final int COUNT_RECONNECT_ALLOWED = 10;
    public final static String EMPTY = "";
    public final static String ERROR_NETWORK = "ERROR_NETWORK";
    public final static String UNKNOWN = "unknown";

    /**
     * SocketConnection compares a socket failure message against this text with exact equality.
     * Changing it changes which failures lead to a token refresh instead of a plain retry.
     */
    public final static String TOKEN_INVALID = "not authenticated";

    /**
     * Not final, unlike the fields above, so these start empty and can be reassigned by other code
     * at runtime.
     */
    public static String FIX_CHANNEL = "";
    public static String ROLE_ID = "";

    /**
     * Uses the same numbers as LoginType for the four shared names; LoginType also defines NONE as
     * 0.
     */
    public static class login {

        public final static int MYID = 1;
        public final static int MYCHAT = 2;
        public final static int FACEBOOK = 3;
        public final static int QUICK_LOGIN = 4;

    }

    /**
     * String keys, as distinct from the int codes in the groups below.
     */
    public static class UPDATE_USER_INFORMATION {
        public final static String UID = "USER_ID_UPDATE_INFORMATION";
        public final static String TIME = "TIME_USER_UPDATE_INFORMATION";
    }

    abstract public class UPDATE_SECRECT_QA {
        public final static String CHECK = "UPDATE_SECRECT_QA_CHECK";
    }


    abstract public class SOCKET_EVENT {
        public final static String GAME_INTRO = "GAME_INTRO";
    }

    /**
     * The "empty" value here differs from the top-level EMPTY, which is the empty string, so the
     * two cannot be used in place of each other.
     */
    abstract public class POPUP_ACTION {
        public final static String EMPTY = "empty";
        public final static String USER_SECRET = "user_secret";
        public final static String USER_EDIT = "user_edit";
        public final static String WEB_OUT = "web_out";
        public final static String PROMOTION = "promotion";
        public final static String PAYMENT = "payment";
        public final static String USER_ACTIVE = "user_active";
    }


    /**
     * Ids run from 1 to 25 with no repeats, though they are not declared in numeric order: 22 to
     * 24 come after 25. A new event needs an unused number, and 26 is the next free one.
     */
    abstract public class EVENT {
        public final static int EVENT_NEWS = 2;
        public final static int EVENT_ACCOUNT = 1;
        public final static int EVENT_SETTINGS = 3;
        public final static int EVENT_COIN = 4;
        public final static int EVENT_PROMOTION = 5;
        public final static int EVENT_MAIL_BOX = 6;
        public final static int EVENT_UNREAD_MESSAGE = 7;
        public final static int EVENT_INFORMATION = 8;
        public final static int READ_MESSAGE = 9;
        public final static int EVENT_RESET_MAIL_BOX = 10;
        public final static int EVENT_REFRESH_MAIL_BOX = 11;
        public final static int EVENT_ACTIVE_ACCOUNT = 12;
        public final static int EVENT_UPDATE_SECRET_QUESTION = 13;
        public final static int EVENT_UPDATE_USER_INFO = 14;
        public final static int EVENT_OPEN_MAIL_NOTIFICATION = 15;
        public final static int EVENT_OPEN_PROMOTION_NOTIFICATION = 16;
        public final static int EVENT_APP_INTRO = 17;
        public final static int EVENT_DIALOG_GUIDE = 18;

        public final static int EVENT_FREE_GIFT = 19;

        public final static int SECURITY = 20;
        public final static int EVENT_SUPPORT = 21;
        public final static int READ_MESSAGE_AGAIN = 25;


        public final static int HIDDE_BTNG = 22;
        public final static int SHOW_BTNG = 23;
        public final static int SHOW_ACTIVE_ACCOUNT = 24;
    }


    /**
     * Pairs string names with int status codes where OK is 0 and FAIL is 1, so a zero value means
     * success.
     */
    public class Result {

        public static final String RETURN_CODE = "RETURN_CODE";
        public static final String MESSAGE = "MESSAGE";
        public static final String PAYMENT_TYPE = "PAYMENT_TYPE";
        public static final String LOGIN_TYPE = "LOGIN_TYPE";
        public static final String ACTION_TYPE = "ACTION_TYPE";
        public static final String MYID = "MYID";

        public final static int FAIL = 1;
        public final static int OK = 0;

    }


    /**
     * Same numbering as the login class, plus NONE as 0 for when no login type applies.
     */
    public class LoginType {

        public final static int NONE = 0;
        public final static int MYID = 1;
        public final static int MYCHAT = 2;
        public final static int FACEBOOK = 3;
        public final static int QUICK_LOGIN = 4;

    }

    /**
     * Codes run from 101 to 118 with no repeats and are not declared in numeric order; 119 is the
     * next free one.
     */
    public class ActionType {

        public final static int SETTING = 118;
        public final static int PROMOTION = 102;
        public final static int LOGIN = 101;
        public final static int PAYMENT = 104;
        public final static int MAIL_BOX = 106;
        public final static int ACCOUNT = 103;
        public final static int COIN = 105;
        public final static int INFORMATION = 107;
        public final static int UPDATE_ACCOUNT = 108;
        public final static int UPDATE_USER_INFO = 109;
        public final static int UPDATE_SECRET_QUESTION = 110;
        public final static int MAIL_NOTIFICATION = 111;
        public final static int PROMOTION_NOTIFICATION = 112;
        public final static int FREE_GIFT = 113;
        public final static int NEWS = 114;
        public final static int SECURITY = 115;
        public final static int SUPPORT = 116;
        public final static int ACTIVE_ACCOUNT = 117;
    }


    /**
     * UNKNOWN is -1, so it cannot clash with the four-digit source codes.
     */
    abstract public class CURRENT_UTM_SOURCE {
        public final static int UNKNOWN = -1;
        public final static int GOOGLE_PLAY = 1111;
        public final static int DEEP_LINK = 2222;
        public final static int TRACK_LOG = 3333;
        public final static int FACEBOOK_DEFERER = 4444;
    }


    abstract public class LANG_ID {
        public final static String MY = "my_MM";
        public final static String ENG = "en";
    }

    /**
     * Int codes, whereas CHARGE_TYPE below uses string values for a related wallet or game
     * distinction.
     */
    abstract public class PAYMENT_TYPE {
        public final static int GAME = 0;
        public final static int WALLET = 1;
    }

    abstract public class CHARGE_TYPE {
        public final static String GAME_PACKAGE = "game_package";
        public final static String GAME_COIN = "game_coin";
        public final static String WALLET = "wallet";
    }

    /**
     * UNREAD is 0 and READ is 1.
     */
    abstract public class READ_MESSAGE {
        public final static int UNREAD = 0;
        public final static int READ = 1;
    }

    abstract public class HELP_TYPE {
        public final static int MYID = 15;
    }


    abstract public class TRACKING_EVENT {
        public final static String SDK_APP_START = "app_start";
        public final static String SDK_APP_CLOSE = "app_close";
        public final static String SDK_SHOW_LOGIN = "sdk_login";
        public final static String SDK_LOGIN_SUCCESS = "login_success";
        public final static String CREATE_CHARACTER_SUCCESS = "create_character";
        public final static String START_UPDATE_GAME = "start_update";
        public final static String UPDATE_GAME_SUCCESS = "update_success";
        public final static String ENTER_GAME = "enter_game";
        public final static String SDK_SHOW_BUTTON_G = "button_g";
    }

    /**
     * SHARED PREFENCE KEY
     */
    abstract public class PREF_KEY {

        // Authentication
        public final static String LOGIN_TYPE = "LOGIN_TYPE";
        /**
         * Each value is the literal key under which a setting is saved. Changing one leaves data
         * saved under the old key out of reach, so existing values must be kept exactly as they
         * are.
         */
        public final static String MYTOKEN = "MYTOKEN";
        public final static String MYID = "MYID";
        public final static String USERINFO = "USERINFO";
        public final static String BTNG_H = "BTNG_H";
        public final static String GUEST_TOKEN = "GUEST_TOKEN";

        public final static String ADVID = "ADVID";
        public final static String FONT = "FONT";
        public final static String DEVICE_ID = "DEVICE_ID";
        public final static String IGOTIT = "IGOTIT";
        public final static String IS_LOGIN = "IS_LOGIN";

        // SDK
        public final static String UUID = "UUID";
        public final static String GAME_ID = "GAME_ID";
        public final static String LOG_SESSION_ID = "LOG_SESSION_ID";
        public final static String USER_ACTIVE = "USER_ACTIVE";
        public final static String LOGIN_GATE = "LOGIN_GATE";
        public final static String LANGUAGE_ID = "language_id";
        public final static String HELP_LINKS = "help_link";
        public final static String FAN_PAGE = "FAN_PAGE";
        public final static String FAN_PAGE_ID = "FAN_PAGE_ID";
        public final static String PAYMENT_GATE = "PAYMENT_GATE";
        /**
         * The constant names and their key strings differ here: UTM_SOURCE saves under
         * "cache_utm_source", while INSTALL_SOURCE uses "install_utm_source".
         */
        public final static String UTM_SOURCE = "cache_utm_source";
        public final static String UTM_MEDIUM = "install_user_source";
        public final static String UTM_TERM = "install_term";
        public final static String UTM_CAMPAIGN = "install_campaign";
        public final static String UTM_CONTENT = "install_content";
        public final static String INSTALL_SOURCE = "install_utm_source";

        public final static String TRACK_REQUEST = "track_request";


        public final static String CURRENCY = "CURRENCY";
        public final static String FACEBOOK_APP_ID = "facebook_app_id";
        public final static String GCM_ID = "gcm_id";
        public final static String GOOGLE_PROJECT_ID = "google_project_id";
        public final static String BANNER_INFO = "banner_info";
        public final static String PHONE_BILL = "PHONE_BILL";
        public final static String SHOW_ADV = "SHOW_ADV";
        /**
         * The key string is used exactly as written, so lookups must use this constant rather than
         * a retyped string.
         */
        public final static String BUBBLE_CLICKABLE = "bubble_clickabke";
        public final static String REWARD_USER_PROMOTION = "REWARD_USER_PROMOTION";

        // floating bubble
        public final static String SHOW_BUBBLE = "SHOW_BUBBLE";


        public final static String START_ACTIVITY = "START_ACTIVITY";
        public final static String APP_INTRO = "APP_INTRO";

        public final static String SERVER_ID = "server_id";
    }





}
