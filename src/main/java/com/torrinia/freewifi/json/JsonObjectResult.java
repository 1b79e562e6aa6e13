/*
 * Reads the reply's "data" field as a JSON object. Any non-null reply counts as parsed, with data
 * left null when the field is absent or not an object.
 */
package com.torrinia.freewifi.json;

import org.json.JSONObject;

public class JsonObjectResult extends JsonResult<JSONObject> {

    @Override
    protected boolean parseData(JSONObject json) {
        boolean parseOk = false;
        if (json != null) {
            data = json.optJSONObject("data");
            parseOk = true;
        }
        return parseOk;
    }

}
