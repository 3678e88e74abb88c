/*
 * Holds only private fields without accessors, filled by reflection when libGDX's Json parses an
 * upload response.
 */
package com.quarorel.android.canvastutor.api.models;

/**
 * A picture as the picture server returns it after an upload. Field names follow the server's
 * JSON, so libGDX's Json reads it without unknown-field errors.
 */
public class PictureItem {
    private long id;
    private int quest_id;
    private String image_file_name;
    private String image_url;
}
