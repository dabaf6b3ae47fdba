/*
 * Supplies localized text elements for named resources, built from a table of resource names to
 * short codes, a per-locale configuration kept in a cache, and per-name elements kept in language
 * groups. getLocaleConfig reads a locale's configuration from the cache. If there is none, it
 * seeds one from the default that ResourceLoader returns; otherwise it fills in defaults. It
 * writes the result back through cacheLanguage whenever something changed. loadLanguage returns an
 * element already stored for a static group, or builds one from that configuration, applies
 * overrides, picks the child for the resource name, renames it and stores it. forgetLoaded removes
 * stored elements so the next loadLanguage rebuilds them, and both map the locale "*" to "en" so
 * they address the same entries.
 */
package unnamed;

import com.alsara.jchat.metadata.ResourceLoader;

import org.apache.log4j.Logger;

/**
 * Relies on getCache, getLanguageGroups, getValues, applyDefaults, applyOverrides and mapKey, none
 * of which is declared here. This subclass adds the name table and the logic for loading locales
 * and elements on top of them.
 */
public class LanguageManager extends NameTranslator {

	/**
	 * Used only on loadLanguage's error path, where it is wrapped in a LogWrapper and handed to a
	 * DelayLoggerTask instead of being written to directly.
	 */
	private static final Logger logger = Logger
			.getLogger(LanguageManager.class);

	/**
	 * The context goes straight to the NameTranslator constructor; this class keeps no reference
	 * of its own.
	 */
	public LanguageManager(PermissionChecker appContext) {
		super(appContext);
	}

