/*
 * Holds server and file addresses, plus a page size, as public static fields that other code
 * reads. Fields ending in "token=" or "pgIndex=" are query prefixes, and the caller appends the
 * value; the asset fields ending in "/" are folder bases to which a file name is appended.
 */
package com.example.earlylanguage.staticstate;

/**
 * None of the fields is final, so any code can reassign them at runtime and every later reader
 * sees the change. PGSIZE is the single numeric setting and is 15.
 */
public class StaticConst {
    //登录地址
    public static String LOGINURL = "https://api2.speechcare.example/api/Account/Token";

    //忘记密码
    public static String FORGETPWDURL = "http://www.therapyportal.example/account/findpwd";

    //注册
    public static String REGISTERURL = "http://www.therapyportal.example/account/register";

    //更新
    public static String UPDATEURL = "http://files.therapyassets.example/UpdateAndroid/android_app.xml";

    //获取消息
    public static String MESSAGEURL = "http://api2.speechcare.example/api/Message/Get?pgIndex=";

    //每页大小
    public static Integer PGSIZE = 15;

    //获取用户信息
    public static String USERINFOURL = "http://api.speechcare.example/account/get?token=";

    //获取音位习得记录
    public static String YINWEIXIDEURL = "http://api.speechcare.example/Prescription/PhonemeAcquisitionRecord?token=";

    //获取音位对比记录
    public static String YINWEIDUIBIURL = "http://api.speechcare.example/Prescription/PhonemeContrastRecord?token=";

    //获取音位诱导记录
    public static String YINWEIYOUDAOURL = "http://api.speechcare.example/Prescription/PhonemeGuideRecord?token=";

    //音位习得-图片
    public static String XIDEPICTURE = "http://files.therapyassets.example/ClientSoftware/PhonemeAcquisition/ImageEx/picture/";

    //音位习得-字
    public static String XIDECHARACTER = "http://files.therapyassets.example/ClientSoftware/PhonemeAcquisition/ImageEx/character/";

    //音位习得-拼音
    public static String XIDEPINYIN = "http://files.therapyassets.example/ClientSoftware/PhonemeAcquisition/ImageEx/pinyin/";

    //查找提示音频
    public static String MUSICFIND = "http://files.therapyassets.example/ClientSoftware/Phrase/Audio/Other/find.mp3";

    //支付
    public static String PAYURL ="http://api.speechcare.example/Rehabilitation/Paytest?token=";
}
