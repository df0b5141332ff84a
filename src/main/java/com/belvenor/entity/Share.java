/*
 * Plain mutable holder for one share's settings: thirteen string fields and three ints, each with
 * a getter and setter that only read or store it. Nothing is checked or derived, so any string may
 * be null and the caller decides what each value means.
 */
package com.belvenor.entity;

public class Share {
    private String uuid;
    private String func;
    private String type;
    /**
     * Like is_system_share and needreport, this starts at 0 until set, so 0 and unset look the
     * same.
     */
    private int method;
    private String material;
    private String materialid;
    /**
     * Kept as one string; any structure inside it is left to whoever reads it.
     */
    private String transmitargs;
    private String title;
    private String content;
    private String url;
    private String domain;
    private String image;
    private String wxid;
    private String gh_id;
    /**
     * Starts at 0 until setIs_system_share is called.
     */
    private int is_system_share;
    private int needreport;

    public String getUuid() {
        return uuid;
    }

    /**
     * Stores the value as given; null is accepted, and every setter below works the same way.
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getFunc() {
        return func;
    }

    public void setFunc(String func) {
        this.func = func;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public String getMaterial() {
        return material;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public String getMaterialid() {
        return materialid;
    }

    public void setMaterialid(String materialid) {
        this.materialid = materialid;
    }

    public String getTransmitargs() {
        return transmitargs;
    }

    public void setTransmitargs(String transmitargs) {
        this.transmitargs = transmitargs;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getWxid() {
        return wxid;
    }

    public void setWxid(String wxid) {
        this.wxid = wxid;
    }

    public String getGh_id() {
        return gh_id;
    }

    public void setGh_id(String gh_id) {
        this.gh_id = gh_id;
    }

    public int getIs_system_share() {
        return is_system_share;
    }

    public void setIs_system_share(int is_system_share) {
        this.is_system_share = is_system_share;
    }

    public int getNeedreport() {
        return needreport;
    }

    public void setNeedreport(int needreport) {
        this.needreport = needreport;
    }

}
