/*
 * Plain public holder for one account entry: icon resource id, nickname and an on/off state.
 */
package com.zr.zzl.weiboband;

public class AccountItem {
    public int account_imgId;  //账号图标
    public String account_name; //账号昵称
    public int state;//微博状态：ON-开启,OFF-关闭
    public static final int STATE_ON=1;
    public static final int STATE_OFF=2;
}
