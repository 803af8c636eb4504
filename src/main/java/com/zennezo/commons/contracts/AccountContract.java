/*
 * Holds only constants: the account type and the token type names that TokenManager uses with
 * AccountManager, short string keys grouped by the comments beside them, default display names,
 * and sentinel date and id values. Nothing here holds state or does any work.
 */
package com.zennezo.commons.contracts;

public final class AccountContract {

    /**
     * TokenManager passes this as the account type to AccountManager.invalidateAuthToken.
     */
    public static final String ACCOUNT_TYPE = "com.zennezo";

    // Token types.
    public static final String TOKEN_TYPE_JWT2 = "jwt2_t";
    /**
     * TokenManager.typeFromTokenName switches on these two strings, so they must stay distinct and
     * match the tokenType of their Type constants.
     */
    public static final String TOKEN_TYPE_WTE_AUTH = "wte_auth_t";

    // Account specific keys.
    public static final String KEY_USER_ID = "sUserId";

    public static final String KEY_DUE_DATE_EXPECTED = "cddex";
    public static final String KEY_DUE_DATE = "cdd";
    public static final String KEY_SURVEY_AD_TARGETING_PARAMS = "srv_atp";

    public static final String KEY_ACTIVE_CHILD_SERVER_UID = "ach_suid";
    public static final String KEY_ACTIVE_CHILD_SERVER_PREGNANCY_UID = "ach_spuid";
    public static final String KEY_ACTIVE_CHILD_PREGNANCY_CHILDREN_COUNT = "ach_chcnt";
    public static final String KEY_ACTIVE_CHILD_IS_FIRST_PREGNANCY = "ach_ifp";

    public static final String KEY_ACTIVE_CHILD_LOCAL_ID = "ach_lid";
    public static final String KEY_ACTIVE_CHILD_SERVER_ID = "ach_sid";
    public static final String KEY_ACTIVE_CHILD_NAME = "ach_n";
    public static final String KEY_ACTIVE_CHILD_BIRTH_EXPERIENCE = "ach_brthexp";
    public static final String KEY_ACTIVE_CHILD_GENDER = "ach_g";
    public static final String KEY_ACTIVE_CHILD_REPORTED_BIRTH = "ach_rb";
    public static final String KEY_ACTIVE_CHILD_IS_USER_REPORTED_BIRTH = "ach_urb";
    public static final String KEY_ACTIVE_CHILD_RELATIONSHIP = "ach_rship";

    // Trying to conceive keys.
    public static final String KEY_ACTIVE_TRYING_TO_CONCEIVE_LOCAL_ID = "attc_lid";
    public static final String KEY_ACTIVE_TRYING_TO_CONCEIVE_START_DATE = "attc_sd";
    public static final String KEY_ACTIVE_TRYING_TO_CONCEIVE_CONCEPTION_TYPE = "attc_ct";
    public static final String KEY_ACTIVE_TRYING_TO_CONCEIVE_IS_ACTIVE = "attc_ia";

    // Healing and memories keys.
    public static final String KEY_ACTIVE_HEALING_MEMORY_RECORD_LOCAL_ID = "ahm_lid";
    public static final String KEY_ACTIVE_HEALING_MEMORY_RECORD_UID = "ahm_uid";
    public static final String KEY_ACTIVE_HEALING_MEMORY_RECORD_NAME = "ahm_n";
    public static final String KEY_ACTIVE_HEALING_MEMORY_RECORD_DATE_TO_REMEMBER = "ahm_dtr";
    public static final String KEY_ACTIVE_HEALING_MEMORY_RECORD_TIME_OF_LOSS = "ahm_tol";
    public static final String KEY_ACTIVE_HEALING_MEMORY_RECORD_CREATE_DATE = "ahm_dc";
    public static final String KEY_ACTIVE_HEALING_MEMORY_RECORD_MODIFY_DATE = "ahm_dm";
    public static final String KEY_ACTIVE_HEALING_MEMORY_RECORD_CHILD_LOCAL_ID = "ahm_clid";
    public static final String KEY_ACTIVE_HEALING_MEMORY_RECORD_CHILD_UID = "ahm_cuid";
    public static final String KEY_ACTIVE_HEALING_MEMORY_RECORD_PREGNANCY_UID = "ahm_puid";

    public static final String KEY_ACTIVE_HEALING_MEMORY_RECORD_CURRENT_HEALING_MODE = "ahm_chm";

    public static final String KEY_ACTIVE_HEALING_MEMORY_RECORD_IS_USER_HEALING_REPORTED = "ahm_iuhr";
    public static final String KEY_ACTIVE_HEALING_MEMORY_RECORD_IS_USER_MEMORY_REPORTED = "ahm_iumr";

    public static final String KEY_ACTIVE_HEALING_MEMORY_RECORD_IS_MEMORY_ENABLED = "ahm_ime";
    public static final String KEY_ACTIVE_HEALING_MEMORY_RECORD_IS_HEALING_ACTIVE = "ahm_iha";

    public static final String DEFAULT_CHILD_NAME = "Baby";
    public static final String DEFAULT_PREGNANCY_NAME = "Baby-To-Be";

    public static final String FEATURE_NO_SKIP = "wf_no_skip";

    /**
     * Long.MIN_VALUE, the same value that TokenManager.getAccountAuthToken treats as meaning no
     * stored expiration date.
     */
    public static final long INVALID_DATE = Long.MIN_VALUE;

    // Invalid id.
    public static final long INVALID_ID = -1;

    /**
     * Equals Long.MIN_VALUE + 1, one above INVALID_DATE, so the two values can be told apart while
     * both stay below any real millisecond timestamp.
     */
    public static final long CLEAR_DATE = INVALID_DATE + 1;
}
