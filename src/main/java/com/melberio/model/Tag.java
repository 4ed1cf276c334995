/*
 * Gson model of a tag that maps the JSON fields "id" and "name" to tagId and tagName.
 */
package com.melberio.model;

import com.google.gson.annotations.SerializedName;

public class Tag {

    @SerializedName("id")
    private int tagId;

    @SerializedName("name")
    private String tagName;

    public int getTagId() {
        return tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }
}
