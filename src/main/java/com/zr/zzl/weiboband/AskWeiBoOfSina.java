/*
 * Shares one static response-format string, set to "json", with other code.
 */
package com.zr.zzl.weiboband;

public class AskWeiBoOfSina {
    public static String strFormat="json";
    public static void initAskSinaWeibo(){
    }
}
