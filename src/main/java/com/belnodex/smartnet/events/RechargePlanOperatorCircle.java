/*
 * Holds an operator name and a circle as public strings, both set by the constructor, which takes
 * the circle first.
 */
package com.belnodex.smartnet.events;

public class RechargePlanOperatorCircle {

    public String operatoename;

    public String getOperatoename() {
        return operatoename;
    }

    public String getCircle() {
        return circle;
    }

    public String circle;
    public RechargePlanOperatorCircle(String cir,String opt){
        this.operatoename = opt;
        this.circle = cir;

    }
}
