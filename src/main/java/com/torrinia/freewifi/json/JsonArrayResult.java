/*
 * Reads the reply's "data" field as a JSON array. Any non-null reply counts as parsed, even when
 * data stays null because the field is missing or not an array.
 */
package com.torrinia.freewifi.json;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonArrayResult extends JsonResult<JSONArray> {

    @Override
    protected boolean parseData(JSONObject json) {
        boolean parseOk = false;
        if (json != null) {
            data = json.optJSONArray("data");
            parseOk = true;
        }
        return parseOk;
    }

}
