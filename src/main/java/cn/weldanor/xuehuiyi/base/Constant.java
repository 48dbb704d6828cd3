/*
 * Holds app-wide constant values: a log tag, string key names for user profile fields and screen
 * flags, integer codes for check types and content types, and a project name and client type. Most
 * string fields are public static but not final, so any code can reassign them while the app runs.
 * Only the fields marked final are compile-time constants.
 */
package cn.weldanor.xuehuiyi.base;

public final class Constant {

    public static String TAG = "XHY";

    public static String INTRO_DUCTION_FIRST = "introduction_is_first";
    public static String ENCODING_UTF8 = "utf-8";

    /**
     * DEBUG is a compile-time constant, so any branch on it is fixed when the code is compiled,
     * not chosen at runtime.
     */
    public static final boolean DEBUG = true;

    /**
     * The USER_* key text often differs from the constant name, e.g. USER_NAME is "trueName" and
     * USER_PROVINCE_ID is "province", so match stored data on the string value.
     */
    public static String USER_IMAGE_PATH = "userImagePath";
    public static String USER_USER_ID = "userId";
    public static String USER_NAME = "trueName";
    public static String USER_NICKNAME = "nickname";
    public static String USER_SEX = "sex";

    public static String USER_EMAIL = "email";

    public static String USER_MOBILE = "mobilePhone";

    public static String USER_KESHI = "keshi";

    public static String USER_ZHICHENG = "zhicheng";

    public static String USER_PROVINCE_ID = "province";
    public static String USER_PROVINCE_NAME = "provinceName";
    public static String USER_CITY_NAME = "cityName";


    public static String USER_CITY_ID = "city";

    public static String USER_HOSPITAL_ID = "hospital";
    public static String USER_HOSPITAL_NAME = "hospitalName";

    public static String USER_UNIV = "univ";

    public static String USER_UNIV_ID = "univsId";

    public static String USER_UNIV_YEAR = "univYear";

    public static String USER_INFO_COMPLETE = "isInfoComplete";

    public static String USER_IMAG_URL = "imgUrl";
    public static String USER_DATA_COUNT = "dataCount";
    public static String USER_DATA_COUNT_TRUE = "dataCountTrue";

    public static String USER_TYPE = "type";

    public static String USER_TOKEN = "token";

    public static String USER_CLIENT_MODE = "client_mode";

    public static String IS_FIRST_TO_MAIN = "is_first_to_main";

    public static String IS_JUMP_TO_COMMENT_AREA = "is_jump_to_coment_area";

    public static String MAKE_PIST_TIPS_ON = "make_post_tips_on";

    public static String FROM_MAKE_POST_NEED_NICKNAME = "from_make_post_need_nickname";

    /**
     * The two check-type codes, 1 and 2, must stay distinct so the two check types can be told
     * apart.
     */
    public static final int CHECK_TYPE_BACK_PWD=2;

    public static final int CHECK_TYPE_REGISTER=1;

    public static final String PROJECT_NAME = "hxzz";


    /**
     * CLIENT_TYPE is the text "2", not an int.
     */
    public static final String CLIENT_TYPE = "2";
    /**
     * The TYPE_* codes run 0 through 5 without gaps; each value must stay unique.
     */
    public static final int TYPE_HOME = 0;

    public static final int TYPE_NEWS = 1;

    public static final int TYPE_CASE = 2;

    public static final int TYPE_PROFESSOR_POST = 3;

    public static final int TYPE_ATTACH = 4;

    public static final int TYPE_VIDEO = 5;
    public static final String IS_FROM_JPUSH="isFROMJpush";
}
