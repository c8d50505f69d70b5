/*
 * Holds one circle's name and id as filled by JSONParser.getCircleList; toString returns the name,
 * so anything rendering it by toString shows that.
 */
package com.belnodex.smartnet.utils;

public class MobileCircle {
    String circle;
    String cirlceID;

    public String getCircle() {
        return circle;
    }

    public void setCircle(String circle) {
        this.circle = circle;
    }

    public String getCirlceID() {
        return cirlceID;
    }

    public void setCirlceID(String cirlceID) {
        this.cirlceID = cirlceID;
    }

    @Override
    public String toString() {
        return circle;
    }
}
