/*
 * Mutable holder for the return code, error code and request fields of a share result.
 */
package com.zr.zzl.weiboband;

public class ShareWeiboResult {
    public int ret;
    public int errcode;
    public String error_code;
    public String request;
    public ShareWeiboResult() {
    }

}
