/*
 * Holds the slot id, page type and page number of an ad load.
 */
package com.cyralin.mopnovel.ad.bean;

public class DspLoadAdBean {

    public String slotid;
    public String pagetype;
    public String pagenum;
}
