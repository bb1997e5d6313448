/*
 * Serializable bean holding two strings, a and q, each read and written only through its plain
 * getter and setter.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.net.data;

import java.io.Serializable;

/**
 * faq的A、Q
 */

public class Faq implements Serializable {

    private String a;
    private String q;

    public String getA() {
        return a;
    }

    public String getQ() {
        return q;
    }

    public void setA(String a) {
        this.a = a;
    }

    public void setQ(String q) {
        this.q = q;
    }
}
