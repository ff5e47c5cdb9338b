/*
 * Holds a labelled position whose coordinates arrive as a "lon,lat" string in loc. fixField
 * converts that string into a map LatLng and keeps it in latLng. The field stays null until
 * fixField runs on a non-empty loc. A string that cannot be parsed raises an ApiException with a
 * message set.
 */
package com.pridanor.together.api.model;

import com.amap.api.maps.model.LatLng;
import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.StringUtils;
import lombok.SneakyThrows;

import java.io.Serializable;

public class PositionInformationBean implements Serializable {

    /**
     * 位置 使用高德的地图类
     */
    protected LatLng latLng;

    /**
     * 位置描述
     */
    @ApiField(name = "label")
    private String label = "";

    @ApiField(name = "loc")
    private String loc = "";

    @ApiField(name = "loc_way")
    private int loc_way;

    @SneakyThrows
    public void fixField() {


        //用loc解析latLng
        if (!StringUtils.isEmpty(loc)) {

            try {
                // The order is swapped: "120.5,30.2" produces LatLng(30.2, 120.5), because LatLng
                // takes latitude first.
                String[] latLngs = loc.split(",");
                //第一个值是经度 第二值是纬度
                latLng = new LatLng(Double.valueOf(latLngs[1]), Double.valueOf(latLngs[0]));
            } catch (Exception e) {
                // Any parse failure, such as a missing comma or non-numeric text, is wrapped,
                // printed and rethrown, and latLng keeps its previous value.
                ApiException apiException = new ApiException(e);
                apiException.printStackTrace();
                apiException.setErrorMsg("解析Gps字串时出错");
                throw apiException;
            }

        }

    }

    public String getLabel() {
        return label;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public String getLoc() {
        return loc;
    }

    public int getLoc_way() {
        return loc_way;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public void setLoc(String loc) {
        this.loc = loc;
    }

    public void setLoc_way(int loc_way) {
        this.loc_way = loc_way;
    }

}
