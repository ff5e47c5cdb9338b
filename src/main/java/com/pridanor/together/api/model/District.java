/*
 * Carries a place as country, province and city strings, each mapped by ApiField to the JSON key
 * of the same name and exposed through a plain getter and setter.
 */
package com.pridanor.together.api.model;

import com.pridanor.together.api.internal.json.ApiField;

import java.io.Serializable;

public class District implements Serializable {
    @ApiField(name = "country")
    private String country;
    @ApiField(name = "province")
    private String province;
    @ApiField(name = "city")
    private String city;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
