/*
 * Holds one comment's id, author, text and avatar URL, plus its replies as raw JSON.
 */
package com.renvoto.apkStore.appFiles.comments;

import java.io.Serializable;

import org.json.JSONArray;

public class ModelComment implements Serializable
{
    public int id;
    public String user_name;
    public String comment_text;
    public String url_image;
    public JSONArray child_comments;
}
