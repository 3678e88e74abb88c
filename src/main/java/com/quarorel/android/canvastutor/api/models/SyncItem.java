package com.quarorel.android.canvastutor.api.models;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

/**
 * One of the player's pictures stored on the picture server, as listed for a sync. Field names
 * follow the server's JSON. It reads itself, so fields the server adds beyond these are ignored
 * even by a Json that does not ignore unknown fields; missing or null fields keep their defaults.
 */
public class SyncItem implements Json.Serializable {

    private long id;
    private int quest_id;
    private String image_file_name;
    private String image_url;

    public SyncItem() {
    }

    /**
     * @return the picture's file name as the server reports it, possibly null; not checked here
     */
    public String getImage_file_name() {
        return image_file_name;
    }

    /**
     * @return the address to download the picture from, possibly null
     */
    public String getImage_url() {
        return image_url;
    }

    @Override
    public void write(Json json) {
        json.writeValue("id", id);
        json.writeValue("quest_id", quest_id);
        json.writeValue("image_file_name", image_file_name);
        json.writeValue("image_url", image_url);
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        id = jsonData.getLong("id", 0L);
        quest_id = jsonData.getInt("quest_id", 0);
        image_file_name = jsonData.getString("image_file_name", null);
        image_url = jsonData.getString("image_url", null);
    }
}
