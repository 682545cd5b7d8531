/*
 * Shows a guide screen that explains the three power-saving push modes, in Korean or English
 * depending on the "lang" preference, and appends the stored day/night window. onCreate reads the
 * preferences, builds one message string, puts the whole text into msg_tv and sizes the root view
 * to the display. onConfigurationChanged re-runs the same sizing. The message is also split into
 * title/content items of the kind GuideAdapter renders.
 */
package kr.ac.vallavo.portal;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.ac.vallavo.portal.common.BaseActivity;
import kr.ac.vallavo.portal.common.CommonUtil;
import kr.ac.vallavo.portal.common.yutil.Yfunction;

public class GuideAct extends BaseActivity {

    public static Detail_Msg instace = null;

    /**
     * Any view wired to this handler closes the screen.
     */
    public void onBtnClicked(View v){
        finish();
    }

    /**
     * One guide paragraph split at its first colon: title keeps text up to and including the
     * colon, content holds the rest. title stays null when there is no usable colon.
     */
    class GuideItem
    {
        String title;
        String content;
    }

    /**
     * Width is index 0 of Yfunction.getDisplayMetrics and height is index 1 minus
     * Yfunction.getIndi. requestLayout is needed because editing the existing LayoutParams fields
     * in place does not start a layout pass on its own.
     */
    private void updateLayoutSize(){
        View app_content = findViewById(R.id.rl);
        int[] dMetrics = Yfunction.getDisplayMetrics(GuideAct.this);
        app_content.getLayoutParams().width = dMetrics[0];
        app_content.getLayoutParams().height = dMetrics[1]-Yfunction.getIndi(GuideAct.this);
        app_content.requestLayout();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Display dimensions change with rotation, so the root view is resized again with the new
        // metrics.
        updateLayoutSize();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The screen stays awake while the guide is shown, and the window behind it is blurred.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

        setContentView(R.layout.guide);

        // An empty preference falls back to the default window. For example, with nothing stored,
        // the suffix built below becomes " (09:00 ~ 21:00)". onTime is then reused to hold that
        // whole suffix.
        String onTime = CommonUtil.getPref(getApplicationContext(), "onTime");
        String offTime = CommonUtil.getPref(getApplicationContext(), "offTime");

        if("".equals(onTime)){
            onTime = "09:00";
        }
        if("".equals(offTime)){
            offTime = "21:00";
        }

        onTime = " (" + onTime + " ~ " + offTime + ")";
        String title = "안내";
        // Only the value "n" selects English; any other value, including empty, keeps the Korean
        // text.
        String lang = CommonUtil.getPref(this, "lang");

        String msg = "절전모드  : 앱을 사용하고 있지 않을 때의 절전모드를 설정합니다.\n\n" +
                     "1. 일반 : 수신 메시지를 즉시 받기 위해 캠퍼스 포탈 PUSH 서버와 항상 연결되어 있습니다.\n\n" +
                     "2. 야간 : 주간에는 캠퍼스 포탈 PUSH 서버와 연결하여 실시간 메시지를 수신하고, 야간에는 구글 PUSH 서버를 통해 메시지를 수신합니다.\n\n" +
                     "3. 절전 : 캠퍼스 포탈 PUSH 서버와 연결 없이 구글 PUSH 서버를 통해 메시지를 수신합니다.\n\n" +
                     "* 주/야간 기준 시간은 시스템에 의해 자동 조절됩니다.";
        // The suffix joins the last paragraph, so the time window ends up on the footnote line
        // rather than as a paragraph of its own.
        msg += onTime;

        if("n".equals(lang))
        {
            title = "INFO";

            msg = "Sleep Mode Setting : It sets up sleep mode while APP is not used.\n\n" +
                  "1. General : It is always connected with the Campus portal PUSH server in order to immediately receive incoming messages.\n\n" +
                  "2. Night : During the daytime, it is connected to the Campus portal PUSH server to receive messages in real time while it receives messages through the Google PUSH server during the night time.\n\n" +
                  "3. Saving(Power-saving) : Without connection to the Campus portal PUSH server, it receives messages through the Google PUSH server.\n\n" +
                  "* DAY/NIGHT Setting time is automatically adjusted by the system.";

            msg += onTime;

        }

        List<GuideItem> eL = new ArrayList<>();

        // Splitting on blank lines yields five paragraphs in both languages: the heading, the
        // three modes and the footnote.
        String[] items = msg.split("\n\n");

        for(String item : items)
        {
            GuideItem eI = new GuideItem();
            int ix = item.indexOf(":");
            // A colon at index 0 counts as no colon. For example, "1. General : It is always..."
            // gives title "1. General :" and content " It is always...".
            if(ix>0)
            {
                eI.title = item.substring(0, ix+1);
                eI.content = item.substring(ix+1);
            }
            else
            {
                eI.content = item;
            }

            eL.add(eI);
        }

        TextView msg_tv = (TextView)findViewById(R.id.msg_tv);
        // The TextView receives the complete unsplit message, blank lines included.
        msg_tv.setText(msg);

        // Sizing must come after setContentView, because the rl view exists only once the layout
        // is inflated.
        updateLayoutSize();

        TextView title_tv = (TextView)findViewById(R.id.title_tv);
        title_tv.setText(title);

    }

    /**
     * Renders GuideItem rows from guide_row. The last position shows only its content in title2_tv
     * and hides type1_ll. Every other position fills title_tv and content_tv inside type1_ll.
     */
    class GuideAdapter extends ArrayAdapter<GuideItem>
    {
        public GuideAdapter(Context context, int layoutResourceId, List<GuideItem> data)
        {
            super(context, layoutResourceId, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = convertView;

            // Rows are recycled, so both branches below set visibility explicitly. A reused view
            // may have last been shown in the other state.
            if (view == null)
            {
                LayoutInflater mInflater = getLayoutInflater();
                // Inflating with a null parent means the row root's own layout parameters are not
                // applied.
                view = mInflater.inflate(R.layout.guide_row, null);
            }

            TextView title = (TextView) view.findViewById(R.id.title_tv);
            TextView content = (TextView) view.findViewById(R.id.content_tv);
            TextView title2 = (TextView) view.findViewById(R.id.title2_tv);
            LinearLayout type1_ll = (LinearLayout) view.findViewById(R.id.type1_ll);

            GuideItem rowItem = getItem(position);

            if(position == getCount()-1)
            {
                title2.setVisibility(View.VISIBLE);
                title2.setText(rowItem.content);

                type1_ll.setVisibility(View.GONE);
            }
            else
            {
                title.setText(rowItem.title);
                content.setText(rowItem.content);

                title2.setVisibility(View.GONE);

                type1_ll.setVisibility(View.VISIBLE);
            }

            return view;
        }
    }
}
