/*
 * Adds a radius, name and on/off flag to the centre point it inherits from FenceBase.
 */
package com.pridanor.together.api.model;

public class Fence extends FenceBase {
    private double radius;
    private String name;
    /**
     * Stored as onoff but reached only through getSwitch and setSwitch.
     */
    private int onoff;

    public int getSwitch() {
        return onoff;
    }

    public void setSwitch(int s) {
        this.onoff = s;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