	/**
	 * Fills the inherited value table with one name-to-code pair per line. Names are matched as
	 * the exact text written here, so a caller must use the same spelling, including
	 * LNAG_INVALID_LICENSE and LANG_REMENBER_PWD. The codes form one unbroken sequence down the
	 * method, each line taking the code after the one above it. An entry appended at the end would
	 * therefore continue with ny, and reusing an earlier code would give two names the same code.
	 * The method is final, so subclasses cannot replace this table.
	 */
	@Override
	protected final void initialize() {
		// Letter-then-digit codes start here. The digit steps first and the letter advances after
		// each 9: LANG_NICKNAME gets a9 and the next line, LANG_PASSWORD, gets b0. That yields 260
		// codes, from a0 here to z9 at LANG_FILTER_LIST.
		getValues().put("LANG_OK", "a0");
		getValues().put("LANG_ADD", "a1");
		getValues().put("LANG_SUBMIT", "a2");
		getValues().put("LANG_CANCEL", "a3");
		getValues().put("LANG_ERROR", "a4");
		getValues().put("LANG_SAVE", "a5");
		getValues().put("LANG_APPLY", "a6");
		getValues().put("LANG_BLOCK", "a7");
		getValues().put("LANG_USERNAME", "a8");
		getValues().put("LANG_NICKNAME", "a9");
		getValues().put("LANG_PASSWORD", "b0");
		getValues().put("LANG_USER_STATUS", "b1");
		getValues().put("LANG_EMAIL", "b2");
		getValues().put("LANG_LOCATION", "b3");
		getValues().put("LANG_AGE", "b4");
		getValues().put("LANG_GENDER", "b5");
		getValues().put("LANG_REMENBER_PWD", "b6");
		getValues().put("LANG_LOGIN", "b7");
		getValues().put("LANG_REGISTER", "b8");
		getValues().put("LANG_GUEST", "b9");
		getValues().put("LANG_USER_ONLINE", "c0");
		getValues().put("LANG_USER_AWAY", "c1");
		getValues().put("LANG_USER_BUSY", "c2");
		getValues().put("LANG_USER_OFFLINE", "c3");
		getValues().put("LANG_USER_HIDDEN", "c4");
		getValues().put("LANG_USER_LOGOUT", "c5");
		getValues().put("LANG_GENDER_ALIEN", "c6");
		getValues().put("LANG_GENDER_BOY", "c7");
		getValues().put("LANG_GENDER_GIRL", "c8");
		getValues().put("LANG_NEW_MESSAGE", "c9");
		getValues().put("LANG_CONNECTING", "d0");
		getValues().put("LANG_NET_CLOSED", "d1");
		getValues().put("LANG_CONNECT_FAILED_REASON", "d2");
		getValues().put("LANG_TRY_WAITING", "d3");
		getValues().put("LANG_TRY_ALL_FAILED", "d4");
		getValues().put("LANG_TAB_FRIENDS", "d5");
		getValues().put("LANG_TAB_MEMBERS", "d6");
		getValues().put("LANG_TAB_ONLINES", "d7");
		getValues().put("LANG_TAB_CONTACTS", "d8");
		getValues().put("LANG_TAB_ROOMS", "d9");
		getValues().put("LANG_MENUBAR_SETTING", "e0");
		getValues().put("LANG_MENUBAR_HELP", "e1");
		getValues().put("LANG_MENUBAR_ABOUT", "e2");
		getValues().put("LANG_SETTING_TITLE", "e3");
		getValues().put("LANG_SET_TAB_GERNERAL", "e4");
		getValues().put("LANG_SET_TAB_BLOCKED", "e5");
		getValues().put("LANG_SET_TAB_PROFILE", "e6");
		getValues().put("LANG_USERNAME_IS_EMPTY", "e7");
		getValues().put("LANG_RETYPE_PWD_ERROR", "e8");
		getValues().put("LANG_EMAIL_ERROR", "e9");
		getValues().put("LANG_PWD_TOO_SHORT", "f0");
		getValues().put("LANG_RETYPE_PASSWORD", "f1");
		getValues().put("LANG_BIRTH_YEAR", "f2");
		getValues().put("LANG_BIRTH_YEAR_EXAMPLE", "f3");
		getValues().put("LANG_BIRTH_YEAR_TOO_SHORT", "f4");
		getValues().put("LANG_BIRTH_YEAR_ERROR", "f5");
		getValues().put("LANG_REG_SUCCEED_TITLE", "f6");
		getValues().put("LANG_REG_SUCCEED", "f7");
		getValues().put("LANG_REG_FAILED_TITLE", "f8");
		getValues().put("LANG_REG_ERROR_EXIST", "f9");
		getValues().put("LANG_REG_ERROR_USERID", "g0");
		getValues().put("LANG_REG_ERROR_PASSWD", "g1");
		getValues().put("LANG_REG_ERROR_NOT_PERMISSION", "g2");
		getValues().put("LANG_OLD_PWD_IS_EMPTY", "g3");
		getValues().put("LANG_OLD_PWD_ERROR", "g4");
		getValues().put("LANG_OLD_PASSWORD", "g5");
		getValues().put("LANG_NEW_PASSWORD", "g6");
		getValues().put("LANG_AGAIN", "g7");
		getValues().put("LANG_NEW_NICKNAME", "g8");
		getValues().put("LANG_PROFILE_CHANGE_SUCCEED", "g9");
		getValues().put("LANG_PROFILE_CHANGE_FAILED", "h0");
		getValues().put("LANG_WHEN_GOT_INVITE", "h1");
		getValues().put("LANG_WHEN_GOT_NEW_MSG", "h2");
		getValues().put("LANG_WHEN_BUDDY_LOGIN", "h3");
		getValues().put("LANG_WHEN_BUDDY_LOGOUT", "h4");
		getValues().put("LANG_FILTER_OFFLINE", "h5");
		getValues().put("LANG_FILTER_BLOCKED", "h6");
		getValues().put("LANG_SOUND_TIP", "h7");
		getValues().put("LANG_HIDE_USERS", "h8");
		getValues().put("LANG_NOT_BLOCKED", "h9");
		getValues().put("LANG_DEF_SIGN", "i0");
		getValues().put("LANG_PROFILE_TITLE", "i1");
		getValues().put("LANG_PROFILE_STATUS", "i2");
		getValues().put("LANG_ERROR_PASSWD", "i3");
		getValues().put("LANG_ERROR_NICK_EXIST", "i4");
		getValues().put("LANG_ERROR_NOUSERID", "i5");
		getValues().put("LANG_ERROR_NOT_ALLOW_GUEST", "i6");
		getValues().put("LANG_ERROR_USER_BANED", "i7");
		getValues().put("LANG_ERROR_NOT_VALID_USERID", "i8");
		getValues().put("LANG_ERROR_INVITE_NOT_EXIST", "i9");
		getValues().put("LANG_ERROR_BLOCK_YOU", "j0");
		getValues().put("LANG_ERROR_ALREADY_INVTED", "j1");
		getValues().put("LANG_ERROR_ALREADY_CHAT", "j2");
		getValues().put("LANG_ERROR_URL_TIMEOUT", "j3");
		getValues().put("LANG_ERROR_RETURN_VALUE_FORMAT", "j4");
		getValues().put("LANG_OPERATE_CHAT", "j5");
		getValues().put("LANG_OPERATE_BLOCK", "j6");
		getValues().put("LANG_OPERATE_UNBLOCK", "j7");
		getValues().put("LANG_OPERATE_REMOVE", "j8");
		getValues().put("LANG_OPERATE_PROFILE", "j9");
		getValues().put("LANG_OPERATE_ADDFRIEND", "k0");
		getValues().put("LANG_OPERATE_REMOVE_CONFIRM", "k1");
		getValues().put("LANG_ADD_FRIEND_BTN", "k2");
		getValues().put("LANG_ADD_FRIEND_SELF", "k3");
		getValues().put("LANG_ADD_FRIEND_INFO", "k4");
		getValues().put("LANG_ADD_FRIEND_TITLE", "k5");
		getValues().put("LANG_INVITE_INFO", "k6");
		getValues().put("LANG_INVITE_INFO_TIPS", "k7");
		getValues().put("LANG_INVITE_INFO_TITLE", "k8");
		getValues().put("LANG_SEND_INVITE", "k9");
		getValues().put("LANG_INVITE_ERR_REJECT", "l0");
		getValues().put("LANG_INVITE_ERR_DEFAULT", "l1");
		getValues().put("LANG_INVITE_ERR_GUEST", "l2");
		getValues().put("LANG_INVITE_ERR_BUDDY_GUEST", "l3");
		getValues().put("LANG_INVITE_ERR_NOT_EXIST", "l4");
		getValues().put("LANG_INVITE_ERR_ALREADY_EXIST", "l5");
		getValues().put("LANG_INVITE_ERR_MAX_LIMIT", "l6");
		getValues().put("LANG_INVITE_ERR_ALREADY_INVITED", "l7");
		getValues().put("LANG_DEMO_VERSION", "l8");
		getValues().put("LANG_SYSTEM_MAXCONNECT", "l9");
		getValues().put("LANG_CLIENT_VERSION", "m0");
		getValues().put("LANG_ERROR_DOMAIN", "m1");
		getValues().put("LANG_NOT_OFFICIAL_CLIENT", "m2");
		getValues().put("LANG_EXPIRED_LICENSE", "m3");
		getValues().put("LNAG_INVALID_LICENSE", "m4");
		getValues().put("LANG_NOT_ALLOWED_STARTUP", "m5");
		getValues().put("LANG_ANOTHER_LOGIN", "m6");
		getValues().put("LANG_ONLY_FOR_ULTIMATE", "m7");
		getValues().put("LANG_SEARCH_ALL", "m8");
		getValues().put("LANG_SING_TIP", "m9");
		getValues().put("LANG_AUTO_LOGON", "n0");
		getValues().put("LANG_AUTO_RUN", "n1");
		getValues().put("LANG_MUST_UPDATE", "n2");
		getValues().put("LANG_TOOLTIP_GENDER_ALIEN", "n3");
		getValues().put("LANG_TOOLTIP_GENDER_BOY", "n4");
		getValues().put("LANG_TOOLTIP_GENDER_GIRL", "n5");
		getValues().put("LANG_GOT_A_FILE", "n6");
		getValues().put("LANG_ADMIN_BTN", "n7");
		getValues().put("LANG_ANNOUNCEMENT", "n8");
		getValues().put("LANG_OFFLINE_PANEL_TITLE", "n9");
		getValues().put("LANG_ABOUT", "o0");
		getValues().put("LANG_HELP", "o1");
		getValues().put("LANG_TYPING", "o2");
		getValues().put("LANG_NEWLINE", "o3");
		getValues().put("LANG_USER_DENY_CHAT", "o4");
		getValues().put("LANG_USER_CANCEL_VIDEO", "o5");
		getValues().put("LANG_BUDDY_OFFLINE", "o6");
		getValues().put("LANG_YOU_ACCEPT", "o7");
		getValues().put("LANG_ACCEPT_CHAT", "o8");
		getValues().put("LANG_INVITE_TIME_OUT", "o9");
		getValues().put("LANG_USER_TALKING_WITH", "p0");
		getValues().put("LANG_USER_CLOSE_VIDEO", "p1");
		getValues().put("LANG_USER_STOP_RECEIVE", "p2");
		getValues().put("LANG_USER_STOP_PUBLISH", "p3");
		getValues().put("LANG_INVITE_YOU", "p4");
		getValues().put("LANG_INVITE_VIDEO", "p5");
		getValues().put("LANG_TALKINGTO", "p6");
		getValues().put("LANG_USER_WAITING_FOR_TALKING", "p7");
		getValues().put("LANG_RECONNECT", "p8");
		getValues().put("LANG_SEND", "p9");
		getValues().put("LANG_YOU", "q0");
		getValues().put("LANG_ME", "q1");
		getValues().put("LANG_USER_BANED", "q2");
		getValues().put("LANG_PASSWORD_ERROR", "q3");
		getValues().put("LANG_CONNECT_SUCCESS", "q4");
		getValues().put("LANG_ERROR_EMPTY_USER_PSW", "q5");
		getValues().put("LANG_INVITE_USER_MESSAGE", "q6");
		getValues().put("LANG_SPEAK_TOO_FAST", "q7");
		getValues().put("LANG_MESSAGE_TOO_LONG", "q8");
		getValues().put("LANG_NICKNAME_IN_USE", "q9");
		getValues().put("LANG_GUEST_NOT_ALLOWED", "r0");
		getValues().put("LANG_ALREADY_INVITE", "r1");
		getValues().put("LANG_ALREADY_IN_CHAT", "r2");
		getValues().put("LANG_SAME_USER_LOGIN", "r3");
		getValues().put("LANG_LOST_CONNECTION", "r4");
		getValues().put("LANG_OFFLINE_MSG", "r5");
		getValues().put("LANG_USER_CLOSE_WINDOW", "r6");
		getValues().put("LANG_STATUS_ONLINE", "r7");
		getValues().put("LANG_STATUS_OFFLINE", "r8");
		getValues().put("LANG_STATUS_AWAY", "r9");
		getValues().put("LANG_STATUS_BUSY", "s0");
		getValues().put("LANG_SENT_IMAGE_TIP", "s1");
		getValues().put("LANG_FILE_TRANSFER_TIP", "s2");
		getValues().put("LANG_INSERT_SMILEY", "s3");
		getValues().put("LANG_CHANGE_BACKGROUND", "s4");
		getValues().put("LANG_FONT_OPTIONS", "s5");
		getValues().put("LANG_CLEAR_SCREEN", "s6");
		getValues().put("LANG_VIEW_HISTORY", "s7");
		getValues().put("LANG_INVITE_VIDEO_CHAT", "s8");
		getValues().put("LANG_DISABLE_SOUND", "s9");
		getValues().put("LANG_ENABLE_SOUND", "t0");
		getValues().put("LANG_CLICK_TO_LOAD", "t1");
		getValues().put("LANG_LOAD_WAIT", "t2");
		getValues().put("LANG_LOAD_IMAGE", "t3");
		getValues().put("LANG_UPLOAD_IMAGE", "t4");
		getValues().put("LANG_SENT_AN_IMAGE", "t5");
		getValues().put("LANG_UPLOAD_IMAGE_TO_SOMEONE", "t6");
		getValues().put("LANG_UPLOAD_IMAGE_TOO_LARGE", "t7");
		getValues().put("LANG_SAVE_AS", "t8");
		getValues().put("LANG_UPLOAD_FILE_TOO_LARGE", "t9");
		getValues().put("LANG_SEND_FILE_TO_SOMEONE", "u0");
		getValues().put("LANG_FILE_TRANSFER_UPLOADING", "u1");
		getValues().put("LANG_FILE_TRANSFER_UPLOAD_COM", "u2");
		getValues().put("LANG_FILE_TRANSFER_CANCEL", "u3");
		getValues().put("LANG_RECEIVE", "u4");
		getValues().put("LANG_DECLINE", "u5");
		getValues().put("LANG_FILE_TRANSFER_RECEIVED", "u6");
		getValues().put("LANG_FILE_TRANSFER_DECLINED", "u7");
		getValues().put("LANG_FILE_TRANSFER_MY_DECLINED", "u8");
		getValues().put("LANG_FILE_TRANSFER_DOWNLOADING", "u9");
		getValues().put("LANG_FILE_TRANSFER_DOWNLOADING_ERROR", "v0");
		getValues().put("LANG_PREVIEW_LOAD_FAILED", "v1");
		getValues().put("LANG_FILETRANSFER_FAILED", "v2");
		getValues().put("LANG_WHEN_UPLOAD_COMPLETE", "v3");
		getValues().put("LANG_VIDE_ALREADY_IN_USE", "v4");
		getValues().put("LANG_CANT_TALKTO_OFFLINE_GUEST", "v5");
		getValues().put("LANG_TREELABEL_LICENSE_INFO", "v6");
		getValues().put("LANG_TREELABEL_SYSTEM_SETTINGS", "v7");
		getValues().put("LANG_TREELABEL_BASIC_SYSTEM_SETTINGS", "v8");
		getValues().put("LANG_TREELABEL_FILTER_WORDS", "v9");
		getValues().put("LANG_TREELABEL_INTEGRATE_PANEL", "w0");
		getValues().put("LANG_TREELABEL_USER_MANAGEMENT", "w1");
		getValues().put("LANG_TREELABEL_ADD_USER", "w2");
		getValues().put("LANG_TREELABEL_EDIT_USER", "w3");
		getValues().put("LANG_TREELABEL_ADMIN_ACCOUNT_SETTINGS", "w4");
		getValues().put("LANG_TREELABEL_BAN_SETTINGS", "w5");
		getValues().put("LANG_TREELABEL_MODULE_SETTINGS", "w6");
		getValues().put("LANG_TREELABEL_AUDIO_VIDEO", "w7");
		getValues().put("LANG_TREELABEL_FILE_TRANSFER", "w8");
		getValues().put("LANG_TREELABEL_SYSTEM_MANAGEMENT", "w9");
		getValues().put("LANG_TREELABEL_ANNOUNCEMENT_PANEL", "x0");
		getValues().put("LANG_TREELABEL_RESTART_PANEL", "x1");
		getValues().put("LANG_TREELABEL_MONITOR_PANEL", "x2");
		getValues().put("LANG_TREELABEL_SUBMIT_TICKET", "x3");
		getValues().put("LANG_TREELABEL_FAMILY_SOFTWARE", "x4");
		getValues().put("LANG_LICENSE_VERSION_TO_BUY", "x5");
		getValues().put("LANG_LICENSE_LEVEL", "x6");
		getValues().put("LANG_LICENSE", "x7");
		getValues().put("LANG_SERVER_ZONE", "x8");
		getValues().put("LANG_INIT_UPTIME", "x9");
		getValues().put("LANG_LICENSE_DOMAIN", "y0");
		getValues().put("LANG_USER_NAME", "y1");
		getValues().put("LANG_LICENSE_MESSAGE_NEW", "y2");
		getValues().put("LANG_LICENSE_VERSION_ULTIMATE", "y3");
		getValues().put("LANG_LICENSE_VERSION_VIDEO", "y4");
		getValues().put("LANG_LICENSE_VERSION_BASIC", "y5");
		getValues().put("LANG_LICENSE_VERSION_FULL", "y6");
		getValues().put("LANG_LICENSE_VERSION_PRO", "y7");
		getValues().put("LANG_LICENSE_VERSION_HOSTING_PRO", "y8");
		getValues().put("LANG_LICENSE_VERSION_FREE", "y9");
		getValues().put("LANG_LICENSE_VERSION_FREE_HOST", "z0");
		getValues().put("LANG_LICENSE_NONE", "z1");
		getValues().put("LANG_INIT_DATE", "z2");
		getValues().put("LANG_LICENSE_UPGRADE", "z3");
		getValues().put("LANG_TIME_ZONE", "z4");
		getValues().put("LANG_SAVE_PUBLIC_CHAT_LOG", "z5");
		getValues().put("EDIT_SERVER_BASIC_SETTING_ERROR", "z6");
		getValues().put("EDIT_SERVER_BASIC_SETTING_SUCCESS", "z7");
		getValues().put("LANG_FILTER_REPLACE", "z8");
		getValues().put("LANG_FILTER_LIST", "z9");
		// From here the codes use two letters and restart at aa. The second letter steps first, so
		// az at LANG_SKIN_RADIOCLEAN is followed by ba at LANG_SKIN_RADIOXMAS, and the sequence
		// runs on to nx on the last line.
		getValues().put("LANG_INTEGRATE_TITLE", "aa");
		getValues().put("LANG_MODULES_DETAILS", "ab");
		getValues().put("LANG_INTEGRATE_DATAVASIC", "ac");
		getValues().put("LANG_SKIN_RADIODEFAULT", "ad");
		getValues().put("LANG_INTEGRATE_AUTHURL", "ae");
		getValues().put("LANG_INTEGRATE_CHARSET", "af");
		getValues().put("LANG_SAVE_SUCCESS_RESTART", "ag");
		getValues().put("LANG_INTRODUCTION_TEXT", "ah");
		getValues().put("LANG_INTRODUCTION_URL", "ai");
		getValues().put("LANGU_LINK_DETAILNAME_TEXT", "aj");
		getValues().put("LANG_TITLE_LABEl", "ak");
		getValues().put("LANG_INTEGRATE_URL", "al");
		getValues().put("LANG_INTEGRATE_NONE", "am");
		getValues().put("LANG_INTEGRATE_ORACLE", "an");
		getValues().put("LANG_INTEGRATE_ODBC", "ao");
		getValues().put("LANG_INTEGRATE_MYSQL", "ap");
		getValues().put("LANG_INTEGRATE_COMMON", "aq");
		getValues().put("LANG_SKIN_RADIOSTANDARD", "ar");
		getValues().put("LANG_SKIN_RADIOBEIGE", "as");
		getValues().put("LANG_SKIN_RADIOANGEL", "at");
		getValues().put("LANG_SKIN_RADIOHAWAII", "au");
		getValues().put("LANG_SKIN_RADIOCLASSIC", "av");
		getValues().put("LANG_SKIN_RADIOGREEN", "aw");
		getValues().put("LANG_SKIN_RADIORED", "ax");
		getValues().put("LANG_SKIN_RADIOORANGE", "ay");
		getValues().put("LANG_SKIN_RADIOCLEAN", "az");
		getValues().put("LANG_SKIN_RADIOXMAS", "ba");
		getValues().put("LANG_INTRODUCTION_MYSQL", "bb");
		getValues().put("LANG_GENERAL", "bc");
		getValues().put("LANG_DATABASE_HOST", "bd");
		getValues().put("LANG_DATABASE_NAME", "be");
		getValues().put("LANG_DATABASE_USER", "bf");
		getValues().put("LANG_DATABASE_PASSWORD", "bg");
		getValues().put("LANG_DATABASE_USER_TABLE", "bh");
		getValues().put("LANG_USERNAME_FIELD", "bi");
		getValues().put("LANG_PASSWORD_FIELD", "bj");
		getValues().put("LANG_ENABLE_MD", "bk");
		getValues().put("LANG_INTRODUCTION_ORACLE", "bl");
		getValues().put("LANG_DATABASE_TYPE", "bm");
		getValues().put("LANG_INTEGRATE_THIN", "bn");
		getValues().put("LANG_DATABASE_SID", "bo");
		getValues().put("LANG_DATABASE_PORT", "bp");
		getValues().put("LANG_INTRODUCTION_ODBC", "bq");
		getValues().put("LANG_DSN_NAME", "br");
		getValues().put("LANG_JDBC_URL", "bs");
		getValues().put("LANG_JDBC_DRIVER", "bt");
		getValues().put("LANG_REPASSWORD", "bu");
		getValues().put("LANG_EDIT_USER_LOCATION", "bv");
		getValues().put("LANG_EDIT_USER_BIRTHDAY", "bw");
		getValues().put("LANG_EDIT_USER_SEX", "bx");
		getValues().put("LANG_SEX_SECRET", "by");
		getValues().put("LANG_SEX_MALE", "bz");
		getValues().put("LANG_SEX_FEMALE", "ca");
		getValues().put("LANG_REGIESTER_ERROR_PASSWD", "cb");
		getValues().put("LANG_REGIESTER_ERROR_EMAIL", "cc");
		getValues().put("LANG_REGIESTER_USERID_EXIST", "cd");
		getValues().put("LANG_REGIESTER_NOT_PERMISSION", "ce");
		getValues().put("LANG_ERROR_BAN_EMPTY", "cf");
		getValues().put("LANG_USER_NAME_NOT_VALID", "cg");
		getValues().put("LANG_ADD_ADMIN", "ch");
		getValues().put("LANG_USER_SEARCH_TITLE", "ci");
		getValues().put("LANG_SEARCH", "cj");
		getValues().put("LANG_EDIT_USER", "ck");
		getValues().put("LANG_DELETE", "cl");
		getValues().put("LANG_EDIT", "cm");
		getValues().put("LANG_PASSWORD_NEW", "cn");
		getValues().put("LANG_COMFIRM", "co");
		getValues().put("LANG_CHANGE_ADMINACCOUNT", "cp");
		getValues().put("DELETE_USER_SUCCESS", "cq");
		getValues().put("LANG_ADMIN_ACCOUNT_DELETE", "cr");
		getValues().put("REGISTER_SUCCESS", "cs");
		getValues().put("LANG_REMOVE_ADMIN", "ct");
		getValues().put("LANG_PASSWORD_ILLUMINATE", "cu");
		getValues().put("LANG_SELETE_AFFIRM", "cv");
		getValues().put("EDIT_USER_PROFILE_SUCCESS", "cw");
		getValues().put("LANG_TREELABEL_BAN_ADD_NEW_ITEM", "cx");
		getValues().put("LANG_TREELABEL_BAN_LIST", "cy");
		getValues().put("LANG_TIME_UNIT_SEC", "cz");
		getValues().put("LANG_TIME_UNIT_MIN", "da");
		getValues().put("LANG_TIME_UNIT_HOU", "db");
		getValues().put("LANG_TIME_UNIT_DAY", "dc");
		getValues().put("LANG_TIME_UNIT_MON", "dd");
		getValues().put("LANG_TIME_UNIT_YEA", "de");
		getValues().put("LANG_BAN_EXPIRED", "df");
		getValues().put("LANG_BAN_REASON", "dg");
		getValues().put("LANG_BAN_TIME_FOREVER", "dh");
		getValues().put("LANG_ERROR_BAN_EMPTY_CHECK", "di");
		getValues().put("LANG_BAN_UUID", "dj");
		getValues().put("LANG_BAN_STARTTIME", "dk");
		getValues().put("LANG_DELETE_ALL", "dl");
		getValues().put("LANG_SURE_ACTION", "dm");
		getValues().put("LANG_BAN_ALLREADY_BAN", "dn");
		getValues().put("LANG_DELETE_DES", "do");
		getValues().put("LANG_DELETE_ALL_DES", "dp");
		getValues().put("LANG_TREELABEL_BAN_USER", "dq");
		getValues().put("LANG_TREELABEL_BAN_IP", "dr");
		getValues().put("LANG_TREELABEL_BAN", "ds");
		getValues().put("LANG_FROM", "dt");
		getValues().put("LANG_TO", "du");
		getValues().put("LANG_TREELABEL_BAN_COMPUTER", "dv");
		getValues().put("LANG_BAN_ADMINUSER", "dw");
		getValues().put("LANG_BAN_TYPE_NULL", "dx");
		getValues().put("LANG_BAN_USER_NAME_ERROR", "dy");
		getValues().put("LANG_BAN_IP_ERROR", "dz");
		getValues().put("LANG_BAN_COMPUTER_ERROR", "ea");
		getValues().put("LANG_SETTINGS_SUCCESS", "eb");
		getValues().put("LANG_FMS_INTRODUCTION", "ec");
		getValues().put("LANG_VIDEO_ENABLE", "ed");
		getValues().put("LANG_FMSURL", "ee");
		getValues().put("EDIT_AUDIO_VIDEO_ERROR", "ef");
		getValues().put("EDIT_AUDIO_VIDEO_NOT_ACTIVE_MODULE", "eg");
		getValues().put("LANG_VIDEO_INTRODUCTION", "eh");
		getValues().put("LANG_FILE_TRANSFER_ENABLE", "ei");
		getValues().put("LANG_IMAGETRANSFER_FILESIZE", "ej");
		getValues().put("LANG_FILE_TRANS_SIZE_LIMIT_DES", "ek");
		getValues().put("LANG_FILE_TRANS_ALLOW_TYPE", "el");
		getValues().put("LANG_IMAGETRANSFER_ULYRL", "em");
		getValues().put("LANG_IMAGETRANSFER_DLYRL", "en");
		getValues().put("LANG_MODULES_NO_LICENSE", "eo");
		getValues().put("LANG_IMAGE_INTRODUCTION", "ep");
		getValues().put("EDIT_FILE_TRANSFER_ERROR", "eq");
		getValues().put("EDIT_FILE_TRANSFER_NOT_ACTIVE_MODULE", "er");
		getValues().put("EDIT_FILE_TRANSFER_SUCCESS", "es");
		getValues().put("LANG_TREELABEL_WINDOWS_DESKTOP_APPLICATION", "et");
		getValues().put("LANG_MODULES_NO_LICENSE_WINDOWDESKTOP", "eu");
		getValues().put("LANG_INTRO_WINDOWDESKTOP", "ev");
		getValues().put("LANG_ENABLE", "ew");
		getValues().put("LANG_MODULES_ACTIVATED", "ex");
		getValues().put("LANG_ANNOUNCE_TOALL", "ey");
		getValues().put("LANG_ANNOUNCE", "ez");
		getValues().put("LANG_MESSAGE_MANAGER", "fa");
		getValues().put("LANG_RESTART_INTRODUCTION_TEXT", "fb");
		getValues().put("LANG_TREELABEL_RESTART_TEXT", "fc");
		getValues().put("LANG_RESTRT_TRUE", "fd");
		getValues().put("LANG_CONNECT_CLOSE_RESTART_REASON", "fe");
		// Names here and below do not all carry the LANG_ prefix. ACCOUNT_TYPE_, NUM_ and LOGIN_
		// names and a few bare ones share the same table and the same code sequence.
		getValues().put("ACCOUNT_TYPE_NORMAL", "ff");
		getValues().put("ACCOUNT_TYPE_ADMIN", "fg");
		getValues().put("LANG_REFRESH", "fh");
		getValues().put("NUM_ADMIN_PANLE", "fi");
		getValues().put("NUM_EXE_FRIDEN_LIST", "fj");
		getValues().put("NUM_WEB_FRIEND_LIST", "fk");
		getValues().put("NUM_FACEBOOK_BAR", "fl");
		getValues().put("NUM_WEB_INVITATION", "fm");
		getValues().put("NUM_CHAT_WINDOW", "fn");
		getValues().put("NUM_LOGIN", "fo");
		getValues().put("LANG_TICKET_LABEL", "fp");
		getValues().put("LANG_BUY_FLASHCHAT", "fq");
		getValues().put("LANG_MODULES_BUY", "fr");
		getValues().put("LANG_LICENSE_IEGITIMATE", "fs");
		getValues().put("LANG_EXPIRED_LICENSE_NOTICE", "ft");
		getValues().put("LANG_TICKET_NAME", "fu");
		getValues().put("LANG_TICKET_EMAIL", "fv");
		getValues().put("LANG_TICKET_SUBJECT", "fw");
		getValues().put("LANG_TICKET_MESSAGE", "fx");
		getValues().put("LANG_TICKET_PRIORITY", "fy");
		getValues().put("LANG_TICKET_SUBMIT", "fz");
		getValues().put("LANG_TICKET_SUCCESS_TITLE", "ga");
		getValues().put("LANG_TICKET_SUCCESS_LABEL", "gb");
		getValues().put("LANG_TICKET_SUCCESS_INFORMATION", "gc");
		getValues().put("LANG_TICKET_ID_LABEL", "gd");
		getValues().put("LANG_TICKET_DEPARTMENT", "ge");
		getValues().put("LANG_SOFTWARE_WEBMESSENGER_TITLE", "gf");
		getValues().put("LANG_SOFTWARE_WEBMESSENGER_LABEL", "gg");
		getValues().put("LANG_SOFTWARE_WEBMESSENGER_DEMO", "gh");
		getValues().put("LANG_SOFTWARE_LIVEHELP_TITLE", "gi");
		getValues().put("LANG_SOFTWARE_LIVEHELP_LABEL", "gj");
		getValues().put("LANG_SOFTWARE_DOWNLOAD_LABEL", "gk");
		getValues().put("LANG_SOFTWARE_LIVEHELP_BUY_HOST", "gl");
		getValues().put("LANG_SOFTWARE_LIVEHELP_TRIAL", "gm");
		getValues().put("LANG_ALERT_TITLE", "gn");
		getValues().put("LANG_FAILED", "go");
		getValues().put("LANG_ENTER_COMPLETE_INFO", "gp");
		getValues().put("LANG_SUCCESS", "gq");
		getValues().put("LANG_RESET", "gr");
		getValues().put("LANG_BACK", "gs");
		getValues().put("LANG_PREVIOUS", "gt");
		getValues().put("LANG_NEXT", "gu");
		getValues().put("LANG_MODIFY", "gv");
		getValues().put("LANG_NOSAVE_NOTICE_LABEL", "gw");
		getValues().put("LANG_NOSAVE_NOTICE_TITTLE", "gx");
		getValues().put("LANG_MANAGER_NOT_PERMISSION", "gy");
		getValues().put("LANG_CONNECT_CLOSE_REASON", "gz");
		getValues().put("LANG_LOGIN_FIRST_ERROR", "ha");
		getValues().put("LANG_USER_NULL", "hb");
		getValues().put("LANG_PASSWD_NULL", "hc");
		getValues().put("LANG_PASSWORD_NOTMATCH", "hd");
		getValues().put("LANG_LOGIN_NICK_EXIST", "he");
		getValues().put("LANG_LOGIN_NO_EXIST", "hf");
		getValues().put("LANG_LOGIN_ERROR_USER", "hg");
		getValues().put("LANG_PASSWD_ERROR", "hh");
		getValues().put("LANG_UNKNOW_ERROR", "hi");
		getValues().put("LOGIN_PASSWD_ERROR", "hj");
		getValues().put("LOGIN_NICK_EXIST", "hk");
		getValues().put("LOGIN_ERROR_NOUSERID", "hl");
		getValues().put("LOGIN_SUCCESS_ADMIN", "hm");
		getValues().put("LOGIN_NOT_ALLOW_GUEST", "hn");
		getValues().put("LOGIN_USER_BANED", "ho");
		getValues().put("LOGIN_ERROR_NOT_VALID_USERID", "hp");
		getValues().put("LOGIN_INVITE_UID_NOT_EXIST", "hq");
		getValues().put("LOGIN_INVITE_USER_BLOCK_YOU", "hr");
		getValues().put("LOGIN_ERROR_HAS_ALREADY_INVITED_USER", "hs");
		getValues().put("LOGIN_ERROR_HAS_ALREADY_CHAT", "ht");
		getValues().put("LOGIN_ERROR_AUTH_URL_CONNECTION_TIMEOUT", "hu");
		getValues().put("LOGIN_ERROR_AUTH_URL_RETURN_VALUE_FORMAT_ERROR", "hv");
		getValues().put("LANG_WEB_CHAT_INVITE", "hw");
		// FRIENDLIST, CHATWINDOW, ADMINPANEL, DC and LANG are bare names without a prefix.
		getValues().put("FRIENDLIST", "hx");
		getValues().put("CHATWINDOW", "hy");
		getValues().put("ADMINPANEL", "hz");
		getValues().put("DC", "ia");
		// LANG is the same text that loadLanguage passes to mapKey when it renames each element it
		// builds.
		getValues().put("LANG", "ib");
		getValues().put("LANG_TREELABEL_SKIN_SETTINGS", "ic");
		getValues().put("LANG_TREELABEL_BASIC_SETTINGS", "id");
		getValues().put("LANG_TREELABEL_FACEBOOKBAR_APPLICATION", "ie");
		getValues().put("LANG_TREELABEL_LANGUAGE_SETTING", "if");
		getValues().put("LANG_APP_ENABLE_FACEBOOKBAR", "ig");
		getValues().put("LANG_APP_NAME", "ih");
		getValues().put("LANG_APP_IMGURL", "ii");
		getValues().put("LANG_APP_HREF", "ij");
		getValues().put("LANG_APP_TYPE", "ik");
		getValues().put("LANG_APP_PUPUP_WIDTH", "il");
		getValues().put("LANG_APP_PUPUP_HEIGHT", "im");
		getValues().put("LANG_APP_MASK", "in");
		getValues().put("LANG_ADD_FACEBOOK_BAR", "io");
		getValues().put("LANG_FACEBOOK_BAR_NAME", "ip");
		getValues().put("LANG_FACEBOOK_BAR_IMGURL", "iq");
		getValues().put("LANG_FACEBOOK_BAR_HREFURL", "ir");
		getValues().put("LANG_FACEBOOK_BAR_POPWIDTH", "is");
		getValues().put("LANG_FACEBOOK_BAR_POPHEIGHT", "it");
		getValues().put("LANG_FACEBOOK_BAR_ISMASK", "iu");
		getValues().put("LANG_FACEBOOK_BAR_POPTYPE", "iv");
		getValues().put("LANG_POPSTYLE_POPUP", "iw");
		getValues().put("LANG_POPSTYLE_EMBED_MASK", "ix");
		getValues().put("LANG_POPSTYLE_EMBED_NORMAL", "iy");
		getValues().put("LANG_POPSTYLE_NEW_WINDOW", "iz");
		getValues().put("LANG_POPSTYLE_NEW_CURRENT_WINDOW", "ja");
		getValues().put("LANG_EXPEND_STYLE_DEFAULT", "jb");
		getValues().put("LANG_EXPEND_STYLE_SLIDE", "jc");
		getValues().put("LANG_EXPEND_STYLE_FADE", "jd");
		getValues().put("LANG_COLOR_FRIEND_LIST", "je");
		getValues().put("LANG_COLOR_CHATWINDOW", "jf");
		getValues().put("LANG_LANGUAGE_DAEMON", "jg");
		getValues().put("LANG_SKIN_COLOR_EDIT", "jh");
		getValues().put("LANG_SEARCH_EDIT_LANG", "ji");
		getValues().put("LANG_FACEBOK_BAR_INTRODUCTION", "jj");
		getValues().put("LANG_FACEBOOK_BAR_PIXEL", "jk");
		getValues().put("LANG_MODIFY_FACEBOOK_BAR", "jl");
		getValues().put("LANG_PROFILEURL_ITEM_NAME", "jm");
		getValues().put("LANG_PROFILEURL_ITEM_HREF", "jn");
		getValues().put("LANG_PROFILEURL_ADD_ITEM_TITLE", "jo");
		getValues().put("LANG_PROFILEURL_MODIFY_ITEM_TITLE", "jp");
		getValues().put("LANG_INTEGRATE_DEFAULT", "jq");
		getValues().put("LANG_FACEBOOK_BAR_URL_FORMAT_ERROR", "jr");
		getValues().put("LANG_ADVERTISINGBANNER_ITEM_MSG", "js");
		getValues().put("LANG_ADVERTISINGBANNER_ITEM_STYLE_MSG", "jt");
		getValues().put("LANG_ADVERTISINGBANNER_ITEM_STYLE_PIC", "ju");
		getValues().put("LANG_ADVERTISINGBANNER_ITEM_TIME", "jv");
		getValues().put("LANG_MODIFY_ADVERTISINGBANNER", "jw");
		getValues().put("LANG_ADD_ADVERTISINGBANNER", "jx");
		getValues().put("LANG_ADVERTISINGBANNER_ITEM_SECOND", "jy");
		getValues().put("LANG_ADVERTISINGBANNER_ITEM_TIME_TIP", "jz");
		getValues().put("LANG_BAN_IP_INVALID", "ka");
		getValues().put("LANG_BASIC_SEGMSG_LABEL", "kb");
		getValues().put("LANG_VIEW_SETTING_FORCELOGIN", "kc");
		getValues().put("LANG_VIEW_SETTING_ENABLE_GUESTLOGIN", "kd");
		getValues().put("LANG_VIEW_SETTING_DISPLAY_MEMBERLISTCHK", "ke");
		getValues().put("LANG_REGISTER_VISIBLE_REGISTER_BUTTON", "kf");
		getValues().put("LANG_TREELABEL_HELP_SETTINGS", "kg");
		getValues().put("LANG_HELP_SETTING_VISIBLE_HELP_BUTTON", "kh");
		getValues().put("LANG_HELP_INTRODUCTION", "ki");
		getValues().put("LANG_HELP_URL", "kj");
		getValues().put("LANG_LOGO_INTRODUCTION", "kk");
		getValues().put("LANG_PROFILEURL_INTRODUCTION", "kl");
		getValues().put("LANG_ADVERTISINGBANNER_INTRODUCTION", "km");
		getValues().put("LANG_REGISTERURL_INTRODUCTION", "kn");
		getValues().put("LANG_IMG_FORMAT_CONFIRM", "ko");
		getValues().put("LANG_TREELABEL_LOGO_SETTINGS", "kp");
		getValues().put("LANG_TREELABEL_ADVERTISINGBANNER", "kq");
		getValues().put("LANG_SELECT", "kr");
		getValues().put("LANG_LANGEDIT_SELECT", "ks");
		getValues().put("LANG_LANGEDIT_EDIT", "kt");
		getValues().put("LANG_EDIT_INTRODUCTION", "ku");
		getValues().put("LANG_PROFILEURL_MENU_LINK", "kv");
		getValues().put("LANG_PROFILEURL_MENU_NAME", "kw");
		getValues().put("LANG_OPEN_PROFILEURL", "kx");
		getValues().put("LANG_OPEN_ADVERTISINGBANNER", "ky");
		getValues().put("LANG_ADVERTISINGBANNER_ERROR_FREEMODE", "kz");
		getValues().put("LANG_DG_SEQUENCE", "la");
		getValues().put("LANG_ADVERTISINGBANNER_MENU_TIME", "lb");
		getValues().put("LANG_REGISTER_URL", "lc");
		getValues().put("LANG_LOGO_FILENAME", "ld");
		getValues().put("LANG_LOGO_LINKURL", "le");
		getValues().put("LANG_LOGO_PRI", "lf");
		getValues().put("LANG_YES", "lg");
		getValues().put("LANG_NO", "lh");
		getValues().put("LANG_TREELABEL_PROFILEURL", "li");
		getValues().put("LANG_TREELABEL_REGISTERURL", "lj");
		getValues().put("LANG_ADD_ADMINACCOUNT", "lk");
		getValues().put("LANG_LANGUGE_BAR_NAME", "ll");
		getValues().put("LANG_LANGUGE_BAR_VALUE", "lm");
		getValues().put("LANG_LANGUAGE_ADMIN", "ln");
		getValues().put("LANG_FACEBOOK_BAR_APPLICATION_NAME", "lo");
		getValues().put("LANG_FACEBOOK_BAR_APPLICATION_TOOL_TIP", "lp");
		getValues().put("LANG_FACEBOOK_BAR_APPLICATION_WIDTH", "lq");
		getValues().put("LANG_FACEBOOK_BAR_APPLICATION_STYLE", "lr");
		getValues().put("LANG_FACEBOOK_BAR_APPLICATION_LOGO", "ls");
		getValues().put("LANG_TREELABEL_VIEW_SETTINGS", "lt");
		getValues().put("LANG_TREELABEL_MESSAGE_SETTINGS", "lu");
		getValues().put("LANG_START", "lv");
		getValues().put("LANG_NEXT", "lw");
		getValues().put("LANG_STOP", "lx");
		getValues().put("LANG_SEARCH_NO_USER_NOTICE", "ly");
		getValues().put("LANG_AUTO_CLEAR_SCREEN", "lz");
		getValues().put("LANG_CAMERA_CHECKBOX_LABEL", "ma");
		getValues().put("LANG_ONLINE_NUMBER_TEXT", "mb");
		getValues().put("LANG_STRANGER_LABEL", "mc");
		getValues().put("LANG_ME_LABEL", "md");
		getValues().put("LANG_SEARCHING_RANDOM", "me");
		getValues().put("LANG_NEW_PARTNER_FOUND", "mf");
		getValues().put("LANG_ROULETTE_STOPPED", "mg");
		getValues().put("LANG_SESSION_CLOSED", "mh");
		getValues().put("LANG_POWERED_BY", "mi");
		getValues().put("LANG_SHARE", "mj");
		getValues().put("LANG_SHARED_INTRODUCE_LABEL", "mk");
		getValues().put("LANG_COPY", "ml");
		getValues().put("LANG_VIEW_SETTING_SELECT_GUEST", "mm");
		getValues().put("LANG_VIEW_SETTING_DISPLAY_LOGOUT_ITEM", "mn");
		getValues().put("LANG_TREELABEL_PROFILE_SETTINGS", "mo");
		getValues().put("LANG_PROFILE_ENABLE_EDIT_PROFILE_LABEL", "mp");
		getValues().put("LANG_PROFILE_ENBALE_IN_POPUP_MENU", "mq");
		getValues().put("LANG_VIEW_SETTING_DISPLAY_ADD_BUTTON", "mr");
		getValues().put("LANG_NOTICE_TITLE", "ms");
		getValues().put("LANG_CHAT_INVITE_TIP", "mt");
		getValues().put("LANG_ACCEPT_OTHER_VIDEO", "mu");
		getValues().put("LANG_DENY_OTHER_VIDEO", "mv");
		getValues().put("LANG_OTHER_ACCEPT_VIDEO", "mw");
		getValues().put("LANG_SELF_STOP_VIDEO_CHAT", "mx");
		getValues().put("LANG_CLOSE_VIDEO_WINDOW", "my");
		getValues().put("LANG_OTHER_STOP_VIDEO_CHAT", "mz");
		getValues().put("LANG_TREELABEL_WEBBAR_BUTTON", "na");
		getValues().put("LANG_WEBBAR_NAME_LABEL", "nb");
		getValues().put("LANG_WEBBAR_ID_LABEL", "nc");
		getValues().put("LANG_WENBAR_URL_LABEL", "nd");
		getValues().put("LANG_ENABLE_WEBBAR_BUTTON", "ne");
		getValues().put("LANG_ENABLE_FACEBOOK_LIKE", "nf");
		getValues().put("LANG_ENABLE_FACEBOOK_FAN_PAGE", "ng");
		getValues().put("LANG_ENABLE_TWITTER", "nh");
		getValues().put("LANG_ENABLE_GOOGLE_PLUS_ONE", "ni");
		getValues().put("LANG_ENABLE_YOUTUBE", "nj");
		getValues().put("LANG_ENABLE_CHAT", "nk");
		getValues().put("LANG_ENABLE_SHARE", "nl");
		getValues().put("LANG_ENABLE_SCROLL_TO_TOP", "nm");
		getValues().put("LANG_ENABLE_TRANSLATE_PAGE", "nn");
		getValues().put("LANG_TREELABEL_EXTENDED_WEBBAR_BUTTON", "no");
		getValues().put("LANG_ADD_WEB_BAR", "np");
		getValues().put("LANG_MODIFY_WEB_BAR", "nq");
		getValues().put("LANG_APP_SHOW_NAME", "nr");
		getValues().put("LANG_WEBBAR_BUTTON_INTRODUCTION", "ns");
		getValues().put("LANG_POPSTYLE_ATTACH_UPON_BAR", "nt");
		getValues().put("LANG_WEBBAR_BUTTON_POPTYPE", "nu");
		getValues().put("LANG_WEBBAR_PAGE_URL", "nv");
		getValues().put("LANG_GOOGLE_PLUS_ONE_URL_INPUT_TIP", "nw");
		getValues().put("LANG_FACEBOOK_LIKE_URL_INPUT_TIP", "nx");
	}

