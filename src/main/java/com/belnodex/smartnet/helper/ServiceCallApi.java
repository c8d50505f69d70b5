/*
 * Declares the Retrofit endpoints the app calls. Four GET calls share the base path and send the
 * device id, request type, user credentials and a command as query parameters. They differ in the
 * extra references and timestamps they add, and each returns the raw reply body for the caller to
 * parse. Two form-encoded POSTs fetch recharge plans and look up the operator for a number, and
 * their replies are mapped into model objects. Each method only builds a `Call`; nothing is sent
 * until the caller executes or enqueues it, as UpdateServiceHelper does.
 */
package com.belnodex.smartnet.helper;

import com.belnodex.smartnet.pojo.plans.auto_selection.AutoOperatorSelection;
import com.belnodex.smartnet.pojo.plans.recghargeplan_pojo.RechargePlan;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ServiceCallApi {

    /**
     * The path "./" resolves against the base URL, so all four GET endpoints hit the same address.
     * The server tells them apart only by `reqtype` and `reqcommand`.
     */
    @GET("./")
    Call<ResponseBody> listRepos(@Query("deviceid") String deviceid,
                                 @Query("reqtype") String reqtype,
                                 @Query("userid") String userid,
                                 @Query("password") String password,
                                 @Query("authno") String authno,
                                 @Query("reqcommand") String reqcommand);

    /**
     * Adds the request's own reference and its date and time to the common parameters.
     */
    @GET("./")
    Call<ResponseBody> rechargeMobile(@Query("deviceid") String deviceid,
                                      @Query("reqtype") String reqtype,
                                      @Query("userid") String userid,
                                      @Query("password") String password,
                                      @Query("authno") String authno,
                                      @Query("reqcommand") String reqcommand,
                                      @Query("sourceref") String sourceref,
                                      @Query("reqdate") String reqdate,
                                      @Query("reqtime") String reqtime);


    /**
     * `sourceref` names the single recharge whose status is wanted; UpdateServiceHelper.updateData
     * sends "GIVESTATUS" here with the stored reference.
     */
    @GET("./")
    Call<ResponseBody> getPendingRechargeStatus(@Query("deviceid") String deviceid,
                                                @Query("reqtype") String reqtype,
                                                @Query("userid") String userid,
                                                @Query("password") String password,
                                                @Query("authno") String authno,
                                                @Query("reqcommand") String reqcommand,
                                                @Query("sourceref") String sourceref);

    /**
     * Takes no reference: UpdateServiceHelper.updatePendingRechargeStatus sends "SENDPENDING" and
     * reads whichever record the server returns.
     */
    @GET("./")
    Call<ResponseBody> sendPendingRechargeStatus(@Query("deviceid") String deviceid,
                                                 @Query("reqtype") String reqtype,
                                                 @Query("userid") String userid,
                                                 @Query("password") String password,
                                                 @Query("authno") String authno,
                                                 @Query("reqcommand") String reqcommand);

    /**
     * Posts `circle` and `operator` as form fields, and the reply is converted into a
     * RechargePlan.
     */
    @FormUrlEncoded
    @POST("RechargeplanService/GetRechargePlans")
    Call<RechargePlan> getplan(
            @Field("circle") String circle,
            @Field("operator") String operator
    );

    /**
     * Posts the mobile number as the form field `number` and converts the reply into an
     * AutoOperatorSelection.
     */
    @FormUrlEncoded
    @POST("RechargeplanService/GetCircleOperatorByNum")
    Call<AutoOperatorSelection> searchOperatorByNumber(
            @Field("number") String mobileNumber
    );
}
