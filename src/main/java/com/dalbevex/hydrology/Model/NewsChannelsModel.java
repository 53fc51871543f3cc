/*
 * Serializable bean for one news channel (column) a user can subscribe to: its id and title.
 */
package com.dalbevex.hydrology.Model;

import com.dalbevex.hydrology.Base.BaseModel;

import java.io.Serializable;

public class NewsChannelsModel extends BaseModel implements Serializable {
    private String id;//栏目id
    private String title;//栏目名称

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
