/*
 * Launch screen that decides where the app goes next. onCreate clears the preferences on a first
 * run, warns when offline, and shows and stores the installed version. It then either blocks a
 * rooted device or asks the server for app info. The server reply leads to maintenance, a forced
 * store update, a PIN check through PasswordActivity, the first-run guide, or the unified login
 * screen. onActivityResult continues the PIN path to login. The push token is fetched in the
 * background and stored as "regId".
 */
package kr.ac.vallavo.portal;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.databinding.DataBindingUtil;

import com.google.firebase.iid.FirebaseInstanceId;

import kr.ac.vallavo.portal.common.BaseActivity;
import kr.ac.vallavo.portal.common.CommonUtil;
import kr.ac.vallavo.portal.common.Const;
import kr.ac.vallavo.portal.common.DialogUtils;
import kr.ac.vallavo.portal.common.yutil.RootingUtil;
import kr.ac.vallavo.portal.common.yutil.Yfunction;
import kr.ac.vallavo.portal.databinding.ActivityIntroBinding;
import kr.ac.vallavo.portal.retrofit.RetroFitAPIInterface;
import kr.ac.vallavo.portal.retrofit.RetroFitManager;
import kr.ac.vallavo.portal.retrofit.response.DefaultAppInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IntroActivity extends BaseActivity {

    private ActivityIntroBinding binding;

    /**
     * Reached when PasswordActivity returns. The request code is not checked. Only RESULT_OK
     * triggers the push token request, but the login screen opens for any result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode==RESULT_OK) {
            requestPushToken();//Push Token 값 요청 처리
        }
        Intent userActivity = new Intent(IntroActivity.this, UnifiedLoginActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing login activity in the task and removes
        // anything stacked above it.
        userActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(userActivity);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this,R.layout.activity_intro);
        // initPrefs must run before showAppVersion, because allRemovePref would otherwise erase
        // the "apprever" value just written. checkNetwork only shows a popup, so the server
        // request still goes out when offline, and its failure ends in the maintenance notice.
        initPrefs();
        checkNetwork();
        showAppVersion();

        if(RootingUtil.isRooted(getPackageManager())) {
            showRootedDeviceWarning();
        } else {
            requestDefaultAppInfo();
        }

    }

    /**
     * An empty "isBeforeRun" value marks a first run. All preferences are wiped and the marker is
     * set to "n", so later launches skip the wipe.
     */
    private void initPrefs() {

        if(CommonUtil.getPref(getApplicationContext(),"isBeforeRun").isEmpty()) {
            CommonUtil.allRemovePref();
            CommonUtil.setPref(getApplicationContext(),"isBeforeRun","n");
        }

    }
    private void checkNetwork()
    {
        // The popup's only action finishes this activity.
        if (Yfunction.isNetworkAvailable(IntroActivity.this) == false) {
            Yfunction.Log("isNetworkAvailable : false");
            Yfunction.showNetworkErrorPopup(IntroActivity.this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                }
            });
        }
    }

    /**
     * Both versions are parsed as doubles, and the result is true only when local is lower than
     * server. For example, local "1.2" and server "1.3" gives true. Equal values give false. Any
     * parse exception, including null or a value such as "1.2.3", also gives false, so the update
     * prompt is skipped.
     */
    private boolean isVersionOutdated(String serverVersion,String localVersion) {
        boolean ret = false;
        try {
            Double dep_min = Double.parseDouble(localVersion);
            Double dep_now = Double.parseDouble(serverVersion);
            ret = (dep_min < dep_now) ? true : false;
        } catch(Exception ignored) {
            ignored.printStackTrace();
        }
        return ret;
    }

    /**
     * Runs asynchronously. A failure is only logged. On success the token is written to "regId",
     * possibly after this activity has already finished.
     */
    private void requestPushToken() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        Yfunction.Log("getInstanceId failed");
                        return;
                    }
                    String token = task.getResult().getToken();        // Get new Instance ID token
                    Yfunction.Log("InstanceID Token :" + token);
                    CommonUtil.setPref(getApplicationContext(), "regId", token);
                });
    }

    /**
     * The reply arrives through the Retrofit callbacks, which run on the main thread on Android,
     * so the UI and navigation calls below are allowed there.
     */
    private void requestDefaultAppInfo() {
        RetroFitAPIInterface apiInterface = RetroFitManager.getRetrofit("https://portal.example/").create(RetroFitAPIInterface.class);
        Call<DefaultAppInfo> call = apiInterface.getDefaultAppInfo();
        call.enqueue(new Callback<DefaultAppInfo>() {
            @Override
            public void onResponse(Call<DefaultAppInfo> call, Response<DefaultAppInfo> response) {
                Log.e("DEV","response : " + response.toString());
                Log.e("DEV","body : " + response.body());
                Log.e("DEV","errorBody : " + response.errorBody());

                DefaultAppInfo result = response.body();

                // Error responses carry no body
                if(result == null) {
                    showMaintenanceNotice();
                    return;
                }

                // The response is stored through savePreferece before any branch runs.
                result.savePreferece(getApplicationContext());

                // An empty pushstart or the value "off" opens the maintenance page in a browser
                // and finishes. Any other value continues with the version check.
                if(!TextUtils.isEmpty(result.getPushstart()) && !result.getPushstart().equals("off")) {
                    final String server_maj_ver = result.getAppversion();
                    // "apprever" holds the installed version name written by showAppVersion during
                    // onCreate.
                    String app_maj_ver = CommonUtil.getPref(getApplicationContext(),"apprever");

                    boolean required_update_app = isVersionOutdated(server_maj_ver,app_maj_ver);

                    // The popup has a single button, which opens the store listing and finishes.
                    // An outdated install therefore cannot go on into the app.
                    if(required_update_app == true) {
                        Yfunction.showPopup(IntroActivity.this, null, (isEnglish() ? Const.ST_Message_en : Const.ST_Message_ko), new String[]{(isEnglish() ? "OK" : "확인")}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // PlayStore 링크
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("market://details?id=com.example.portal"));
                                startActivity(intent);

                                finish();
                            }
                        });
                    } else {
                        // A PIN value of "y" sends the user through PasswordActivity with request
                        // code 0. The flow then resumes in onActivityResult instead of here.
                        String pin = CommonUtil.getPref(getApplicationContext(), "pin");
                        Log.e("DEV_TAG", "pin_check : "+pin);
                        if(pin.equals("y")) {
                            Intent intent = new Intent(IntroActivity.this,PasswordActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivityForResult(intent, 0);
                        } else {
                            // The token request runs in parallel with the navigation below.
                            requestPushToken();

                            // The marker is set before the guide starts, so the next launch goes
                            // straight to login. This activity is not finished on this path.
                            if("".equals(CommonUtil.getPref(getApplicationContext(), "firstInstalled"))) {
                                CommonUtil.setPref(getApplicationContext(),"firstInstalled","OK");
                                startActivity(new Intent(IntroActivity.this,AppGuideActivity.class));
                            } else {
                                final Intent userActivity = new Intent(IntroActivity.this, UnifiedLoginActivity.class);
                                userActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(userActivity);
                                // Passing 0 for both animations disables the transition.
                                overridePendingTransition(0,0);
                                finish();
                            }
                        }
                    }
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://portal.example/NewMaintenance.html"));
                    startActivity(intent);
                    finish();
                }
            }
            // A network error or a conversion failure shows the same maintenance notice as a reply
            // with no body.
            @Override
            public void onFailure(Call<DefaultAppInfo> call, Throwable t) {
                Log.e("DEV", "Throwable : "+t.toString());
                showMaintenanceNotice();
            }
        });
    }

    private void showAppVersion() {
        binding.tvVersion.setText(String.format("Ver %s", Yfunction.getVersionName(getApplicationContext())));
        // Stores the installed version name for the comparison against the server's appversion.
        CommonUtil.setPref(IntroActivity.this,"apprever",Yfunction.getVersionName(this));
    }

    /**
     * Uses the same "n" means English rule as the other screens.
     */
    private boolean isEnglish() {
        return !TextUtils.isEmpty(CommonUtil.getPref(getApplicationContext(), "lang")) && CommonUtil.getPref(getApplicationContext(), "lang").equals("n");
    }

    private void showMaintenanceNotice() {
        CommonUtil.getPref(getApplicationContext(), "lang");
        DialogUtils.notify(this,isEnglish() ? Const.Maintenance_en : Const.Maintenance_ko,
                new DialogInterface.OnClickListener(){
                    @Override
                        public void onClick(DialogInterface d, int w) {
                            d.dismiss();
                            finish();
                    }
                });

    }

    private void showRootedDeviceWarning() {
        // Because + binds tighter than ?:, RootingUtil.errorMsg is appended only to the Korean
        // text. Dismissing the dialog finishes the activity.
        DialogUtils.notify(this,
            isEnglish() ?
                "This device turns out to be a rooted device and cannot be used. Please use full firmware to use it safely." :
                "본 기기는 Rooting된 기기로 판명되어 사용이 불가능합니다. 안전한 사용을 위해서 정식 펌웨어를 이용하여주시기 바랍니다.\n"
            + RootingUtil.errorMsg,
            new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface d, int w) {
                    finish();
                }
            });
    }
}
