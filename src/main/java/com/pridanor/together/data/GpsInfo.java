package com.pridanor.together.data;

/**
 * One Wi-Fi access point from a scan: name, signal level 0 to 4 and BSSID.
 */
public class GpsInfo {

    private String ssid;

    private int level;

    private String bssid;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }
}