	/**
	 * Returns the configuration cached under name, first creating it or completing it. The changed
	 * flag records whether the object about to be returned differs from what the cache held. Only
	 * then is the object written back, so a call where applyDefaults reports no change leaves the
	 * cache untouched. loadLanguage calls this with a locale code as the name.
	 */
	public final Message getLocaleConfig(final String name) {
		// Starts false so that an existing entry is only rewritten when applyDefaults reports a
		// change.
		boolean changed = false;
		Message config = getCache().getLanguageConfiguration(name);

		if (config == null) {
			// No entry yet: start from a clone of the default that ResourceLoader returns, not
			// from that object itself. This branch always counts as a change, so the new entry is
			// written to the cache before it is returned.
			config = ResourceLoader.loadLanguageConfig().clone();
			changed = true;
		} else {
			// Existing entry: applyDefaults gets the default as its source, the cached config as
			// its target and false as its third argument. Its result is or-ed into changed, so the
			// entry is rewritten only when the call returns true.
			changed |= applyDefaults(ResourceLoader.loadLanguageConfig(),
					config, false);
		}

		if (changed) {
			// The boolean from cacheLanguage is not checked, so the caller still receives config
			// even when neither the update nor the add succeeded.
			cacheLanguage(name, config);
		}

		return config;
	}

