/*
 * A plain settings holder with getters and setters only and no @ApiField or @ApiParam marks, so it
 * is mapped by Gson through its Java field names in both directions. Every int starts at 0, which
 * is also what an unset or absent setting reads as.
 */
package com.pridanor.together.api.model;

import java.io.Serializable;

/**
 * The settings of AdvSettingsResponse as sent back in "advancedControl"; Gson writes the field names as keys.
 */
public class AdvancedSettingRelated implements Serializable {
    /**
     * A nested object; a default Gson leaves a null sos out of the written JSON, while each int
     * field is written, 0 included.
     */
    private Sos sos;
    /**
     * These and the fields below are primitive ints, so they are never null; their JSON keys are
     * these field names as written, underscores included.
     */
    private int yaoyao;
    private int kb_shake;
    private int kb_voice;
    private int ls;
    private int bg;
    private int tone;
    private int vibration;
    private int wifi_loc;
    private int lang;
    private int time_zone;
    private int time_format;
    private int voice_auto;
    private int power_key;

    /**
     * Returns the stored Sos itself, so changes made through it show in this object.
     */
    public Sos getSos() {
        return sos;
    }

    public void setSos(Sos sos) {
        this.sos = sos;
    }

    public int getYaoyao() {
        return yaoyao;
    }

    public void setYaoyao(int yaoyao) {
        this.yaoyao = yaoyao;
    }

    public int getKb_shake() {
        return kb_shake;
    }

    public void setKb_shake(int kb_shake) {
        this.kb_shake = kb_shake;
    }

    public int getKb_voice() {
        return kb_voice;
    }

    public void setKb_voice(int kb_voice) {
        this.kb_voice = kb_voice;
    }

    public int getLs() {
        return ls;
    }

    public void setLs(int ls) {
        this.ls = ls;
    }

    public int getBg() {
        return bg;
    }

    public void setBg(int bg) {
        this.bg = bg;
    }

    public int getTone() {
        return tone;
    }

    public void setTone(int tone) {
        this.tone = tone;
    }

    public int getVibration() {
        return vibration;
    }

    public void setVibration(int vibration) {
        this.vibration = vibration;
    }

    public int getWifi_loc() {
        return wifi_loc;
    }

    public void setWifi_loc(int wifi_loc) {
        this.wifi_loc = wifi_loc;
    }

    public int getLang() {
        return lang;
    }

    public void setLang(int lang) {
        this.lang = lang;
    }

    public int getTime_zone() {
        return time_zone;
    }

    public void setTime_zone(int time_zone) {
        this.time_zone = time_zone;
    }

    public int getTime_format() {
        return time_format;
    }

    public void setTime_format(int time_format) {
        this.time_format = time_format;
    }

    public int getVoice_auto() {
        return voice_auto;
    }

    public void setVoice_auto(int voice_auto) {
        this.voice_auto = voice_auto;
    }

    public int getPower_key() {
        return power_key;
    }

    public void setPower_key(int power_key) {
        this.power_key = power_key;
    }
}
