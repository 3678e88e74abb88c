/*
 * A read-only record of one server picture, filled by reflection when libGDX's Json parses a sync
 * listing; only the file name and the URL are exposed.
 */
package com.quarorel.android.canvastutor.api.models;

/**
 * One of the player's pictures stored on the picture server, as listed for a sync. Field names
 * follow the server's JSON, so libGDX's Json reads it without unknown-field errors.
 */
public class SyncItem {
    private long id;
    private int quest_id;
    private String image_file_name;
    private String image_url;

    public String getImage_file_name() {
        return image_file_name;
    }

    public String getImage_url() {
        return image_url;
    }
}
