/*
 * Parses the server's update-check reply. The base class reads the "data" object first. The size,
 * download URL, tips, version, checksum and a numeric flag are then taken from it, and needUpdate,
 * needForceUpdate and noUpdate answer from the decoded flag.
 */
package com.torrinia.freewifi.json;

import org.json.JSONObject;

public class CheckUpdateJsonObjectResult extends JsonObjectResult {

    private long fileSize;
    private String url;
    private String tips;
    private int version;
    private FLAG flag;
    private String md5;

    @Override
    protected boolean parseData(JSONObject json) {
        if (super.parseData(json)) {
            // Reads the same "data" object the base class already stored. If it is absent, the
            // whole parse reports false and every field keeps its default.
            data = json.optJSONObject("data");
            if (data != null) {
                fileSize = data.optLong("fileSize", 0L);
                url = data.optString("url");
                tips = data.optString("tips");
                version = data.optInt("version", 0);
                int flagInt = data.optInt("flag", 0);
                flag = FLAG.parseFlag(flagInt);
                md5 = data.optString("md5CheckSum");
                return true;
            }
        }
        return false;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getUrl() {
        return url;
    }

    public String getTips() {
        return tips;
    }

    public int getVersion() {
        return version;
    }

    public boolean needForceUpdate() {
        return FLAG.FORCE_UPDATE == flag;
    }

    public boolean needUpdate() {
        return FLAG.UPDATE == flag;
    }

    /**
     * A null flag also counts as no update; the flag stays null until a reply with a "data" object
     * is parsed.
     */
    public boolean noUpdate() {
        return (flag == null) || FLAG.NO_UPDATE == flag;
    }

    public String getMd5() {
        return md5;
    }

    static enum FLAG {

        NO_UPDATE, UPDATE, FORCE_UPDATE;

        /**
         * Bit 2 takes priority over bit 1: 3 gives FORCE_UPDATE, 1 gives UPDATE, and 0 or 4 give
         * NO_UPDATE.
         */
        static FLAG parseFlag(int flag) {
            if ((flag & 2) != 0) {
                return FLAG.FORCE_UPDATE;
            } else if ((flag & 1) != 0) {
                return FLAG.UPDATE;
            } else {
                return FLAG.NO_UPDATE;
            }
        }

    }

}
