/*
 * Builds one shared Retrofit gateway client on the first init call and exposes signed account and
 * payment requests through it. Each request method computes an MD5 sign over selected fields
 * followed by Constants.VTP_KEY, passes the caller's url and fields to GatewayAPI, and returns an
 * Observable that runs on the IO scheduler and delivers on the Android main thread. init must run
 * before any request method, since they all call through the static api field, which stays null
 * until then.
 */
package com.project.gamesdk;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

class ApiService {

    static final Gson GSON = new Gson();
    /**
     * Set once by init and never cleared; a request method called before init throws
     * NullPointerException on this field.
     */
    private static GatewayAPI api;

    /**
     * Held by reference, not copied, and read on every request, so entries the caller adds or
     * changes in this map after init reach later requests.
     */
    private static HashMap<String, String> customRequestHeaders;

    static void init(HashMap<String, String> headers) {
        // Only the first call builds the client; later calls return without touching it, so
        // headers passed to a second init are ignored.
        if (api == null) {
            customRequestHeaders = headers;

            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

            Interceptor headerInterceptor = new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    // A null header map lets the request through unchanged.
                    if (customRequestHeaders != null) {
                        Request.Builder builder = request.newBuilder();
                        for (Map.Entry<String, String> entry : customRequestHeaders.entrySet()) {
                            // header() replaces any existing value with the same name rather than
                            // adding a second one.
                            builder.header(entry.getKey(), entry.getValue());
                        }
                        request = builder.build();
                    }
                    return chain.proceed(request);
                }
            };

            // Both are network interceptors, so they run for each network request, in this order:
            // the custom headers are set before the logging interceptor sees the request.
            OkHttpClient client = new OkHttpClient.Builder()
                    .addNetworkInterceptor(headerInterceptor)
                    .addNetworkInterceptor(loggingInterceptor)
                    .build();

            // Retrofit.Builder requires a base URL; each request method still passes its own url
            // argument on to GatewayAPI.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("http://example.com")
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .client(client)
                    .build();
            api = retrofit.create(GatewayAPI.class);
        }
    }

    static Observable<ApiResponse> login(String url, String username, String password) {
        // The sign is the MD5 of the fields and key joined with no separator; for username "bob"
        // and password "pw" it hashes "bobpw" followed by the key.
        String sign = Utils.md5(String.format("%s%s%s", username, password, Constants.VTP_KEY));
        return api.login(url, username, password, sign)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    static Observable<ApiResponse> loginByToken(String url, String token) {
        String sign = Utils.md5(String.format("%s%s", token, Constants.VTP_KEY));
        return api.loginByToken(url, token, sign)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    static Observable<ApiResponse> register(String url, String username, String password, String retypePassword) {
        String sign = Utils.md5(String.format("%s%s%s%s", username, password, retypePassword, Constants.VTP_KEY));
        return api.register(url, username, password, retypePassword, sign)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    static Observable<ApiResponse> registerSocial(String url, String fullName, String profilePictureUrl, String externalId, String authType, String accessToken) {
        // The sign covers only authType, accessToken and externalId, in that order; fullName and
        // profilePictureUrl are sent without being signed.
        String sign = Utils.md5(String.format("%s%s%s%s", authType, accessToken, externalId, Constants.VTP_KEY));
        return api.registerSocial(url, fullName, profilePictureUrl, externalId, authType, accessToken, sign)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    static Observable<ApiResponse> forgotPassword(String url, String username) {
        String sign = Utils.md5(String.format("%s%s", username, Constants.VTP_KEY));
        return api.forgotPassword(url, username, sign)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    static Observable<ApiResponse> guestLogin(String url, String deviceId) {
        String sign = Utils.md5(String.format("%s%s", deviceId, Constants.VTP_KEY));
        return api.guestLogin(url, deviceId, sign)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    static Observable<ApiResponse> updateUser(String url, String username, String newUsername, String password, String retypePassword, String deviceId) {
        // The sign order differs from the argument order: deviceId comes first, and newUsername
        // comes before username.
        String sign = Utils.md5(String.format("%s%s%s%s%s%s", deviceId, newUsername, username, password, retypePassword, Constants.VTP_KEY));
        return api.updateUser(url, username, newUsername, password, retypePassword, deviceId, sign)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    static Observable<ApiResponse> getPaymentSetting(String url, String appId, String username, String roleId, String packageId, String serverId) {
        // The same millisecond timestamp goes into both the sign and the request, so both must use
        // this one value.
        long timestamp = System.currentTimeMillis();
        String sign = Utils.md5(String.format("%s%s%s%s%s%s%s", appId, username, roleId, packageId, serverId, timestamp, Constants.VTP_KEY));
        return api.getPaymentSetting(url, appId, username, roleId, packageId, serverId, timestamp, sign)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    static Observable<ApiResponse> notifyIAPSuccess(String url, String appId, String username, String roleId, String packageId, String serverId, String receipt) {
        long timestamp = System.currentTimeMillis();
        String sign = Utils.md5(String.format("%s%s%s%s%s%s%s", appId, username, roleId, packageId, serverId, timestamp, Constants.VTP_KEY));
        // receipt is sent but is not part of the sign.
        return api.notifyIAPSuccess(url, appId, username, roleId, packageId, serverId, timestamp, sign, receipt)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
