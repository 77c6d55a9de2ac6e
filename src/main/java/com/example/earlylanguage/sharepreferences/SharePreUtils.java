/*
 * Keeps small per-user values in private SharedPreferences: two tokens, an account id, card
 * points, an avatar URL, a login name and password, a display name and a prescription id. Each
 * value lives in its own named preferences file, and each save method has a read method that must
 * use the same file name and key. The class holds no state; every call gets the file from the
 * Context it is passed. Reads return null for a missing string and 0 for a missing int, so a
 * stored 0 cannot be told apart from nothing saved.
 */
package com.example.earlylanguage.sharepreferences;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreUtils {

    /**
     * 保存用户Token
     *
     * @param token
     * @param context
     */
    public static void saveToken(String token, Context context) {
        // MODE_PRIVATE keeps the file readable only by this app, and readToken must open the same
        // "userToken" file to see the value.
        SharedPreferences tokenSp = context.getSharedPreferences("userToken", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = tokenSp.edit();
        editor.putString("token", token);
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // read in the same process straight after sees the new token.
        editor.apply();
    }

    public static String readToken(Context context) {
        SharedPreferences readToken = context.getSharedPreferences("userToken", Context.MODE_PRIVATE);
        // Returns null if saveToken was never called.
        return readToken.getString("token", null);
    }

    //保存第二个token
    public static void saveToken2(String token, Context context) {
        // Uses a separate file, "userToken2", with the same "token" key, so the two tokens never
        // overwrite each other.
        SharedPreferences tokenSp = context.getSharedPreferences("userToken2", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = tokenSp.edit();
        editor.putString("token", token);
        editor.apply();
    }

    public static String readToken2(Context context) {
        SharedPreferences readToken = context.getSharedPreferences("userToken2", Context.MODE_PRIVATE);
        return readToken.getString("token", null);
    }

    public static void saveAccountID(int accountId, Context context) {
        SharedPreferences accountSp = context.getSharedPreferences("AccountId", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = accountSp.edit();
        // The account id is stored under the key "token" in the "AccountId" file, and
        // readAccountID reads that same key, so renaming the key here means changing it there too.
        editor.putInt("token", accountId);
        editor.apply();
    }

    public static int readcardPoints(Context context) {
        SharedPreferences readPoints = context.getSharedPreferences("CardPoints", Context.MODE_PRIVATE);
        // Returns 0 when no points were saved, which looks the same as a saved value of 0.
        return readPoints.getInt("cardPoints", 0);
    }

    public static void savecardPoints(int cardPoints, Context context) {
        SharedPreferences savePoints = context.getSharedPreferences("CardPoints", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savePoints.edit();
        editor.putInt("cardPoints", cardPoints);
        editor.apply();
    }

    public static int readAccountID(Context context) {
        SharedPreferences readAccount = context.getSharedPreferences("AccountId", Context.MODE_PRIVATE);
        // Returns 0 if saveAccountID was never called.
        return readAccount.getInt("token", 0);
    }

    public static void saveUserImgUrl(String url, Context context) {
        SharedPreferences saveImgUrl = context.getSharedPreferences("UserImgUrl", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = saveImgUrl.edit();
        editor.putString("UserImgUrl", url);
        editor.apply();
    }

    public static String readUserImgUrl(Context context) {
        SharedPreferences readUrl = context.getSharedPreferences("UserImgUrl", Context.MODE_PRIVATE);
        return readUrl.getString("UserImgUrl", null);
    }

    public static void saveUser(String name, String pasdss, Context context) {
        SharedPreferences saveUser = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = saveUser.edit();
        editor.putString("name", name);
        // Name and password go through one editor, so a single apply() writes both together.
        editor.putString("password", pasdss);
        editor.apply();
    }

    public static String readPassword(Context context) {
        SharedPreferences readUser = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        return readUser.getString("password", null);
    }

    public static String readUserName(Context context) {
        SharedPreferences readUser = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        return readUser.getString("name", null);
    }

    public static void saveUserPTName(String name, Context context) {
        // Writes to the "username" file, not the "user" file that saveUser uses. readUserPTName
        // reads this file and readUserName reads the other.
        SharedPreferences saveUserName = context.getSharedPreferences("username", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = saveUserName.edit();
        editor.putString("username", name);
        editor.apply();
    }

    public static void savePid(Context context, String pid) {
        SharedPreferences savePid = context.getSharedPreferences("PrescriptionID", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savePid.edit();
        // The prescription id is kept as a string under the key "pid" and read back by readPid.
        editor.putString("pid", pid);
        editor.apply();
    }

    public static String readPid(Context context) {
        SharedPreferences readPid = context.getSharedPreferences("PrescriptionID", Context.MODE_PRIVATE);
        return readPid.getString("pid", null);
    }

    public static String readUserPTName(Context context) {
        SharedPreferences readUserName = context.getSharedPreferences("username", Context.MODE_PRIVATE);
        return readUserName.getString("username", null);
    }
}
