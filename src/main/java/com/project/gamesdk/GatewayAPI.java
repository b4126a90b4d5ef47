/*
 * Retrofit description of the SDK's backend calls. Each method is a form-encoded POST to a full
 * URL passed through @Url at call time, not a fixed base path, and returns an RxJava 1 Observable
 * of ApiResponse. The @Field names are the exact form keys the server receives, including deviceid
 * and username_new, so renaming one changes the wire format. Each request carries a sign field,
 * and the two payment calls also send a timestamp.
 */
package com.project.gamesdk;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

import rx.Observable;

interface GatewayAPI {
    @POST
    @FormUrlEncoded
    Observable<ApiResponse> register(@Url String url, @Field("username") String username, @Field("password") String password,
                                     @Field("repassword") String repassword, @Field("sign") String sign);

    @POST
    @FormUrlEncoded
    Observable<ApiResponse> registerSocial(@Url String url, @Field("fullName") String fullName, @Field("profilePictureUrl") String profilePictureUrl,
                                           @Field("externalId") String externalId, @Field("authType") String authType,
                                           @Field("accessToken") String accessToken, @Field("sign") String sign);

    @POST
    @FormUrlEncoded
    Observable<ApiResponse> login(@Url String url, @Field("username") String username, @Field("password") String password,
                                  @Field("sign") String sign);

    @POST
    @FormUrlEncoded
    Observable<ApiResponse> loginByToken(@Url String url, @Field("token") String token,
                                  @Field("sign") String sign);

    @POST
    @FormUrlEncoded
    Observable<ApiResponse> guestLogin(@Url String url, @Field("deviceid") String deviceId,
                                       @Field("sign") String sign);

    @POST
    @FormUrlEncoded
    Observable<ApiResponse> updateUser(@Url String url, @Field("username") String username,
                                       @Field("username_new") String newUsername, @Field("password") String password,
                                       @Field("repassword") String repassword, @Field("deviceid") String deviceId,
                                       @Field("sign") String sign);

    @POST
    @FormUrlEncoded
    Observable<ApiResponse> forgotPassword(@Url String url, @Field("email") String email,
                                           @Field("sign") String sign);

    @POST
    @FormUrlEncoded
    Observable<ApiResponse> getPaymentSetting(@Url String url, @Field("appId") String appId, @Field("username") String username,
                                              @Field("roleId") String roleId, @Field("packageId") String packageId,
                                              @Field("serverId") String serverId, @Field("timestamp") long timestamp,
                                              @Field("sign") String sign);

    @POST
    @FormUrlEncoded
    Observable<ApiResponse> notifyIAPSuccess(@Url String url, @Field("appId") String appId, @Field("username") String username,
                                             @Field("roleId") String roleId, @Field("packageId") String packageId,
                                             @Field("serverId") String serverId, @Field("timestamp") long timestamp,
                                             @Field("sign") String sign, @Field("purchase") String purchaseJson);
}
