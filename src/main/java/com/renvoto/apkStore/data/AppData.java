/*
 * Holds one store entry. The fields are public and can be set directly, or filled from a JSON
 * object whose keys map onto them: title to name, icon to image, developerId to developer_name,
 * version to version_name, link to download_link and appId to package_name.
 */
package com.renvoto.apkStore.data;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AppData implements Serializable {
    public int id;
    /**
     * Only names with their own initializer get one, so image and Cache_image start null,
     * version_name starts empty, and the rest start null.
     */
    public String name, rating, image = null, Cache_image = null, size, developer_name, button_text, version_name = "";
    public String type, package_name, url, file_path, description, download_link = "";
    public boolean open_from_notification, downloading;
    public Drawable icon;
    public long download_id = 0;
    public int download_state = -1;
    public int version_code = 0;
    public int progress = 0;
    public long downloaded;

    public AppData() {
    }

    /**
     * A key that is absent leaves its field at the default. A missing or non-integer id throws
     * inside the try, so no later key is read.
     */
    public AppData(JSONObject object) {
        try {
            this.id = object.getInt("id");
            if (object.has("title")) {
                this.name = object.getString("title");
            }
            if (object.has("scoreText"))
                this.rating = object.getString("scoreText").length() > 0 ? object.getString("scoreText") : "0";
            if (object.has("icon")) {
                this.image = object.getString("icon");
            }
            if (object.has("size")) {
                this.size = object.getString("size");
            }
            if (object.has("developerId")) {
                this.developer_name = object.getString("developerId");
            }
            if (object.has("version"))
                this.version_name = object.getString("version");
            if (object.has("link"))
                this.download_link = object.getString("link");
            if (object.has("appId"))
                this.package_name = object.getString("appId");
            if (object.has("type"))
                this.type = object.getString("type");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Halves the stored rating, so "8.4" gives "4.2" and "0" gives "0.0".
     */
    public String getRating5() {
        float rate = Float.parseFloat(rating);
        return String.valueOf(rate / 2);
    }
}
