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
    private static GatewayAPI api;

    private static HashMap<String, String> customRequestHeaders;

    static void init(HashMap<String, String> headers) {
        if (api == null) {
            customRequestHeaders = headers;

            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

            Interceptor headerInterceptor = new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    final Request[] oldRequest = {chain.request()};
                    if (customRequestHeaders != null) {
                        Request.Builder builder = oldRequest[0].newBuilder();
                        for (Map.Entry<String, String> entry : customRequestHeaders.entrySet()) {
                            builder.header(entry.getKey(), entry.getValue());
                        }
                        oldRequest[0] = builder.build();
                    }
                    return chain.proceed(oldRequest[0]);
                }
            };

            OkHttpClient client = new OkHttpClient.Builder()
                    .addNetworkInterceptor(headerInterceptor)
                    .addNetworkInterceptor(loggingInterceptor)
                    .build();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("http://example.com")
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .client(client)
                    .build();
            api = retrofit.create(GatewayAPI.class);
        }
    }

    static Observable<ApiResponse> login(String deviceId, String username, String password) {
        String sign = Utils.md5(String.format("%s%s%s", username, password, Constants.VTP_KEY));
        return api.login(deviceId, username, password, sign)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    static Observable<ApiResponse> loginByToken(String deviceId, String token) {
        String sign = Utils.md5(String.format("%s%s", token, Constants.VTP_KEY));
        return api.loginByToken(deviceId, token, sign)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    static Observable<ApiResponse> register(String deviceId, String username, String password, String email) {
        String sign = Utils.md5(String.format("%s%s%s%s", username, password, email, Constants.VTP_KEY));
        return api.register(deviceId, username, password, email, sign)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    static Observable<ApiResponse> registerSocial(String deviceId, String socialId, String socialToken, String socialType, String socialName, String email) {
        String sign = Utils.md5(String.format("%s%s%s%s", socialName, email, socialType, Constants.VTP_KEY));
        return api.registerSocial(deviceId, socialId, socialToken, socialType, socialName, email, sign)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    static Observable<ApiResponse> forgotPassword(String deviceId, String username) {
        String sign = Utils.md5(String.format("%s%s", username, Constants.VTP_KEY));
        return api.forgotPassword(deviceId, username, sign)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    static Observable<ApiResponse> guestLogin(String deviceId, String userId) {
        String sign = Utils.md5(String.format("%s%s", userId, Constants.VTP_KEY));
        return api.guestLogin(deviceId, userId, sign)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    static Observable<ApiResponse> updateUser(String deviceId, String token, String userId, String username, String email, String birthday) {
        String sign = Utils.md5(String.format("%s%s%s%s%s%s", birthday, userId, token, username, email, Constants.VTP_KEY));
        return api.updateUser(deviceId, token, userId, username, email, birthday, sign)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    static Observable<ApiResponse> getPaymentSetting(String deviceId, String token, String userId, String platform, String gameId, String packageName) {
        long timestamp = System.currentTimeMillis();
        String sign = Utils.md5(String.format("%s%s%s%s%s%s%s", token, userId, platform, gameId, packageName, timestamp, Constants.VTP_KEY));
        return api.getPaymentSetting(deviceId, token, userId, platform, gameId, packageName, timestamp, sign)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    static Observable<ApiResponse> notifyIAPSuccess(String deviceId, String token, String userId, String platform, String gameId, String packageName, String signedData) {
        long timestamp = System.currentTimeMillis();
        String sign = Utils.md5(String.format("%s%s%s%s%s%s%s", token, userId, platform, gameId, packageName, timestamp, Constants.VTP_KEY));
        return api.notifyIAPSuccess(deviceId, token, userId, platform, gameId, packageName, timestamp, sign, signedData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
