/*
 * Maps the JSON key "circleid" to a string field; Gson fills it when it deserializes a circle
 * object.
 */
package com.belnodex.smartnet.pojo.plans.plan;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Circle {

    @SerializedName("circleid")
    @Expose
    private String circleid;

    /**
     * 
     * @return
     *     The circleid
     */
    public String getCircleid() {
        return circleid;
    }

    /**
     * 
     * @param circleid
     *     The circleid
     */
    public void setCircleid(String circleid) {
        this.circleid = circleid;
    }

}
