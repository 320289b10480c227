/*
 * Names the server endpoints as path suffixes. Connection.getDataSync appends its path argument
 * directly to PlatformAPI.imgUrl, and no separator is added, so the base URL must end with its own
 * separator.
 */
package com.zr.connection;

/**
 * 服务器接口路径 (相对 PlatformAPI.imgUrl)
 */
public class Protocol {
	public static final String Request_Url_Search_Account = "Search_Account";
	public static final String Request_Url_Regist = "Regist";
	public static final String Request_Url_Login = "Login";
	public static final String Request_Url_Logout = "Logout";
	public static final String Request_Url_VerUpdateCheck = "VerUpdateCheck";
	public static final String Request_Url_Modify = "Modify";
	public static final String Request_Url_Account_Req = "Account_Req";
	public static final String Request_Url_FoundPwd = "FoundPwd";
	public static final String Request_Url_UserHead = "UserHead";
	public static final String Request_Url_UserBack = "UserBack";
	public static final String Request_Url_UserAuth = "UserAuth";
	/**
	 * The values are the server route names verbatim: changing one of these strings changes which
	 * server route is requested, while renaming a constant only affects the Java callers.
	 */
	public static final String Request_Url_TeamList = "TeamList";
	public static final String Request_Url_TeamMember = "TeamMember";
	public static final String Request_Url_OrgSit = "OrgSit";
	public static final String Request_Url_FriendOper = "FriendOper";
	public static final String Request_Url_FSortlist = "FSortlist";
	public static final String Request_Url_FriendList = "FriendList";
	public static final String Request_Url_SearchF = "SearchF";
	public static final String Request_Url_Sort = "Sort";
	public static final String Request_Url_SortOp = "SortOp";
	public static final String Request_Url_UserInfo = "UserInfo";
	public static final String Request_Url_MsgList = "MsgList";
	public static final String Request_Url_MsgCloud = "MsgCloud";
}
