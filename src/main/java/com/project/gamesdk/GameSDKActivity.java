/*
 * Hosts the SDK's login, registration, password recovery, account linking and payment screens in
 * one activity. onCreate reads the intent extras. A non-empty app id selects payment mode, which
 * fetches payment settings and then runs a store purchase, opens a web payment page or reports an
 * error. Otherwise the activity sets up Google and Facebook sign-in and pushes the auth or
 * link-account fragment. Fragments report clicks through the listener interfaces; each click is
 * validated, sent through ApiService, and ends in onAuthCompleted, onLinkAccountCompleted or the
 * payment notifiers. Results reach the caller through static callbacks that are cleared after use,
 * and every request is held in one CompositeSubscription released in onDestroy.
 */
package com.project.gamesdk;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import retrofit2.HttpException;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * onAttachFragment registers this activity as the listener for each of the five fragment types, so
 * fragment clicks reach the network layer only through the methods below.
 */
public final class GameSDKActivity extends BaseActivity implements
   LoginFragment.LoginInteractiveListener, RegisterFragment.RegisterInteractiveListener,
   ForgotPasswordFragment.ForgotPasswordInteractiveListener, AuthFragment.AuthInteractiveListener,
   LinkAccountFragment.LinkAccountInteractiveListener {

   /**
    * Intent extra keys read by getIntentData. EXTRA_APP_ID also acts as the mode switch, and
    * EXTRA_START_SCREEN carries a GameSDKScreen ordinal rather than a name.
    */
   public static final String EXTRA_APP_ID = "EXTRA_APP_ID";
   public static final String EXTRA_USERNAME = "EXTRA_USERNAME";
   public static final String EXTRA_ROLE_ID = "EXTRA_ROLE_ID";
   public static final String EXTRA_PACKAGE_ID = "EXTRA_PACKAGE_ID";
   public static final String EXTRA_SERVER_ID = "EXTRA_SERVER_ID";
   public static final String EXTRA_START_SCREEN = "EXTRA_START_SCREEN";

   /**
    * Graph API fields requested for the Facebook profile; getFacebookUserProfile reads only name
    * and picture.data.url from the reply.
    */
   private static final String FB_PROFILE_FIELDS = "id,first_name,last_name,name,picture,email,gender,birthday";
   private static final String PUBLIC_PROFILE = "public_profile";
   private static final String EMAIL = "email";
   private static final String GAMING_PROFILE = "gaming_profile";
   /**
    * Request code passed to startActivityForResult for Google sign-in and matched in
    * onActivityResult to pick out that result.
    */
   private static final int RC_SIGN_IN = 8989;

   /**
    * Set only by initAuthentication, which onCreate runs only in auth mode.
    */
   private GoogleSignInClient googleSignInClient;
   private CallbackManager callbackManager;
   /**
    * Collects every Rx request started here so onDestroy can unsubscribe them all at once and
    * their subscribers stop receiving results.
    */
   private CompositeSubscription subscription;

   private View rootView;
   private ImageView btnBack;
   private ImageView btnClose;

   private AlertDialog loginDialog;
   private AlertDialog registerDialog;
   private AlertDialog forgotPasswordDialog;
   /**
    * loadingDialog is built lazily by toggleLoading and reset to null by dismissAllDialogs, so the
    * next toggleLoading builds a new one.
    */
   private AlertDialog loadingDialog;

   /**
    * Payment context copied from the intent; all five values are sent with getPaymentSetting and
    * notifyIAPSuccess.
    */
   private String appId;
   private String username;
   private String roleId;
   private String packageId;
   private String serverId;

   /**
    * Stays AUTH when the intent has no extras; otherwise it is replaced by the ordinal from
    * EXTRA_START_SCREEN.
    */
   private GameSDKScreen startScreen = GameSDKScreen.AUTH;

   private PaymentSetting paymentSetting;

   /**
    * Kept so onDestroy can call cleanUp on the purchase service created for PAYGATE_IAP.
    */
   private IAPService iapService;

   /**
    * Static so the caller can set them before launching the activity. Each is cleared right after
    * it is invoked, except that a guest login leaves linkAccountCallback set so the link banner
    * can use it.
    */
   public static AuthCallback authCallback;
   public static PaymentCallback paymentCallback;
   public static LinkAccountCallback linkAccountCallback;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.sdk_activity_game_sdk);
      // The subscription must exist before any request below adds to it.
      subscription = new CompositeSubscription();

      // Intent data is read before the UI and mode choice because appId and startScreen decide
      // both.
      getIntentData(getIntent());

      setupUI();

      // A non-empty app id means the activity was opened for payment, so authentication setup is
      // skipped and the close button is shown.
      if (!TextUtils.isEmpty(appId)) {
         btnClose.setVisibility(View.VISIBLE);

         showPaymentPage();

      } else {
         initAuthentication();

         switch (startScreen) {
            case LINK_ACCOUNT:
               btnClose.setVisibility(View.VISIBLE);
               // Saved auth data, if present, fills the link form with the current username; with
               // nothing saved the fragment gets null.
               AuthData data = PrefUtil.getAuthData();
               pushFragment(LinkAccountFragment.newInstance(data != null ? data.username : null), true);
               break;
            default:
               btnClose.setVisibility(View.GONE);
               pushFragment(new AuthFragment(), true);
               break;
         }
      }
   }

   @Override
   public void pushFragment(Fragment fragment, boolean addToBack) {
      // The root container may have been hidden by updateUIStateOnOrientationChanged when no
      // fragment existed, so it is made visible before a fragment is shown.
      rootView.setVisibility(View.VISIBLE);
      super.pushFragment(fragment, addToBack);
      // The back button appears once at least one back stack entry exists, while the orientation
      // handler requires more than one.
      if (getSupportFragmentManager().getBackStackEntryCount() > 0) btnBack.setVisibility(View.VISIBLE);
   }

   private void showPaymentPage() {
      toggleLoading(true);
      subscription.add(ApiService.getPaymentSetting(GameSDK.apiConfigs.paymentApiUrl, appId, username, roleId, packageId, serverId)
         .subscribe(new SubscriberImpl<ApiResponse>() {
            @Override
            public void onNext(ApiResponse response) {
               toggleLoading(false);
               if (response.state) {
                  // response.data has no fixed type, so it is written back to JSON and parsed as
                  // PaymentSetting before being kept in the field.
                  PaymentSetting paymentSetting = new Gson().fromJson(new Gson().toJson(response.data), PaymentSetting.class);
                  if (paymentSetting != null) {
                     GameSDKActivity.this.paymentSetting = paymentSetting;
                     // payGate picks the flow. Off reports the server's setting message as an
                     // error. IAP starts a purchase for the configured SKU. Web opens the payment
                     // URL in a WebViewFragment without adding it to the back stack. Any other
                     // value is reported with the top-level response message.
                     switch (paymentSetting.payGate) {
                        case Constants.PAYGATE_OFF:
                           notifyIAPError(paymentSetting.msg);
                           break;
                        case Constants.PAYGATE_IAP:
                           iapService = new IAPService(GameSDKActivity.this);
                           iapService.payment(paymentSetting.sku, new PaymentCallback() {
                              @Override
                              public void onPaymentCompleted(String receipt, String errorMsg) {
                                 // A purchase counts as successful only with no error message and
                                 // a non-empty receipt; the receipt is then posted to
                                 // iapCallbackUrl.
                                 if (TextUtils.isEmpty(errorMsg) && !TextUtils.isEmpty(receipt)) {
                                    notifyIAPSuccess(paymentSetting.iapCallbackUrl, receipt);
                                 } else {
                                    notifyIAPError(errorMsg);
                                 }
                              }
                           });
                           break;
                        case Constants.PAYGATE_WEB:
                           pushFragment(WebViewFragment.newInstance(paymentSetting.webPaymentUrl), false);
                           break;
                        default:
                           notifyIAPError(response.msg);
                           break;
                     }
                  }
               } else {
                  notifyIAPError(response.msg);
               }
            }

            @Override
            public void onError(Throwable e) {
               super.onError(e);
               toggleLoading(false);
               // A network failure shows the generic unknown-error text rather than the exception
               // message.
               notifyIAPError(getString(R.string.sdk_unknown_error));
            }
         }));
   }

   private void notifyIAPSuccess(String url, String receipt) {
      toggleLoading(true);
      subscription.add(ApiService.notifyIAPSuccess(url, appId, username, roleId, packageId, serverId, receipt)
         .subscribe(new SubscriberImpl<ApiResponse>() {
            @Override
            public void onNext(ApiResponse response) {
               toggleLoading(false);
               // The activity finishes before the callback runs, whatever the server answered. A
               // failed answer is then routed through notifyIAPError.
               finish();
               if (response != null) {
                  if (response.state) {
                     if (paymentCallback != null) {
                        paymentCallback.onPaymentCompleted(receipt, null);
                        paymentCallback = null;
                     }
                  } else {
                     // An empty server message falls back to the unknown-error string, so this
                     // branch never shows a blank alert.
                     if (!TextUtils.isEmpty(response.msg)) {
                        notifyIAPError(response.msg);
                     } else {
                        notifyIAPError(getString(R.string.sdk_unknown_error));
                     }
                  }
               } else {
                  notifyIAPError(getString(R.string.sdk_unknown_error));
               }
            }

            @Override
            public void onError(Throwable e) {
               super.onError(e);
               toggleLoading(false);
               notifyIAPError(e.getLocalizedMessage());
            }
         }));
   }

   /**
    * Ends each failed payment path: it shows an alert, closes the activity and hands the error to
    * the caller with a null receipt. Clearing paymentCallback afterwards stops a second call from
    * reporting again.
    */
   private void notifyIAPError(String errorMsg) {
      GameSDK.showAlert(errorMsg);
      finish();
      if (paymentCallback != null) {
         paymentCallback.onPaymentCompleted(null, errorMsg);
         paymentCallback = null;
      }
   }

   private void getIntentData(Intent intent) {
      // With no intent or no extras, every field keeps its default: null ids and the AUTH start
      // screen.
      if (intent != null && intent.getExtras() != null) {
         appId = intent.getStringExtra(EXTRA_APP_ID);
         username = intent.getStringExtra(EXTRA_USERNAME);
         roleId = intent.getStringExtra(EXTRA_ROLE_ID);
         packageId = intent.getStringExtra(EXTRA_PACKAGE_ID);
         serverId = intent.getStringExtra(EXTRA_SERVER_ID);
         // The ordinal indexes GameSDKScreen.values(). When the key is absent, getIntExtra returns
         // 0, which selects the first constant.
         startScreen = GameSDKScreen.values()[intent.getIntExtra(EXTRA_START_SCREEN, 0)];
      }
   }

   @Override
   protected void onDestroy() {
      // Unsubscribing stops pending network results from reaching this activity's UI code after
      // destruction. The purchase service is cleaned up only if a purchase flow created it.
      if (subscription != null && !subscription.isUnsubscribed()) subscription.unsubscribe();
      if (iapService != null) iapService.cleanUp();
      super.onDestroy();
   }

   @Override
   public void onAttachFragment(Fragment fragment) {
      // Wiring happens at attach time, so fragments restored by the FragmentManager also get this
      // activity as their listener.
      if (fragment instanceof AuthFragment) {
         ((AuthFragment) fragment).setInteractiveListeners(this);
      } else if (fragment instanceof LoginFragment) {
         ((LoginFragment) fragment).setInteractiveListeners(this);
      } else if (fragment instanceof RegisterFragment) {
         ((RegisterFragment) fragment).setInteractiveListeners(this);
      } else if (fragment instanceof LinkAccountFragment) {
         ((LinkAccountFragment) fragment).setInteractiveListeners(this);
      } else if (fragment instanceof ForgotPasswordFragment) {
         ((ForgotPasswordFragment) fragment).setInteractiveListener(this);
      }
   }

   private void initAuthentication() {
      // Google sign-in asks for id, profile, email and an ID token for the configured web client
      // id; handleSignInResult sends that token to registerSocial.
      GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
         .requestId()
         .requestProfile()
         .requestEmail()
         .requestIdToken(getString(R.string.googleWebClientId))
         .build();
      googleSignInClient = GoogleSignIn.getClient(this, gso);

      callbackManager = CallbackManager.Factory.create();
      // Facebook results arrive through callbackManager, which onActivityResult feeds. Success
      // continues with a Graph profile request, a cancel is only logged, and an error also shows a
      // toast.
      LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
         @Override
         public void onSuccess(LoginResult loginResult) {
            getFacebookUserProfile(loginResult);
         }

         @Override
         public void onCancel() {
            Log.w("Warn", "User cancelled");
         }

         @Override
         public void onError(FacebookException error) {
            Log.w("Error", "Login Facebook FAILED: " + error.getLocalizedMessage());
            showToast(getString(R.string.sdk_login_error));
         }
      });
   }

   private void setupUI() {
      // Looks up the views and binds their click handlers. onConfigurationChanged calls this again
      // after replacing the content view, because the old references point to discarded views.
      rootView = findViewById(R.id.sdk_rootView);

      btnBack = findViewById(R.id.sdk_ivBack);
      btnBack.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Routing through onBackPressed makes the on-screen button follow the same back-stack
            // rules as the system back key.
            onBackPressed();
         }
      });

      btnClose = findViewById(R.id.sdk_btnClose);
      btnClose.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            finish();
         }
      });
   }

   /**
    * Checks run in order and stop at the first failure with a single toast; if both fields are
    * empty, only the empty-identifier message appears.
    */
   private boolean validateLoginInput(String username, String password) {
      if (TextUtils.isEmpty(username)) {
         showToast(getString(R.string.sdk_empty_identifier));
         return false;
      }
      if (TextUtils.isEmpty(password)) {
         showToast(getString(R.string.sdk_empty_password));
         return false;
      }
      return true;
   }

   /**
    * Same first-failure order with the mismatch tested last: passwords "abc" and "abd" pass every
    * empty check and fail only on equals.
    */
   private boolean validateRegisterInput(String username, String password, String retypePassword) {
      if (TextUtils.isEmpty(username)) {
         showToast(getString(R.string.sdk_empty_identifier));
         return false;
      }
      if (TextUtils.isEmpty(password)) {
         showToast(getString(R.string.sdk_empty_password));
         return false;
      }
      if (TextUtils.isEmpty(retypePassword)) {
         showToast(getString(R.string.sdk_empty_retype_password));
         return false;
      }
      if (!password.equals(retypePassword)) {
         showToast(getString(R.string.sdk_password_retype_password_not_match));
         return false;
      }
      return true;
   }

   /**
    * An empty value in either identifier gives the same empty-identifier toast; the password rules
    * match validateRegisterInput.
    */
   private boolean validateLinkAccountInput(String identifier, String newIdentifier, String password, String retypePassword) {
      if (TextUtils.isEmpty(identifier) || TextUtils.isEmpty(newIdentifier)) {
         showToast(getString(R.string.sdk_empty_identifier));
         return false;
      }
      if (TextUtils.isEmpty(password)) {
         showToast(getString(R.string.sdk_empty_password));
         return false;
      }
      if (TextUtils.isEmpty(retypePassword)) {
         showToast(getString(R.string.sdk_empty_retype_password));
         return false;
      }
      if (!password.equals(retypePassword)) {
         showToast(getString(R.string.sdk_password_retype_password_not_match));
         return false;
      }
      return true;
   }

   /**
    * The toast for an empty value is the email message, while the value itself is passed to
    * forgotPassword as username.
    */
   private boolean validateForgotPasswordInput(String username) {
      if (TextUtils.isEmpty(username)) {
         showToast(getString(R.string.sdk_empty_email));
         return false;
      }
      return true;
   }

   /**
    * Login, register, social register and guest login share one shape: show loading, call
    * ApiService, and pass either the response or the error to onAuthCompleted, which hides loading
    * on failure.
    */
   private void login(String username, String password) {
      toggleLoading(true);
      subscription.add(ApiService.login(GameSDK.apiConfigs.loginApiUrl, username, password)
         .subscribe(new SubscriberImpl<ApiResponse>() {
            @Override
            public void onNext(ApiResponse apiResponse) {
               onAuthCompleted(apiResponse, null);
            }

            @Override
            public void onError(Throwable e) {
               super.onError(e);
               onAuthCompleted(null, e);
            }
         })
      );
   }

   private void register(String username, String password, String retypePassword) {
      toggleLoading(true);
      subscription.add(ApiService.register(GameSDK.apiConfigs.registerApiUrl, username, password, retypePassword)
         .subscribe(new SubscriberImpl<ApiResponse>() {
            @Override
            public void onNext(ApiResponse apiResponse) {
               onAuthCompleted(apiResponse, null);
            }

            @Override
            public void onError(Throwable e) {
               super.onError(e);
               onAuthCompleted(null, e);
            }
         })
      );
   }

   /**
    * providerName is one of the auth type constants, and token is the provider token supplied by
    * handleSignInResult or getFacebookUserProfile.
    */
   private void registerSocial(String displayName, String avatarUrl, String providerId, String providerName, String token) {
      toggleLoading(true);
      subscription.add(ApiService.registerSocial(GameSDK.apiConfigs.socialRegisterApiUrl, displayName, avatarUrl, providerId, providerName, token)
         .subscribe(new SubscriberImpl<ApiResponse>() {
            @Override
            public void onNext(ApiResponse apiResponse) {
               onAuthCompleted(apiResponse, null);
            }

            @Override
            public void onError(Throwable e) {
               super.onError(e);
               onAuthCompleted(null, e);
            }
         })
      );
   }

   /**
    * Sends this device's UUID with the update request. The outcome goes to onLinkAccountCompleted
    * rather than onAuthCompleted, so authCallback is not used.
    */
   private void linkAccount(String identifier, String username, String password, String retypePassword) {
      toggleLoading(true);
      String deviceId = new DeviceUUIDFactory(this).getDeviceUuid().toString();
      Log.w("DeviceID", "DeviceId = " + deviceId);
      subscription.add(ApiService.updateUser(GameSDK.apiConfigs.updateUserApiUrl, identifier, username, password, retypePassword, deviceId)
         .subscribe(new SubscriberImpl<ApiResponse>() {
            @Override
            public void onNext(ApiResponse apiResponse) {
               onLinkAccountCompleted(apiResponse, null);
            }

            @Override
            public void onError(Throwable e) {
               super.onError(e);
               onLinkAccountCompleted(null, e);
            }
         })
      );
   }

   private void forgotPassword(String username) {
      toggleLoading(true);
      // The reply is held for one second. Because delay moves emissions to a background scheduler,
      // observeOn brings them back to the main thread before any dialog is touched.
      subscription.add(ApiService.forgotPassword(GameSDK.apiConfigs.forgotPasswordApiUrl, username)
         .delay(1, TimeUnit.SECONDS)
         .observeOn(AndroidSchedulers.mainThread())
         .subscribe(new SubscriberImpl<ApiResponse>() {
            @Override
            public void onNext(ApiResponse apiResponse) {
               toggleLoading(false);
               // When the reply carries data, a dialog shows its message with a button that opens
               // its url in a web view; with no data, the activity just closes.
               if (apiResponse != null && apiResponse.data != null) {
                  final ForgotPasswordResponse data = new Gson().fromJson(new Gson().toJson(apiResponse.data), ForgotPasswordResponse.class);
                  if (data != null) {
                     new AlertDialog.Builder(GameSDKActivity.this, R.style.SDK_AlertDialog)
                        .setTitle("Thông Báo")
                        .setMessage(data.msg)
                        .setPositiveButton("Liên Hệ", new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialogInterface, int i) {
                              dialogInterface.dismiss();
                              pushFragment(WebViewFragment.newInstance(data.url), false);
                           }
                        })
                        .setNegativeButton("Thôi", null)
                        .show();
                  }
               } else {
                  dismissAllDialogs();
                  finish();
               }
            }

            @Override
            public void onError(Throwable e) {
               super.onError(e);
               // An error only hides the loading dialog, leaving the form open for another try.
               toggleLoading(false);
            }
         })
      );
   }

   /**
    * A failure is shown as a toast at once. Success waits on Utils.delay(1) and does all its work
    * in onCompleted, which is why onNext is empty.
    */
   private void onAuthCompleted(ApiResponse apiResponse, Throwable e) {
      String error = checkApiResponse(apiResponse, e);
      if (error != null) {
         toggleLoading(false);
         showToast(error);
      } else {
         subscription.add(Utils.delay(1).subscribe(new SubscriberImpl<Integer>() {
            @Override
            public void onCompleted() {
               super.onCompleted();
               toggleLoading(false);
               // Auth data is saved before the activity finishes and before the callback runs, so
               // PrefUtil already holds it when the caller is told.
               final AuthData data = new Gson().fromJson(new Gson().toJson(apiResponse.data), AuthData.class);
               PrefUtil.setAuthData(data);
               dismissAllDialogs();
               finish();
               if (authCallback != null) {
                  authCallback.onAuthCompleted(data);
                  authCallback = null;
               }
               // For a guest account (isGuest equal to 1) with linkAccountCallback set,
               // GameSDK.linkAccountBanner is shown with the long duration. That callback is not
               // cleared here, so later linking can still report through it.
               if (data != null && data.isGuest == 1 && linkAccountCallback != null) {
                  GameSDK.linkAccountBanner(BannerDuration.LENGTH_LONG, linkAccountCallback);
               }
            }

            @Override
            public void onNext(Integer num) {
            }
         }));
      }
   }

   /**
    * Mirrors onAuthCompleted, but reports through linkAccountCallback and shows no guest banner.
    */
   private void onLinkAccountCompleted(ApiResponse apiResponse, Throwable e) {
      String error = checkApiResponse(apiResponse, e);
      if (error != null) {
         toggleLoading(false);
         showToast(error);
      } else {
         subscription.add(Utils.delay(1).subscribe(new SubscriberImpl<Integer>() {
            @Override
            public void onCompleted() {
               super.onCompleted();
               toggleLoading(false);
               final AuthData data = new Gson().fromJson(new Gson().toJson(apiResponse.data), AuthData.class);
               PrefUtil.setAuthData(data);
               dismissAllDialogs();
               finish();
               if (linkAccountCallback != null) {
                  linkAccountCallback.onLinkAccountCompleted(data);
                  linkAccountCallback = null;
               }
            }

            @Override
            public void onNext(Integer num) {
            }
         }));
      }
   }

   /**
    * Returns null for a successful response. Otherwise it returns the server message if a response
    * exists, the server-error string for an HttpException, or the exception's own message.
    * Example: state false with msg "Bad password" gives "Bad password".
    */
   private String checkApiResponse(ApiResponse apiResponse, Throwable e) {
      if (apiResponse == null || !apiResponse.state) {
         if (apiResponse != null) {
            return apiResponse.msg;
         }
         if (e instanceof HttpException) {
            return getString(R.string.sdk_server_error);
         }
         return e.getLocalizedMessage();
      }

      return null;
   }

   /**
    * Only dialogs that are showing are dismissed and cleared. Nulling loadingDialog makes
    * toggleLoading build a fresh one next time.
    */
   private void dismissAllDialogs() {
      if (loginDialog != null && loginDialog.isShowing()) {
         loginDialog.dismiss();
         loginDialog = null;
      }
      if (registerDialog != null && registerDialog.isShowing()) {
         registerDialog.dismiss();
         registerDialog = null;
      }
      if (forgotPasswordDialog != null && forgotPasswordDialog.isShowing()) {
         forgotPasswordDialog.dismiss();
         forgotPasswordDialog = null;
      }
      if (loadingDialog != null && loadingDialog.isShowing()) {
         loadingDialog.dismiss();
         loadingDialog = null;
      }
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Every result goes to the Facebook callback manager first, so its login result reaches the
      // registered FacebookCallback; the Google result is handled only for RC_SIGN_IN.
      callbackManager.onActivityResult(requestCode, resultCode, data);

      if (requestCode == RC_SIGN_IN) {
         Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
         handleSignInResult(task);
      }
      super.onActivityResult(requestCode, resultCode, data);
   }

   private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
      GoogleSignInAccount account = null;
      try {
         // getResult throws ApiException when sign-in failed. The account then stays null and the
         // login-error toast is shown.
         account = completedTask.getResult(ApiException.class);
      } catch (ApiException e) {
         Log.w("Error", "Login Google FAILED: code=" + e.getStatusCode() + ", message: " + e.getLocalizedMessage());
      }

      if (account != null) {
         String name = account.getDisplayName();
         // The photo URL may be absent, in which case null is sent instead.
         String picUrl = account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : null;
         String userId = account.getId();
         String token = account.getIdToken();

         registerSocial(name, picUrl, userId, Constants.AUTH_TYPE_GOOGLE, token);

      } else {
         showToast(getString(R.string.sdk_login_error));
      }
   }

   private void getFacebookUserProfile(final LoginResult loginResult) {
      // Requests the profile with FB_PROFILE_FIELDS. The name comes from the Graph reply, while
      // the token and user id come from the login's access token.
      GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
         @Override
         public void onCompleted(JSONObject object, GraphResponse response) {
            if (object != null) {
               Log.v("GameSDKActivity", response.toString());

               String name = object.optString("name");
               String token = loginResult.getAccessToken().getToken();
               String userId = loginResult.getAccessToken().getUserId();
               String picUrl;

               // The picture URL sits at picture.data.url; if either level is missing, the URL is
               // null.
               JSONObject picJson = object.optJSONObject("picture");
               if (picJson != null) {
                  JSONObject dataJson = picJson.optJSONObject("data");
                  if (dataJson != null) {
                     picUrl = dataJson.optString("url");
                  } else {
                     picUrl = null;
                  }
               } else {
                  picUrl = null;
               }

               registerSocial(name, picUrl, userId, Constants.AUTH_TYPE_FACEBOOK, token);

            } else {
               // A null object means the Graph request failed, so the response's error message is
               // logged.
               Log.w("Login Facebook Error", "Login Facebook FAILED: " + response.getError().getErrorMessage());

               showToast(getString(R.string.sdk_login_error));
            }
         }
      });
      Bundle parameters = new Bundle();
      parameters.putString("fields", FB_PROFILE_FIELDS);
      request.setParameters(parameters);
      request.executeAsync();
   }

   private void showToast(String message) {
      Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
   }

   /**
    * Creates one non-cancelable loading dialog on first use and reuses it for every show and hide.
    * Because the user can't cancel it, each flow has to call toggleLoading(false) or close the
    * activity on every outcome.
    */
   private void toggleLoading(final boolean isShow) {
      if (loadingDialog == null) {
         loadingDialog = new AlertDialog.Builder(this, R.style.SDK_AlertDialog)
            .setView(R.layout.sdk_layout_loading)
            .setCancelable(false)
            .create();
         // The window is sized after create so this dialog fills the screen with a transparent
         // background.
         loadingDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
         loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
      }
      if (isShow) {
         loadingDialog.show();
      } else {
         loadingDialog.dismiss();
      }
   }

   @Override
   public void onGuestLoginClick() {
      toggleLoading(true);
      // Guest login identifies the player by this device's UUID, and its result goes through
      // onAuthCompleted like the other logins.
      String deviceId = new DeviceUUIDFactory(this).getDeviceUuid().toString();
      Log.w("DeviceID", "DeviceId = " + deviceId);
      subscription.add(ApiService.guestLogin(GameSDK.apiConfigs.guestLoginApiUrl, deviceId)
         .subscribe(new SubscriberImpl<ApiResponse>() {
            @Override
            public void onNext(ApiResponse apiResponse) {
               onAuthCompleted(apiResponse, null);
            }

            @Override
            public void onError(Throwable e) {
               super.onError(e);
               onAuthCompleted(null, e);
            }
         })
      );
   }

   @Override
   public void onLoginClick(String username, String password) {
      if (validateLoginInput(username, password)) {
         login(username, password);
      }
   }

   @Override
   public void onLoginFacebookClick() {
      // Asks only for public_profile and email. The result returns via onActivityResult to the
      // callback registered in initAuthentication.
      LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList(PUBLIC_PROFILE, EMAIL));
   }

   @Override
   public void onLoginGoogleClick() {
      Intent signInIntent = googleSignInClient.getSignInIntent();
      // The result comes back to onActivityResult under RC_SIGN_IN.
      startActivityForResult(signInIntent, RC_SIGN_IN);
   }

   @Override
   public void onRegisterClick(String username, String password, String retypePassword) {
      if (validateRegisterInput(username, password, retypePassword)) {
         register(username, password, retypePassword);
      }
   }

   @Override
   public void onLinkAccountClick(String identifier, String username, String password, String retypePassword) {
      if (validateLinkAccountInput(identifier, username, password, retypePassword)) {
         linkAccount(identifier, username, password, retypePassword);
      }
   }

   @Override
   public void onForgotPasswordContinueClick(String username) {
      if (validateForgotPasswordInput(username)) {
         forgotPassword(username);
      }
   }

   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      // Replacing the content view inflates new views, which is why setupUI and the visibility
      // restore must run after it.
      setContentView(R.layout.sdk_activity_game_sdk);

      List<Fragment> fragments = getSupportFragmentManager().getFragments();
      boolean hasFragment = fragments != null && fragments.size() > 0;
      if (hasFragment) {
         // The last fragment in the manager's list is taken as the one on top.
         Fragment fragment = fragments.get(fragments.size() - 1);
         // Detaching and attaching the top fragment, in two transactions, rebuilds its view for the
         // new configuration. commitAllowingStateLoss avoids an exception if state was already saved.
         getSupportFragmentManager().beginTransaction().detach(fragment).commitAllowingStateLoss();
         getSupportFragmentManager().beginTransaction().attach(fragment).commitAllowingStateLoss();
      }

      setupUI();

      updateUIStateOnOrientationChanged(hasFragment);
   }

   private void updateUIStateOnOrientationChanged(boolean hasFragment) {
      // The root is shown only when a fragment exists. The back button needs more than one entry,
      // matching onBackPressed, where popping from two leaves one. The close button follows the
      // same rule as onCreate.
      rootView.setVisibility(hasFragment ? View.VISIBLE : View.GONE);

      int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
      btnBack.setVisibility(backStackEntryCount > 1 ? View.VISIBLE : View.GONE);

      if (!TextUtils.isEmpty(appId)) {
         btnClose.setVisibility(View.VISIBLE);
      } else {
         switch (startScreen) {
            case LINK_ACCOUNT:
               btnClose.setVisibility(View.VISIBLE);
               break;
            default:
               btnClose.setVisibility(View.GONE);
               break;
         }
      }
   }

   @Override
   public void onBackPressed() {
      // With one entry, back is ignored while a fragment tagged with AuthFragment's simple class
      // name is present, so the auth screen is not popped. With two entries, popping leaves one,
      // so the back button is hidden first.
      int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
      switch (backStackEntryCount) {
         case 1:
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(AuthFragment.class.getSimpleName());
            if (fragment != null) return;
            else break;
         case 2:
            btnBack.setVisibility(View.GONE);
            break;
      }
      super.onBackPressed();
   }
}
