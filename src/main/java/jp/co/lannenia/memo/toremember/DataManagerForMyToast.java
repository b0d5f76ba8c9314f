/*
 * Stores the toast settings (test text, text size, position index, padding and two margins) in one
 * private SharedPreferences file. Each getter falls back to a public default field when its key
 * was never written. Each setter writes a single key and commits it at once.
 */
package jp.co.lannenia.memo.toremember;

import android.content.Context;
import android.content.SharedPreferences;

public class DataManagerForMyToast {
	private Context ctx;
	private SharedPreferences pref;

    // SharedPreferencesのキー
    private final String SK_TOAST_TEST_TEXT = "SK_TOAST_TEST_TEXT";
    private final String SK_TEXT_SIZE = "SK_TEXT_SIZE";
    private final String SK_DISP_POSITION = "SK_DISP_POSITION";
    private final String SK_MARGIN = "SK_MARGIN";
    private final String SK_RL_MARGIN = "SK_RL_MARGIN";
    private final String SK_PADDING = "SK_PADDING";
    /**
     * Name of the SharedPreferences file, not a key; every setting of this class lives in this one
     * file.
     */
    private final String PREF_NAME_FIRST = "PREF_NAME_FIRST";

    /**
     * Loaded from a string resource in the constructor, so it follows the device language when no
     * text was saved.
     */
    public String toastTestTextDefault;
    public int textSizeDefault = 20;
    public int paddingDefault = 20;
    public int marginDefault = 20;
    public int posIdxDefault = 2;

	public DataManagerForMyToast(Context ctx) {
        this.ctx = ctx;
        pref = ctx.getSharedPreferences(PREF_NAME_FIRST, Context.MODE_PRIVATE);

        toastTestTextDefault = ctx.getString(R.string.toast_setting_test_string);
	}

    public String getToastTestText() {
        return( pref.getString(SK_TOAST_TEST_TEXT, toastTestTextDefault) );
    }

    public void setToastTestText(String testText) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(SK_TOAST_TEST_TEXT, testText);
        // commit() writes synchronously and blocks the caller until the value is stored; the other
        // setters do the same.
        editor.commit();
    }

    public int getTextSize() {
        return( pref.getInt(SK_TEXT_SIZE, textSizeDefault) );
    }

    public void setTextSize(int textSize) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(SK_TEXT_SIZE, textSize);
        editor.commit();
    }

    public int getPosition() {
        return( pref.getInt(SK_DISP_POSITION, posIdxDefault) );
    }

    public void setPosition(int position) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(SK_DISP_POSITION, position);
        editor.commit();
    }

    public int getPadding() {
        return( pref.getInt(SK_PADDING, paddingDefault) );
    }

    public void setPadding(int padding) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(SK_PADDING, padding);
        editor.commit();
    }

    public int getMargin() {
        return( pref.getInt(SK_MARGIN, marginDefault) );
    }

    public void setMargin(int margin) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(SK_MARGIN, margin);
        editor.commit();
    }

    public int getRlMargin() {
        // Shares marginDefault with getMargin, so until either is set both return 20.
        return( pref.getInt(SK_RL_MARGIN, marginDefault) );
    }

    public void setRlMargin(int rlMargin) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(SK_RL_MARGIN, rlMargin);
        editor.commit();
    }
}
