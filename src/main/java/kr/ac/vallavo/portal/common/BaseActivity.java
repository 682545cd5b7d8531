/*
 * Base for screens that ask for the PIN again after the app returns from the background. When the
 * "pin" preference is "y", a pause schedules a check 300 ms later that records in
 * NewMain.background whether the app went to the background. The next resume that sees this flag
 * clears it and, 300 ms later, opens PasswordActivity with request code 1234. Any result other
 * than OK from that screen finishes the activity.
 */
package kr.ac.vallavo.portal.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import kr.ac.vallavo.portal.IntroActivity;
import kr.ac.vallavo.portal.NewMain;
import kr.ac.vallavo.portal.PasswordActivity;
import kr.ac.vallavo.portal.UnifiedLoginActivity;
import kr.ac.vallavo.portal.common.yutil.Yfunction;

public class BaseActivity extends Activity {
    private Handler pinHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            NewMain.background = Yfunction.isBackgroundApp(BaseActivity.this);
            Yfunction.Log("base backround " + NewMain.background);
            return false;
        }
    });

	/**
	 * Set in onCreate; false for the password, intro, unified-login and NewMain screens, which
	 * skip the whole check.
	 */
	boolean needsPin = false;
	
    Handler passwordHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            Intent pass = new Intent(BaseActivity.this, PasswordActivity.class);
            pass.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(pass, 1234);
            return false;
        }
    });
    
    /**
     * Set when PasswordActivity is scheduled, so the pause caused by opening it does not schedule
     * another background check; cleared on the next resume.
     */
    boolean passwordShown = false;

    @Override protected void onActivityResult(int reqCode, int result, Intent intent) {
        super.onActivityResult(reqCode, result, intent);
        if ((reqCode == 1234) && (result != RESULT_OK)) {
        	NewMain.background = false;
            finish();
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NewMain.background = false;
		this.needsPin = !(this instanceof PasswordActivity) && 
						!(this instanceof IntroActivity) &&
						!(this instanceof UnifiedLoginActivity) &&
						!(this instanceof NewMain);
    }

    @Override protected void onPause() {
        super.onPause();
		if (!this.needsPin) return;
        if(passwordShown)
        	return;

        if("y".equals( CommonUtil.getPref(getApplicationContext(), "pin"))){
    		// Removing any pending message first leaves at most one check queued when pauses come
    		// quickly.
    		pinHandler.removeMessages(0);
    		pinHandler.sendEmptyMessageDelayed(0, 300);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Yfunction.Log("" + this.getClass().getName());
        if (!this.needsPin) return;
		passwordShown = false;
        if("y".equals( CommonUtil.getPref(getApplicationContext(), "pin"))){
            if(NewMain.background){
        		Yfunction.Log(this.getClass().getName()+" onresume : startpass");
        		NewMain.background = false;
                passwordShown = true;
				passwordHandler.removeMessages(0);
				passwordHandler.sendEmptyMessageDelayed(0, 300);
            }
        }
    }
}
