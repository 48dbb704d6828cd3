/*
 * Shows the stored profile in twelve edit fields; on save it sends the profile to the server, then
 * writes it back to the preferences. FIELD_KEYS and FIELD_IDS are parallel arrays, so index i ties
 * one preference key to one EditText in mFields. initializeViews fills the fields from the
 * preferences, and the save text in the action bar calls onClick. The callback updates the
 * preferences only after the server answers with state 1. Keys that are not in FIELD_KEYS, such as
 * the province, city, hospital and university ids, are sent as they are stored.
 */
package cn.weldanor.xuehuiyi;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;

import cn.weldanor.xuehuiyi.base.Constant;
import cn.weldanor.xuehuiyi.base.XhyApplication;
import cn.weldanor.xuehuiyi.fragment.ActionBarFragment;
import cn.weldanor.xuehuiyi.service.DataCallback;
import cn.weldanor.xuehuiyi.service.SimpleDataCallback;
import cn.weldanor.xuehuiyi.utils.StringUtils;

/**
 * The user's profile, kept in the preferences under the Constant.USER_* keys: shown, edited and
 * saved with updateUser.
 */
public class PersonCenterActivity extends BaseActivity {
    /**
     * The preference keys of the editable fields, in the order of FIELD_IDS.
     */
    private static final String[] FIELD_KEYS = {Constant.USER_NAME, Constant.USER_NICKNAME, Constant.USER_SEX,
            Constant.USER_MOBILE, Constant.USER_EMAIL, Constant.USER_KESHI, Constant.USER_ZHICHENG,
            Constant.USER_PROVINCE_NAME, Constant.USER_CITY_NAME, Constant.USER_HOSPITAL_NAME, Constant.USER_UNIV,
            Constant.USER_UNIV_YEAR};
    /**
     * Must keep the same length and order as FIELD_KEYS. A mismatch pairs a key with the wrong
     * field, or throws ArrayIndexOutOfBoundsException in the loops that index both arrays.
     */
    private static final int[] FIELD_IDS = {R.id.et_true_name, R.id.et_nickname, R.id.et_sex, R.id.et_mobile,
            R.id.et_email, R.id.et_keshi, R.id.et_zhicheng, R.id.et_province, R.id.et_city, R.id.et_hospital,
            R.id.et_univ, R.id.et_univ_year};
    private ActionBarFragment mActionBarFragment;
    /**
     * One EditText per id, filled in initializeViews; field() and the save callback read them by
     * the same index.
     */
    private final EditText[] mFields = new EditText[FIELD_IDS.length];

    @Override
    protected void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_person_center);
        mActionBarFragment = ActionBarFragment.getInstance(ActionBarFragment.ARG_TYPE_PERSON_CENTER);
        getFragmentManager().beginTransaction().add(R.id.include_title_top, mActionBarFragment, "title").commit();
    }

    @Override
    protected void initializeViews(Bundle savedInstanceState) {
        for (int i = 0; i < FIELD_IDS.length; i++) {
            mFields[i] = getViewById(FIELD_IDS[i]);
            // A key with no stored value shows as an empty field.
            mFields[i].setText(mSharedPreference.getString(FIELD_KEYS[i], ""));
        }
    }

    @Override
    protected void initializeEvents() {
    }

    @Override
    protected void initializeData(Bundle savedInstanceState) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        mActionBarFragment.setMiddleText(R.string.person_center);
        // Makes this activity the listener of the save text, so a tap on it reaches onClick.
        mActionBarFragment.setRightTextAndListener(getString(R.string.save), this);
    }

    /**
     * Returns the trimmed text of the field for a key in FIELD_KEYS, or else the stored
     * preference, or "" if none is stored. For example, USER_CITY_NAME gives what the user typed,
     * while USER_CITY_ID, which is not in FIELD_KEYS, gives the stored id unchanged.
     */
    private String field(String key) {
        for (int i = 0; i < FIELD_KEYS.length; i++) {
            if (FIELD_KEYS[i].equals(key)) {
                return mFields[i].getText().toString().trim();
            }
        }
        return mSharedPreference.getString(key, "");
    }

    /**
     * Save: sends the profile, and on success keeps it in the preferences.
     */
    @Override
    public void onClick(View v) {
        // "" + turns the int user id into its decimal string, so 42 becomes "42".
        getXhyAppServiceImp().doUpdateUser("" + XhyApplication.getUserId(), field(Constant.USER_NAME),
                field(Constant.USER_NICKNAME), field(Constant.USER_SEX), field(Constant.USER_MOBILE),
                field(Constant.USER_EMAIL), field(Constant.USER_KESHI), field(Constant.USER_ZHICHENG),
                field(Constant.USER_PROVINCE_ID), field(Constant.USER_PROVINCE_NAME), field(Constant.USER_CITY_ID),
                field(Constant.USER_CITY_NAME), field(Constant.USER_HOSPITAL_ID), field(Constant.USER_HOSPITAL_NAME),
                field(Constant.USER_UNIV_ID), field(Constant.USER_UNIV), field(Constant.USER_UNIV_YEAR),
                new SimpleDataCallback<JSONObject>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // Stays up until onComplete dismisses it.
                        showSimpleLoadDialog();
                    }

                    @Override
                    public void onFinish(JSONObject obj, DataCallback.DataFlag flag) throws Exception {
                        super.onFinish(obj, flag);
                        // Any state other than 1 keeps the screen open and leaves the preferences
                        // as they were. A reply without "state" makes getInt throw JSONException,
                        // which leaves this method before anything is saved.
                        if (obj.getInt("state") != 1) {
                            showShortToast(R.string.save_fail);
                            return;
                        }
                        SharedPreferences.Editor editor = mSharedPreference.edit();
                        // Stores the same trimmed texts that onClick sent.
                        for (int i = 0; i < FIELD_KEYS.length; i++) {
                            editor.putString(FIELD_KEYS[i], mFields[i].getText().toString().trim());
                        }
                        // Complete only when name, city name, hospital name, keshi and zhicheng
                        // are all non-empty. All five keys are in FIELD_KEYS, so field() reads the
                        // edit texts, not the pending writes.
                        editor.putBoolean(Constant.USER_INFO_COMPLETE, !(StringUtils.isEmpty(field(Constant.USER_NAME))
                                || StringUtils.isEmpty(field(Constant.USER_CITY_NAME)) || StringUtils.isEmpty(field(Constant.USER_HOSPITAL_NAME))
                                || StringUtils.isEmpty(field(Constant.USER_KESHI)) || StringUtils.isEmpty(field(Constant.USER_ZHICHENG))));
                        // apply() updates the in-memory preferences at once and writes to disk in
                        // the background.
                        editor.apply();
                        // RESULT_OK reaches the caller only after a successful save.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onError(Exception e) {
                        super.onError(e);
                        showServiceError(e);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        dismissSimpleLoadDialog();
                    }
                });
    }
}
