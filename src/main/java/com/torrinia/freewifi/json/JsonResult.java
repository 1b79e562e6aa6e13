/*
 * Base for server replies. setRawResponse stores the text, parses it as JSON, copies errCode and
 * msg over their defaults and then calls the subclass's parseData, so subclass fields are filled
 * only by that call. Text that fails to parse is logged and leaves the defaults in place.
 */
package com.torrinia.freewifi.json;

import com.torrinia.freewifi.Constants;
import com.torrinia.freewifi.util.Logger;

import org.json.JSONObject;

public abstract class JsonResult<T> {

    protected String TAG = getClass().getSimpleName();
    /**
     * Stays at the no-response code unless a parsed reply carries errCode.
     */
    protected int errCode = Constants.ERROR_CODE_SERVER_NO_RESPONSE;
    protected String errMsg = "";
    protected String rawResponse;
    protected T data = null;

    public void setRawResponse(String rawResponse) {
        this.rawResponse = rawResponse;
        JSONObject json = null;
        try {
            json = new JSONObject(this.rawResponse);
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
        if (json != null) {
            errCode = json.optInt("errCode", errCode);
            errMsg = json.optString("msg", errMsg);
            // Runs only after errCode and errMsg are set; its boolean result is not used here.
            parseData(json);
        }
    }

    public String getRawResponse() {
        return rawResponse;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    protected abstract boolean parseData(JSONObject json);

}
