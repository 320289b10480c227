/*
 * Copies the request, error and error_code strings from a JSON response, leaving each null when
 * its key is missing or JSON null.
 */
package com.zr.zzl.weiboband;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class SinaResult {
	public static final String RESULT_RET = "request";
    public static final String RESULT_ERROR="error";
    public static final String RESULT_ERROR_CODE = "error_code";
    
    public String request;
    public String error;
    public String error_code;
    public SinaResult(JSONObject result) throws JSONException{
        // Logs the whole response at info level under the tag "Loh" before any field is read.
        Log.i("Loh", ""+result);
        if(!result.isNull(RESULT_RET)){
            this.request = result.getString(RESULT_RET);
        }
        if(!result.isNull(RESULT_ERROR)){
            this.error = result.getString(RESULT_ERROR);
        }
        if(!result.isNull(RESULT_ERROR_CODE)){
            this.error_code = result.getString(RESULT_ERROR_CODE);
        }
    }
}
