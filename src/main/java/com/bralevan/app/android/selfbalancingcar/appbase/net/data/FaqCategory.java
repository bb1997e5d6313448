package com.bralevan.app.android.selfbalancingcar.appbase.net.data;

import java.io.Serializable;

/**
 * One FAQ category from techsupport/problemsClass: its id (sent back to ask for its questions),
 * its name and its picture.
 */
public class FaqCategory implements Serializable {

    private long id;
    private String name;
    private String imageUrl;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
