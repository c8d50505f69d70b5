package com.belnodex.smartnet.pojo.plans.recghargeplan_pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One recharge plan. The category is the label the plan tabs filter by ("Full Talktime",
 * "Top up", "2G Data", ...).
 */
public class PlanDataList {

    /**
     * Compared to the tab's label by exact, case-sensitive equality.
     */
    @SerializedName("category")
    @Expose
    private String category;

    /**
     * Kept as text and returned unchanged as the "Amount" extra.
     */
    @SerializedName("amount")
    @Expose
    private String amount;

    @SerializedName("validity")
    @Expose
    private String validity;

    @SerializedName("description")
    @Expose
    private String description;

    public String getCategory() {
        return category;
    }

    public String getAmount() {
        return amount;
    }

    public String getValidity() {
        return validity;
    }

    public String getDescription() {
        return description;
    }

}
