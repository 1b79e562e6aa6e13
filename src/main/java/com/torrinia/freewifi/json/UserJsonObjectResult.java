/*
 * Parses a user-profile reply. The "data" object supplies the user id, total points, share and
 * connect points and counts, and a "scoreDetails" array that becomes a list of
 * PointsActivity.Point entries. Numeric fields default to 0 when absent.
 */
package com.torrinia.freewifi.json;

import com.torrinia.freewifi.activity.PointsActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserJsonObjectResult extends JsonObjectResult {

    private String id;
    private int points;
    private int sharePoints;
    private int shareCount;
    private int connectPoints;
    private int connectCount;
    private ArrayList<PointsActivity.Point> pointsDetail;

    @Override
    protected boolean parseData(JSONObject json) {
        // A null data object, left by JsonObjectResult when the reply has no "data" object, makes
        // the parse report false and leaves every field unchanged.
        if (super.parseData(json) && data != null) {
            id = data.optString("userId");
            points = data.optInt("points", 0);
            sharePoints = data.optInt("sharePoints", 0);
            shareCount = data.optInt("shareCount", 0);
            connectPoints = data.optInt("connectPoints", 0);
            connectCount = data.optInt("connectCount", 0);
            JSONArray detail = data.optJSONArray("scoreDetails");

            // The list is created before detail is checked, so a reply without scoreDetails gives
            // an empty list rather than null. getPointsDetail returns null only until a parse
            // succeeds, and each successful parse replaces the previous list.
            this.pointsDetail = new ArrayList<>();
            if (detail != null) {
                int len = detail.length();
                for (int i = 0; i < len; i++) {
                    JSONObject obj = detail.optJSONObject(i);
                    // Non-object items are skipped. An item's missing points or date read as 0,
                    // and a missing description reads as an empty string.
                    if (obj != null) {
                        int num = obj.optInt("points", 0);
                        long time = obj.optLong("date", 0L);
                        String desc = obj.optString("description", "");
                        PointsActivity.Point point = new PointsActivity.Point(desc, num, time);
                        pointsDetail.add(point);
                    }
                }
            }
            return true;
        } else {
            return false;
        }
    }

    public String getId() {
        return id;
    }

    public int getPoints() {
        return points;
    }

    public int getShareCount() {
        return shareCount;
    }

    public int getSharePoints() {
        return sharePoints;
    }

    public int getConnectCount() {
        return connectCount;
    }

    public int getConnectPoints() {
        return connectPoints;
    }

    public ArrayList<PointsActivity.Point> getPointsDetail() {
        return pointsDetail;
    }

}
