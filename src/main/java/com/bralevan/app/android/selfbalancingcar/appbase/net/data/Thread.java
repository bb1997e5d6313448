/*
 * Serializable bean of eight fields, seven strings and a float price, each with a one-line getter
 * and setter and no validation.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.net.data;

import java.io.Serializable;

/**
 * Shares its simple name with java.lang.Thread. In any file that imports this class or sits in
 * this package, Thread means this bean, and the platform class must be written fully qualified.
 */
public class Thread implements Serializable {

    private String author;
    private String fid;
    private String icon;
    private float price;
    private String readperm;
    private String sortid;
    private String tid;
    private String typeid;

    public String getAuthor() { return author; }

    public String getFid() { return fid; }

    public String getIcon() { return icon; }

    public float getPrice() { return price; }

    public String getReadperm() { return readperm; }

    public String getSortid() { return sortid; }

    public String getTid() { return tid; }

    public String getTypeid() { return typeid; }

    public void setAuthor(String author) { this.author = author; }

    public void setFid(String _Fid) { this.fid = _Fid; }

    public void setIcon(String icon) { this.icon = icon; }

    public void setPrice(float price) { this.price = price; }

    public void setReadperm(String readperm) { this.readperm = readperm; }

    public void setSortid(String sortid) { this.sortid = sortid; }

    public void setTid(String tid) { this.tid = tid; }

    public void setTypeid(String typeid) { this.typeid = typeid; }
}
