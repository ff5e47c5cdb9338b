/*
 * SOS settings as two int flags, onoff and voice, mapped from JSON keys of the same names, each
 * with a getter and setter.
 */
package com.pridanor.together.api.model;

import com.pridanor.together.api.internal.json.ApiField;

import java.io.Serializable;

public class Sos implements Serializable {
    @ApiField(name = "onoff")
    private int onoff;
    @ApiField(name = "voice")
    private int voice;

    public int getOnoff() {
        return onoff;
    }

    public void setOnoff(int onoff) {
        this.onoff = onoff;
    }

    public int getVoice() {
        return voice;
    }

    public void setVoice(int voice) {
        this.voice = voice;
    }
}