	/**
	 * Stores a clone of config under name. It tries to update an existing entry first and adds a
	 * new one only when the update returns false. It returns true when either call succeeds and
	 * false when both fail. The cache only ever receives the clone, never the caller's own config
	 * object.
	 */
	public final boolean cacheLanguage(final String name,
			final Message config) {
		boolean cached = false;
		// A single clone serves both attempts, so a failed update followed by an add passes the
		// same object to the cache.
		final Message xmlElement = config.clone();

		if (getCache().updateLanguageConfiguration(name, xmlElement)) {
			cached = true;
		} else {
			if (getCache().addLanguageConfiguration(name, xmlElement)) {
				cached = true;
			}
		}

		return cached;
	}

	/**
	 * Returns the element holding the texts for the resource name in the given locale, or null on
	 * failure. With staticGroup true it first checks the language group for name and returns the
	 * element stored there when one exists for the locale. Otherwise it builds the element from
	 * the locale configuration and stores it with putLocalized. With staticGroup false the lookup
	 * is skipped, so every call rebuilds the element, although the result is still stored.
	 */
	public final Message loadLanguage(final String name, String locale,
			final boolean staticGroup) {
		Message localized = null;

		// "*" is read as "en". Because locale itself is reassigned, the group lookup, the
		// configuration name and the storage key all use en. A null locale throws here, outside
		// the try block, so that exception reaches the caller instead of becoming a null result.
		if (locale.equals("*")) {
			locale = "en";
		}

		// A null group, whether from staticGroup false or from getGroup finding nothing, leads to
		// the build path below.
		final LanguageGroup group = staticGroup ? getLanguageGroups()
				.getGroup(name) : null;

		if (group != null) {
			// A group that exists but holds nothing for this locale also leaves localized null and
			// falls through to the build path.
			localized = group.getByLocale(locale);
		}

		try {
			// Building happens inside the try so that an exception at any step in the chain ends
			// in the catch below instead of reaching the caller.
			if (localized == null) {
				// The locale code is used as the cache name. A call for locale fr reads or seeds
				// the configuration cached under fr, and that read may write the configuration
				// back to the cache as a side effect.
				localized = getLocaleConfig(locale);

				if (localized != null) {
					// Overrides are applied to the whole locale configuration before a child is
					// picked, so they can affect any resource's element.
					localized = applyOverrides(localized);

					if (localized != null) {
						// The child is looked up by the code mapKey gives for name, not by name
						// itself. The clone, not the child, is what gets renamed, stored and
						// returned. If findChild returns null, the clone call throws and the catch
						// turns that into a null result.
						localized = localized.findChild(mapKey(name)).clone();

						if (localized != null) {
							// Every element built here is renamed to the code for LANG, whatever
							// resource it came from, so built elements share one name.
							localized.setMessageName(mapKey("LANG"));
							// Stored under the original resource name and the effective locale,
							// which is the same pair that forgetLoaded removes by.
							getLanguageGroups().putLocalized(name, locale,
									localized);
						}
					}
				}
			}
		} catch (final Exception e) {
			// Whatever step failed, the caller gets null rather than a partly built element.
			localized = null;
			// The failure is passed to LoggerExecutor as a DelayLoggerTask instead of being logged
			// directly. Its message carries the locale and the exception text, and the final
			// argument 2 is passed through as it stands.
			LoggerExecutor.getInstance().execute(
					new DelayLoggerTask(new LogWrapper(logger), "load language_"
							+ locale + "configuration error: " + e, 2));
		}

		// Null means either that a step threw or that applyOverrides returned null; otherwise this
		// is a stored element or one just built.
		return localized;
	}

	/**
	 * Drops the element loadLanguage keeps for the resource name and locale, so that the next
	 * request builds it again from the stored configuration; with allLocales, for every locale.
	 */
	public final void forgetLoaded(final String name, final String locale,
			final boolean allLocales) {
		// Uses the same "*" to "en" mapping as loadLanguage, so a wildcard here removes what was
		// stored for en. The resource name is passed unchanged, matching how putLocalized was
		// called. A null locale throws before anything is removed.
		getLanguageGroups().removeLocalized(name,
				locale.equals("*") ? "en" : locale, allLocales);
	}
}
