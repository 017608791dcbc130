/*
 * Public-field holder; the two-argument constructor fills only id and title, leaving the other
 * strings null and checked false.
 */
package com.solleza.benfeito;

import org.json.JSONObject;

public class BlogItem {
    public String id, title, text, url, detail, active, value, image, thumbnail,
            time, date, categoryId, categoryImage, meta, metaText;
    public JSONObject metaJson;
    public boolean checked;

    public BlogItem() {
    }

    public BlogItem(String id, String title) {
        this.id = id;
        this.title = title;
    }
}
