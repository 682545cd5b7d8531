/*
 * PIN lock screen. A 4x3 grid of image buttons feeds digits into a buffer, shown one digit per box
 * in four EditTexts. On the fourth digit, the stored "pin2" preference is decrypted with
 * KisaSeedCBC and compared with the entry. A match finishes the activity, with RESULT_OK only when
 * "login" is "y". A mismatch shows an error and clears the entry. The layout is chosen by
 * orientation and rebuilt on configuration change, with init re-binding every view.
 */
package kr.ac.vallavo.portal;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import kr.ac.vallavo.portal.common.BaseActivity;
import kr.ac.vallavo.portal.common.CommonUtil;
import kr.ac.vallavo.portal.common.Const;
import kr.ac.vallavo.portal.common.DialogUtils;
import kr.ac.vallavo.portal.common.yutil.KisaSeedCBC;

public class PasswordActivity extends BaseActivity {
    
    GridView pinGrid;
    /**
     * Twelve icons in grid order: positions 0-8 show digits 1-9, 9 is blank, 10 is zero and 11 is
     * backspace. The position becomes the button tag that onclick_num decodes.
     */
    int[] buttonIcons = {
            R.drawable.num1, R.drawable.num2, R.drawable.num3,
            R.drawable.num4, R.drawable.num5, R.drawable.num6,
            R.drawable.num7, R.drawable.num8, R.drawable.num9,
            R.drawable.lock_num_null, R.drawable.num0, R.drawable.numback};
    /**
     * One box per digit. The input logic keeps the buffer length between 0 and 4.
     */
    EditText[] pinBoxes = new EditText[4];
    
    TextView title1, title2;

    /**
     * Must run after every setContentView, because the previous views and grid are replaced. A new
     * adapter is attached each time.
     */
    private void init()
    {
        pinBoxes[0] = (EditText)findViewById(R.id.et_lock1);
        pinBoxes[1] = (EditText)findViewById(R.id.et_lock2);
        pinBoxes[2] = (EditText)findViewById(R.id.et_lock3);
        pinBoxes[3] = (EditText)findViewById(R.id.et_lock4);

        title1 = (TextView) findViewById(R.id.pin_title1);
        title2 = (TextView) findViewById(R.id.pin_title2);

        if ("n".equals(CommonUtil.getPref(getApplicationContext(), "lang")))
        {
            title1.setText(Const.Pin_Title_1_en);
            title2.setText(Const.Pin_Title_2_en);
        }
        else{
            title1.setText(Const.Pin_Title_1_ko);
            title2.setText(Const.Pin_Title_2_ko);
        }


        pinGrid = (GridView)findViewById(R.id.grid_pass);

        PinPadAdapter mAdapter = new PinPadAdapter(buttonIcons);
        pinGrid.setAdapter(mAdapter);

    }
    
    /**
     * Besides closing this screen, back also finishes NewMain.instance when it is set.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Activity portal = NewMain.instance;
        if(portal!=null)
            portal.finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int ori = newConfig.orientation;

        // The layout is rebuilt for the new orientation. The typed digits survive in the pin
        // field, but the new boxes stay empty until the next key press, because init does not
        // redraw them.
        applyLayout(ori);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passwordactivity);

        int ori = getResources().getConfiguration().orientation;

        applyLayout(ori);
    }


    private void applyLayout(int ori)
    {
        // Any orientation other than portrait or landscape keeps the current content, and init
        // still runs.
        if (ori== Configuration.ORIENTATION_PORTRAIT)
        {
            setContentView(R.layout.passwordactivity);
        }else if (ori==Configuration.ORIENTATION_LANDSCAPE)
        {
            setContentView(R.layout.passwordactivity_l);
        }
        init();
    }
    
    
    class PinPadAdapter extends BaseAdapter {


        /**
         * getView reads the outer buttonIcons field directly.
         */
        public PinPadAdapter(int[] icons) {
        }
        
        @Override
        public int getCount() {
            return buttonIcons.length;
        }
        @Override
        public Object getItem(int pos) {
            return null;
        }
        @Override
        public long getItemId(int pos) {
            return 0;
        }
        @Override
        public View getView(int pos, View v, ViewGroup parent) {
            if (v == null)
            {
                LayoutInflater mInflater = getLayoutInflater();
                v = mInflater.inflate(R.layout.button_grid, null);
            }
            
            Button btn = (Button)v.findViewById(R.id.btn);
            // The grid position is stored as the tag so one shared listener can tell the keys
            // apart.
            btn.setBackgroundResource(buttonIcons[pos]);
            btn.setOnClickListener(onclick_num);
            btn.setTag(pos);
            
            return v;
        }
    }

    StringBuffer pin = new StringBuffer();
    public View.OnClickListener onclick_num = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            // The tag is the Integer set in getView, turned back into an int through its string
            // form.
            int pos = Integer.parseInt(v.getTag()+"");

            //중앙 버튼이나  <-
            if(pos>=9 && pos!=10)
            {
                if(pos==11) { // <-
                    if(pin.length()==0) return;
                    pin.deleteCharAt(pin.length()-1);
                    refreshPinBoxes();
                }
            }
            else
            {
                // Digits are accepted only while fewer than four are entered. Positions 0-8 map to
                // 1-9. Position 10 gives 11, which becomes 0.
                if (pin.length() <= 3)
                {
                    int num = pos + 1;
                    if(num==11) num = 0;
                    pin.append(num);
                    refreshPinBoxes();
                }
            }
        }
    };


    private void refreshPinBoxes()
    {
        // Every box is cleared and then refilled from the buffer, so a backspace empties the last
        // box.
        for (int i = 0; i < pinBoxes.length; i++)
        {
            pinBoxes[i].setText("");
        }
        
        for(int i = 0; i< pin.length(); i++)
        {
            String newPass = pin.toString();
            pinBoxes[i].setText(newPass.charAt(i) + "");
        }

        // The check runs only once the fourth digit is in the buffer.
        if (pin.length() == 4)
        {

            String correctPwd = CommonUtil.getPref(this, "pin2");
            correctPwd = KisaSeedCBC.decrypt(correctPwd);

            // On a decrypt failure the four digits stay in the buffer, so further digits are
            // refused. The user must press backspace, which brings the length to 3, and the next
            // digit re-runs the check.
            if(correctPwd == null) {
                DialogUtils.notify(PasswordActivity.this, "Pin Decrypt 에러가 발생하였습니다. 다시 시도해주세요", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int w) {
                    }
                });
            }
            else {
                String newPwd = pin.toString();
                String login = CommonUtil.getPref(PasswordActivity.this, "login");

                // The stored PIN is compared with the trimmed entry.
                if (!(correctPwd.equals(newPwd.toString().trim())))
                {
                    if ("n".equals(CommonUtil.getPref(getApplicationContext(), "lang")))
                    {
                        DialogUtils.notify(this, Const.password_error_en, null);
                    }
                    else{
                        DialogUtils.notify(this, Const.password_error_ko, null);
                    }

                    // A mismatch empties every box and starts a new buffer, so the next attempt
                    // begins from the first box.
                    for (int i = 0; i < pinBoxes.length; i++)
                    {
                        pinBoxes[i].setText("");
                        pin = new StringBuffer();
                    }
                }
                else {
                    // Only a "login" value of "y" returns RESULT_OK, which lets IntroActivity
                    // request the push token. Otherwise the activity finishes without setting a
                    // result, which the caller receives as RESULT_CANCELED.
                    if("y".equals(login)) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        finish();
                    }
                }
            }
        }
    }
}
