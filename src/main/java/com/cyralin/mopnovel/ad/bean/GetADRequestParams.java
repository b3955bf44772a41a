/*
 * Collects the device, system, app, slot and type details sent with a DSP ad request. Every field
 * is private and only setters are declared, so nothing in this class reads a value back. A caller
 * fills in each field it needs before the object is used.
 */
package com.cyralin.mopnovel.ad.bean;

/**
 * Parameters of a DSP ad request.
 */
public class GetADRequestParams {

    private String slotid;//ad slot id
    /**
     * Fields with no setter call keep their defaults: each String stays null, and devicewidth and
     * deviceheight stay 0.
     */
    private String deviceid;
    private String devicetype;
    private String vendor;
    private String model;
    private int devicewidth;//device width
    private int deviceheight;//device height
    private String imei;
    private String os;
    private String osver;//system version
    private String mac;//mac address
    private String softtype;
    private String softname;//app name
    private String appver;//app version
    private String useragent;//ua
    private String qid;
    private String typeid;//type id

    /**
     * Setters store the given value as is, without checks, so null or empty strings are kept
     * unchanged.
     */
    public void setUseragent(String useragent) {
        this.useragent = useragent;
    }

    public void setSlotid(String slotid) {
        this.slotid = slotid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public void setDevicetype(String devicetype) {
        this.devicetype = devicetype;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setDevicewidth(int devicewidth) {
        this.devicewidth = devicewidth;
    }

    public void setDeviceheight(int deviceheight) {
        this.deviceheight = deviceheight;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setOsver(String osver) {
        this.osver = osver;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setSofttype(String softtype) {
        this.softtype = softtype;
    }

    public void setSoftname(String softname) {
        this.softname = softname;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    public void setTypeid(String typeid) {
        this.typeid = typeid;
    }

    public void setAppver(String appver) {
        this.appver = appver;
    }


}
