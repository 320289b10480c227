/*
 * Holds process-wide static configuration and state shared across the app: identifiers, push
 * credentials, the server base URL that requests are built on, and version-update results. Only DB
 * and platform have defaults; the rest stay null or false until something assigns them.
 */
package com.zr;

/**
 * 全局配置 (GuideActivity/MsgService.init 从 config.properties 读入)
 */
public class PlatformAPI {
	public static String Orgid;
	public static String devievid; // IMEI
	public static String DB = "cus.db"; // SQLite文件名, SCPDB可能先于init构造
	public static String Main_School_Homepage_Url;
	public static String Perosonal_WB_Url;
	public static String appKey;
	public static String masterSecret;
	public static String alias;
	public static String ver;
	public static String platform = "android";
	public static String imgUrl; // 服务器基地址(配置 server), 也用于上传
	public static boolean Auth = false;
	public static boolean haveNewVer = false;
	public static String newVer;
	public static String appDownUrl;
	public static String verDesc;
	public static String shareUrl;
}
