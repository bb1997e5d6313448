package com.bralevan.app.android.selfbalancingcar.appbase.net.data;

import java.io.Serializable;

/**
 * One teaching video from techsupport/videoTeaching: its title, its thumbnail and the page that
 * plays it.
 */
public class TeachingVideo implements Serializable {

    private String title;
    private String imageUrl;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }
}
