/*
 * A contact filled by JsonConverter; parseFromContact must then run to split app_mobile into
 * appMobile.
 */
package com.pridanor.together.api.model;

import com.pridanor.together.api.internal.json.ApiField;

import java.io.Serializable;

/**
 * A family number. app_mobile is "a,b", the app numbers of the contact, "0" for none.
 */
public class ContactBean implements Serializable {
    @ApiField(name = "id")
    private String id;
    @ApiField(name = "name")
    private String name;
    @ApiField(name = "mobile")
    private String mobile;
    @ApiField(name = "key")
    private String key;
    @ApiField(name = "photo")
    private String photo;
    @ApiField(name = "app_mobile")
    private String appMobileText;
    /**
     * Always two slots; a slot not given in appMobileText stays "0".
     */
    private String[] appMobile = new String[] { "0", "0" };
    /**
     * Boxed with a default of 0: an absent key keeps 0, and a key sent as null sets null.
     */
    @ApiField(name = "sos")
    private Integer sos = 0;
    /**
     * It has no annotation, so only setSyncStatus changes it from 0.
     */
    private Integer syncStatus = 0;
    /**
     * Boxed, so it is null when no cid key is sent.
     */
    @ApiField(name = "cid")
    private Integer cid;
    @ApiField(name = "is_admin")
    private String isAdmin;
    @ApiField(name = "is_app_user")
    private String isAppUser;

    /**
     * Copies at most the first two comma parts into the existing array: "x,y,z" gives {"x","y"}
     * and "x" gives {"x","0"}. A slot written by an earlier call keeps its value when later text
     * is shorter. Null or empty text changes nothing. Returns this so calls can be chained.
     */
    public ContactBean parseFromContact() {
        if (appMobileText != null && appMobileText.length() > 0) {
            String[] ss = appMobileText.split(",");
            for (int i = 0; i < ss.length && i < appMobile.length; i++) {
                appMobile[i] = ss[i];
            }
        }
        return this;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    /**
     * Returns the internal array, so writes to it change this contact.
     */
    public String[] getAppMobile() {
        return appMobile;
    }

    public Integer getSos() {
        return sos;
    }

    public void setSos(Integer sos) {
        this.sos = sos;
    }

    public Integer getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(Integer syncStatus) {
        this.syncStatus = syncStatus;
    }

    public Integer getCid() {
        return cid;
    }

    public void setCid(Integer cid) {
        this.cid = cid;
    }

    public String getIsAdmin() {
        return isAdmin;
    }

    public String getIsAppUser() {
        return isAppUser;
    }
}
