/*
 * Runs a two-step PIN setup on a twelve-key image keypad that fills four digit boxes. Each key tap
 * goes through onclick_num, which edits the shared pinInput buffer and calls processPinInput to
 * redraw the boxes and act once four digits are present. The first complete entry is encrypted
 * with KisaSeedCBC and stored as preference "pin1", and firstPinSaved switches the screen to the
 * confirm stage. A matching second entry copies the stored ciphertext to "pin2" and closes the
 * activity. A mismatch clears the buffer and returns to the first stage.
 */
package kr.ac.vallavo.portal;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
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

public class PasswordSettingActivity extends BaseActivity {
    /**
     * Keypad images in grid order: positions 0–8 are digits 1–9, position 9 is a blank key that
     * onclick_num ignores, position 10 is digit 0 and position 11 is backspace.
     */
    int[] numberDrawables = new int[]{
            R.drawable.num1,
            R.drawable.num2,
            R.drawable.num3,
            R.drawable.num4,
            R.drawable.num5,
            R.drawable.num6,
            R.drawable.num7,
            R.drawable.num8,
            R.drawable.num9,
            R.drawable.lock_num_null,
            R.drawable.num0,
            R.drawable.numback};

    GridView pinGrid;
    TextView pinTitle;
    EditText[] lockFields = new EditText[4];
    /**
     * Digits typed so far. onclick_num keeps it at four characters at most, so processPinInput
     * never indexes past lockFields.
     */
    StringBuffer pinInput = new StringBuffer();
    /**
     * False while the first PIN is being entered and true while it is being confirmed.
     */
    boolean firstPinSaved = false;
    String lang = "";

    /**
     * Rebinds every view after each setContentView, because the old references belong to the
     * replaced layout. pinInput and firstPinSaved are left untouched, but the four boxes stay
     * blank until the next key press redraws them.
     */
    private void init() {
        lockFields[0] = (EditText) findViewById(R.id.et_lock1);
        lockFields[1] = (EditText) findViewById(R.id.et_lock2);
        lockFields[2] = (EditText) findViewById(R.id.et_lock3);
        lockFields[3] = (EditText) findViewById(R.id.et_lock4);
        pinTitle = findViewById(R.id.pin_title);
        lang = CommonUtil.getPref(getApplicationContext(), "lang");
        // A "lang" preference of "n" selects the _en text constants, and any other value,
        // including an empty one, selects the _ko ones.
        if("n".equals(lang)) {
            pinTitle.setText(Const.pin_SettingTitle_en);
        } else {
            pinTitle.setText(Const.Pin_SettingTitle_ko);
        }

        // button set
        pinGrid = (GridView) findViewById(R.id.grid_pass);
        // The adapter is used only for its views: each button carries its grid position as a tag,
        // which onclick_num reads back.
        NumberPadAdapter adapter = new NumberPadAdapter(numberDrawables);
        pinGrid.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setLayoutForOrientation(newConfig.orientation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        int nowOrientation = this.getResources().getConfiguration().orientation;
        setLayoutForOrientation(nowOrientation);
    }

    /**
     * Called from onCreate and from every configuration change. It chooses the portrait or
     * landscape layout and then rebuilds the views. Any other orientation value keeps the current
     * layout but still re-runs init.
     */
    private void setLayoutForOrientation(int orientation) {
        if(orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.passwordsettingactivity);
        } else if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.passwordsettingactivity_l);
        }
        init();
    }

    /**
     * Redraws all four boxes from pinInput, one character per box, and handles the stage change
     * once the fourth digit arrives. For example, a buffer of "37" leaves boxes 0 and 1 showing 3
     * and 7 and boxes 2 and 3 empty.
     */
    private void processPinInput() {
        int i;
        for(i = 0; i < lockFields.length; i++) {
            lockFields[i].setText("");
        }

        for(i = 0; i < pinInput.length(); i++) {
            String tempText = pinInput.toString();
            lockFields[i].setText(""+tempText.charAt(i));
        }

        if(pinInput.length() == 4) {
            if(firstPinSaved == false) { // first input
                // If encryption returns null, nothing is stored, the stage stays the same and the
                // four digits remain in the buffer. Backspace is then the only way to retry,
                // because onclick_num refuses a fifth digit.
                String encryptedStr = KisaSeedCBC.encrypt(pinInput.toString().trim());
                if(encryptedStr != null){
                    CommonUtil.setPref(this, "pin1", encryptedStr);
                    pinInput.replace(0, pinInput.length(), "");
                    if("n".equals(lang)) {
                        pinTitle.setText(Const.Pin_Setting_Re_en);
                    } else {
                        pinTitle.setText(Const.Pin_Setting_Re_ko);
                    }
                    for(i = 0; i < lockFields.length; i++) {
                        lockFields[i].setText("");
                    }
                    firstPinSaved = true;
                } else {
                    DialogUtils.notify(PasswordSettingActivity.this,
                            "Pin Encrypt 에러가 발생하였습니다. 다시 시도해주세요",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) { }
                            });
                }
            } else { // last input
                // The confirm step compares plain text by decrypting the stored first PIN rather
                // than encrypting the new entry.
                String encrypPin1 = CommonUtil.getPref(this, "pin1");
                String decryPin1 = KisaSeedCBC.decrypt(encrypPin1);
                if(decryPin1 == null){
                    DialogUtils.notify(PasswordSettingActivity.this,
                            "Pin Decrypt 에러가 발생하였습니다. 다시 시도해주세요",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) { }
                            });
                    return;
                }
                if(decryPin1.equals(pinInput.toString().trim())){
                    // On a match, "pin2" is given the same ciphertext already stored as "pin1".
                    CommonUtil.setPref(this, "pin2", encrypPin1);
                    finish();
                } else {
                    if("n".equals(lang)) {
                        pinTitle.setText(Const.Pin_Error_MSG_en);
                    } else {
                        pinTitle.setText(Const.Pin_Error_MSG_ko);
                    }
                    pinInput.replace(0, pinInput.length(), "");
                    for(i = 0; i < lockFields.length; i++) {
                        lockFields[i].setText("");
                    }
                    // Going back to the first stage means the next four digits overwrite "pin1".
                    firstPinSaved = false;
                }
            }
        }
    }

    class NumberPadAdapter extends BaseAdapter
    {
        int[] icons;
        public NumberPadAdapter(int[] icons) {
            super();
            this.icons = icons;
        }

        @Override
        public int getCount() {
            return icons.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused, and the background, listener and tag are always reset so
            // that a recycled button never keeps another position's key.
            if(convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.button_grid, null);
            }
            Button btn = (Button) convertView.findViewById(R.id.btn);
            btn.setBackgroundResource(icons[position]);
            btn.setOnClickListener(onclick_num);
            btn.setTag(position);
            return convertView;
        }
    }

    public View.OnClickListener onclick_num = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Maps a tapped position to a digit. Positions 0–8 become 1–9, so position 4 gives 5.
            // Position 10 increments to 11, which wraps to 0. Position 9 matches no branch and
            // does nothing.
            int index = Integer.parseInt(view.getTag()+"");
            if(index < 9 || index == 10) {
                if(pinInput.length() > 3) return;
                if(++index == 11) index = 0; // the [0] key
                pinInput.append(index);
                processPinInput();
            } else if(index == 11) { // [back]
                // Backspace on an empty buffer is ignored, so deleteCharAt never receives index
                // -1.
                if (pinInput.length() == 0) return;
                pinInput.deleteCharAt(pinInput.length() - 1);
                processPinInput();
            }
        }
    };
}
