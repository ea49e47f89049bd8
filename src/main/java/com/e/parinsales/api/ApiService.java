/*
 * Declares the server's endpoints for Retrofit, which builds their implementation from the
 * annotations when ApiClient.getClient().create is called. Most calls post form-encoded fields,
 * either a whole map or named fields, and return a Call that the screens run with enqueue. The GET
 * calls take no parameters. Gson turns each reply into the Model class named in the Call type.
 */
package com.e.parinsales.api;

import com.e.parinsales.Model.EngineersResponse;
import com.e.parinsales.Model.ExpensesResponse;
import com.e.parinsales.Model.GeneralResponse;
import com.e.parinsales.Model.LeavesResponse;
import com.e.parinsales.Model.LoginResponse;
import com.e.parinsales.Model.SitesResponse;
import com.e.parinsales.Model.VersionResponse;
import com.e.parinsales.Model.ViewAttendanceResponse;
import com.e.parinsales.Model.ViewVisitsResponse;

import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

/**
 * The server's calls, relative to ApiClient's base URL. Maps go as form fields under the keys the
 * screens put in them.
 */
public interface ApiService {

    /**
     * A GET with no parameters; the reply is converted into VersionResponse.
     */
    @GET("get_app_version")
    Call<VersionResponse> getAppVersion();

    @FormUrlEncoded
    @POST("login")
    Call<LoginResponse> login(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("get_attendance")
    Call<ViewAttendanceResponse> getAttendance(@FieldMap HashMap<String, String> params);

    /**
     * The body is the JSON the attendance screen builds, sent as is.
     */
    @POST("submit_attendance")
    Call<GeneralResponse> submitAttendance(@Body RequestBody body);

    /**
     * Map values are strings, so the caller has to pack a batch of points into string fields
     * before making this call.
     */
    @FormUrlEncoded
    @POST("send_multiple_live_location")
    Call<GeneralResponse> sendMultipleLiveLocation(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("get_visits")
    Call<ViewVisitsResponse> getVisits(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("submit_visit")
    Call<GeneralResponse> submitVisit(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("submit_visit_follow_up")
    Call<GeneralResponse> submitVisitFollowUp(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("get_leaves")
    Call<LeavesResponse> getLeaves(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("get_approvals_leaves")
    Call<LeavesResponse> getApprovalsLeaves(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("submit_leave")
    Call<GeneralResponse> submitLeave(@FieldMap HashMap<String, String> params);

    /**
     * Sends the two named fields "status" and "id" instead of a map, and Retrofit leaves a null
     * argument out of the form.
     */
    @FormUrlEncoded
    @POST("update_leave_status")
    Call<GeneralResponse> updateLeaveStatus(@Field("status") String status, @Field("id") String id);

    /**
     * A GET with no parameters; the reply is converted into EngineersResponse.
     */
    @GET("get_engineers")
    Call<EngineersResponse> getEngineers();

    @FormUrlEncoded
    @POST("get_expenses")
    Call<ExpensesResponse> getExpenses(@FieldMap HashMap<String, String> params);

    @GET("get_general_sites")
    Call<SitesResponse> getGeneralSites();

    /**
     * Posts a single form field, "keyword", holding the search text.
     */
    @FormUrlEncoded
    @POST("search_general_sites")
    Call<SitesResponse> searchGeneralSites(@Field("keyword") String keyword);

    /**
     * A null image part is left out of the request.
     */
    @Multipart
    @POST("submit_expense")
    Call<GeneralResponse> submitExpense(@PartMap HashMap<String, RequestBody> params,
                                        @Part MultipartBody.Part image1,
                                        @Part MultipartBody.Part image2,
                                        @Part MultipartBody.Part image3,
                                        @Part MultipartBody.Part image4,
                                        @Part MultipartBody.Part image5);
}
