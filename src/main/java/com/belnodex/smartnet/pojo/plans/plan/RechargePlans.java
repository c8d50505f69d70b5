/*
 * Wraps the top-level "result" object of a plans reply, which Gson deserializes into a
 * PlansResult.
 */
package com.belnodex.smartnet.pojo.plans.plan;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RechargePlans {

    /**
     * Serialized and deserialized under the key "result".
     */
    @SerializedName("result")
    @Expose
    private PlansResult result;

    /**
     * 
     * @return
     *     The result
     */
    public PlansResult getResult() {
        return result;
    }

    /**
     * 
     * @param result
     *     The result
     */
    public void setResult(PlansResult result) {
        this.result = result;
    }

}
