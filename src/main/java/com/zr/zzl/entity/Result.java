/*
 * Pairs an integer state code with a message in one serializable value.
 */
package com.zr.zzl.entity;

import java.io.Serializable;

/**
 * @description:返回解析结果的类
 */
public class Result implements Serializable {

    private static final long serialVersionUID = 6387735030523893568L;
    public int state;
    public String msg;

    public Result(int state, String msg) {
        this.state = state;
        this.msg = msg;
    }
}
