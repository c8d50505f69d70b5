/*
 * Gson maps the JSON keys onto the fields through SerializedName, filling nested Result and Data
 * objects. Callers must check result and data for null before reading operators or circle.
 */
package com.belnodex.smartnet.pojo.plans.auto_selection;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The plan server's reply to GetCircleOperatorByNum:
 * {"result":{"data":{"operators":…,"circle":…}}}, data null for an unknown number prefix.
 */
public class AutoOperatorSelection {

    @SerializedName("result")
    @Expose
    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {

        @SerializedName("data")
        @Expose
        private Data data;

        public Data getData() {
            return data;
        }
    }

    public static class Data {

        /**
         * Both values arrive as plain strings, with no parsing here.
         */
        @SerializedName("operators")
        @Expose
        private String operators;

        @SerializedName("circle")
        @Expose
        private String circle;

        public String getOperators() {
            return operators;
        }

        public String getCircle() {
            return circle;
        }
    }
}
