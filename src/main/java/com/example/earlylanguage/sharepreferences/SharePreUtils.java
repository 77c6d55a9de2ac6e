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
        SharedPreferences tokenSp = context.getSharedPreferences("userToken", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = tokenSp.edit();
        editor.putString("token", token);
        editor.apply();
    }

    public static String readToken(Context context) {
        SharedPreferences readToken = context.getSharedPreferences("userToken", Context.MODE_PRIVATE);
        String token = readToken.getString("token", null);
        return token;
    }

    //保存第二个token
    public static void saveToken2(String token, Context context) {
        SharedPreferences tokenSp = context.getSharedPreferences("userToken2", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = tokenSp.edit();
        editor.putString("token", token);
        editor.apply();
    }

    public static String readToken2(Context context) {
        SharedPreferences readToken = context.getSharedPreferences("userToken2", Context.MODE_PRIVATE);
        String token = readToken.getString("token", null);
        return token;
    }

    public static void saveAccountID(int token, Context context) {
        SharedPreferences tokenSp = context.getSharedPreferences("AccountId", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = tokenSp.edit();
        editor.putInt("token", token);
        editor.apply();
    }

    public static int readcardPoints(Context context) {
        SharedPreferences readToken = context.getSharedPreferences("CardPoints", Context.MODE_PRIVATE);
        int token = readToken.getInt("cardPoints", 0);
        return token;
    }

    public static void savecardPoints(int cardPoints, Context context) {
        SharedPreferences readToken = context.getSharedPreferences("CardPoints", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = readToken.edit();
        editor.putInt("cardPoints", cardPoints);
        editor.apply();
    }

    public static int readAccountID(Context context) {
        SharedPreferences readToken = context.getSharedPreferences("AccountId", Context.MODE_PRIVATE);
        int token = readToken.getInt("token", 0);
        return token;
    }

    public static void saveUserImgUrl(String url, Context context) {
        SharedPreferences saveImgUrl = context.getSharedPreferences("UserImgUrl", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = saveImgUrl.edit();
        editor.putString("UserImgUrl", url);
        editor.apply();
    }

    public static String readUserImgUrl(Context context) {
        SharedPreferences readUrl = context.getSharedPreferences("UserImgUrl", Context.MODE_PRIVATE);
        String url = readUrl.getString("UserImgUrl", null);
        return url;
    }

    public static void saveUser(String name, String pasdss, Context context) {
        SharedPreferences saveUser = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = saveUser.edit();
        editor.putString("name", name);
        editor.putString("password", pasdss);
        editor.apply();
    }

    public static String readPassword(Context context) {
        SharedPreferences readUser = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        String password = readUser.getString("password", null);
        return password;
    }

    public static String readUserName(Context context) {
        SharedPreferences readUser = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        String name = readUser.getString("name", null);
        return name;
    }

    public static void saveUserPTName(String name, Context context) {
        SharedPreferences saveUserName = context.getSharedPreferences("username", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = saveUserName.edit();
        editor.putString("username", name);
        editor.apply();
    }

    public static void savePid(Context context, String pid) {
        SharedPreferences saveUserName = context.getSharedPreferences("PrescriptionID", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = saveUserName.edit();
        editor.putString("pid", pid);
        editor.apply();
    }

    public static String readPid(Context context) {
        SharedPreferences readUserName = context.getSharedPreferences("PrescriptionID", Context.MODE_PRIVATE);
        String username = readUserName.getString("pid", null);
        return username;
    }

    public static String readUserPTName(Context context) {
        SharedPreferences readUserName = context.getSharedPreferences("username", Context.MODE_PRIVATE);
        String username = readUserName.getString("username", null);
        return username;
    }
}
