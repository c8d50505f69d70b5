package com.belnodex.smartnet.pojo.plans.plan;

import com.belnodex.smartnet.pojo.plans.recghargeplan_pojo.PlanDataList;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The "result" of a plan reply: the plans, or null data and a message when there are none.
 */
public class PlansResult {

    @SerializedName("message")
    @Expose
    private String message;

    /**
     * Null when there are no plans. The category filter turns null into an empty list.
     */
    @SerializedName("data")
    @Expose
    private List<PlanDataList> data;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<PlanDataList> getData() {
        return data;
    }

    public void setData(List<PlanDataList> data) {
        this.data = data;
    }

}
