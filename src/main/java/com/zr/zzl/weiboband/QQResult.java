/*
 * Parses a JSON response into public fields: ret, msg, errcode and imgurl come from the top level,
 * and the post id and time come from the nested data object. Each field is set only when its key
 * is present and not JSON null, so absent values stay 0 or null.
 */
package com.zr.zzl.weiboband;

import org.json.JSONException;
import org.json.JSONObject;

public class QQResult {
	public static final String RESULT_RET = "ret";//错误信息 1
    public static final String RESULT_MSG="msg";//错误信息 2
    public static final String RESULT_ERRCODE = "errcode";//错误码
    public static final String RESULT_IMGURL="imgurl";// 微博中的图片Url地址,可以为空,用户生成原创微博时返回
    public static final String RESULT_WEIBOID = "id";//id非0表示正确,微博Id
    public static final String RESULT_DATA = "data";//用户生成原创微博时返回data子串
    public static final String RESULT_SENDTIME = "time";//unix时间戳,微博发表时间
    
	public int ret;
	public int errorcode;
	public String msg;
	public String imgUrl;
	public long weiboId;
	public long sendTime;
    public QQResult(JSONObject result) throws JSONException{
        if(!result.isNull(RESULT_RET)){
            this.ret = result.getInt(RESULT_RET);
        }
        if(!result.isNull(RESULT_MSG)){
            this.msg=result.getString(RESULT_MSG);
            
        }
        if(!result.isNull(RESULT_ERRCODE)){
        	this.errorcode=result.getInt(RESULT_ERRCODE);
            
        }
        if(!result.isNull(RESULT_IMGURL)){
        	this.imgUrl=result.getString(RESULT_IMGURL);
        }
        // For {"ret":0,"data":{"id":42,"time":7}} this sets weiboId to 42 and sendTime to 7. A
        // data value that is not a JSON object makes getJSONObject throw JSONException.
        if(!result.isNull(RESULT_DATA)){
        	JSONObject dataObj=result.getJSONObject(RESULT_DATA);
        	if(dataObj!=null){
        		if(!dataObj.isNull(RESULT_WEIBOID)){
                	this.weiboId=dataObj.getLong(RESULT_WEIBOID);
                }
        		if(!dataObj.isNull(RESULT_SENDTIME)){
                	this.sendTime=dataObj.getLong(RESULT_SENDTIME);
                }
        	}
        }
    }

}
