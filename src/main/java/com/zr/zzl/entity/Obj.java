/*
 * Holds a serializable id and name pair. The single-name constructor leaves id null, and the JSON
 * constructor assigns neither field, so both stay null.
 */
package com.zr.zzl.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Obj implements Serializable {

    private static final long serialVersionUID = 4961113952214955693L;
    public String id;
    public String name;

    public Obj(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public Obj(String name) {
        this.name = name;
    }

    public Obj(JSONObject result) throws JSONException {

    }


}
