/*
 * Builds a two-tab screen inside a RelativeLayout: a message box listing notification groups
 * stored in the local database, with a second level per group, and a settings panel whose switches
 * are kept in preferences or on the push server. Database work goes through DBManager with request
 * ids built from dbIdBase; results come back through dbSyncListener, are re-posted to
 * dbSyncHandler, and are either applied by handleDbResult or turned into a re-query by
 * refreshDbHandler. Server work uses NetworkManager with the shared networkListener, or
 * Yfunction.erbcall on worker threads that report back through Handlers. Nothing is wired until
 * setActivity runs, because init and most other methods read preferences and show dialogs through
 * the host activity. The "lang" preference picks the texts: "n" means English and an empty value
 * means Korean.
 */
package kr.ac.vallavo.portal;

import android.Manifest;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.H2OSystech.SmartBrokerAPIs.Flag;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import kr.ac.vallavo.portal.common.CommonUtil;
import kr.ac.vallavo.portal.common.Const;
import kr.ac.vallavo.portal.common.Construct_GetPakage;
import kr.ac.vallavo.portal.common.DialogUtils;
import kr.ac.vallavo.portal.common.SessionCookie;
import kr.ac.vallavo.portal.common.yutil.BaseFragmentListViewAdapter;
import kr.ac.vallavo.portal.common.yutil.DBManager;
import kr.ac.vallavo.portal.common.yutil.NetworkEventListener;
import kr.ac.vallavo.portal.common.yutil.NetworkManager;
import kr.ac.vallavo.portal.common.yutil.Yfunction;
import kr.ac.vallavo.portal.common.yutil.protocol.obean.getNotiAll.ResponseGetNoticeAllOBean;
import kr.ac.vallavo.portal.common.yutil.protocol.obean.noticeConfig.ResponseNoticeConfigOBean;
import kr.ac.vallavo.portal.common.yutil.protocol.obean.noticeList.NoticeListOBean;
import kr.ac.vallavo.portal.common.yutil.protocol.obean.noticeList.NoticeOBean;
import kr.ac.vallavo.portal.common.yutil.protocol.obean.noticeList.ResponseNoticeOBean;
import kr.ac.vallavo.portal.service.PersistentService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that one onClick switch handles every tab, toggle, back
 * button and save button that registers this object. Sub-screens inflated later, such as the push
 * receive list, register their buttons with this same dispatcher.
 */
public class Main_Tab extends RelativeLayout implements View.OnClickListener {
    /**
     * Host activity, null until setActivity. Preferences, dialogs, inflaters and startActivity
     * calls all go through it, so no method that builds or updates views may run before it is set.
     */
    NewMain activity;
    public View rootView;
    public View msg_subView;
    public View setting_subView;
    private View bakTabsHolder;
    /**
     * Static, so it holds the image view from whichever instance ran init last. It is assigned
     * there and is public for access from outside this class.
     */
    public static ImageView msg_im_bg;
    /**
     * Looked up in MessageView rather than in init. applyLanguage writes to it, so MessageView
     * must run before applyLanguage, which initViews guarantees by calling them in that order.
     */
    TextView msgBoxChoiceTitle;

    private ArrayList<HashMap> messageFilter = new ArrayList<HashMap>();
    private EditText[] editFields = new EditText[8];
    private StringBuffer sbHolder = new StringBuffer();
    private StringBuffer sbLog = new StringBuffer();
    private int pendingCount = 0;
    private Flag flagHolder = new Flag();
    private boolean refreshing = false;

    /**
     * 0 while the group list is showing and 1 while a group's message list, opened by
     * initSubmessage, is on top. refreshMessageData, refreshHandler, buildSenderLine and
     * handleDbResult all check it to decide whether the sub-list still needs re-querying,
     * retitling or closing.
     */
    public int TAB_MENU_MSG_DEPTH = 0;
    /**
     * 0 for the message tab and 1 for settings. The back_tab handler passes it to ChangeTabView to
     * re-select whichever tab was current when a settings sub-screen closes.
     */
    public int TAB_MENU = 0;
    /**
     * Random value from 0 to 99, chosen in onViewAttached and only written to the log by getIdd.
     * It lets log lines from different instances be told apart.
     */
    int idd = 0;
    private int index;
    private ViewGroup msgAddViewArea;
    private ViewGroup settingAddViewArea;
    private LinearLayout settingTab;
    private LinearLayout messageTab;
    private ViewGroup messageView;
    private ViewGroup settingView;

    /**
     * Passed as the path to saveReceiveConfig from the save-on-back popup. That routes the save
     * through requestNotiListConfig2, whose response only dismisses loading and shows the saved
     * popup instead of reloading the list.
     */
    private final String dialogKey = "dialog";

    Context context;

    /**
     * Inflates the main_tab layout at once, but view lookups, listeners and data loading wait for
     * setActivity.
     */
    public Main_Tab(Context context) {
        super(context);
        this.context = context;
        inflateRoot();
    }

    /**
     * Constructor used when the view is declared in an XML layout; it does the same work as the
     * one-argument form.
     */
    public Main_Tab(Context context, AttributeSet set) {
        super(context, set);
        this.context = context;
        inflateRoot();
    }

    /**
     * Removes every existing child and adds a freshly inflated main_tab layout as the only child.
     * The layout is built by inflateView from this view's context.
     */
    private void inflateRoot() {
        LayoutInflater inflate = (LayoutInflater) PotalApp.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflateView(R.layout.main_tab);
        removeAllViews();
        addView(rootView);
    }
    /**
     * Always returns 1, whatever value setIndex has stored.
     */
    public int getIndex(){
        return 1;
    }

    public void setIndex(int i) {
        this.index = i;
    }

    /**
     * Must be called once after construction. Storing the activity first and then calling
     * onViewAttached is what builds every screen, because init needs the activity to read
     * preferences.
     */
    public void setActivity(NewMain activity) {
        this.activity = activity;
        onViewAttached();
    }

    /**
     * Returns without doing anything if the root layout is missing. Otherwise it picks a random
     * idd for logging and builds both tabs.
     */
    private void onViewAttached(){
        if(rootView == null){
            return;
        }

        Yfunction.Log( "Main_Tab 생명 onCreateView " );
        idd = new Random().nextInt( 100 );

        // 초기 화면생성
        initViews();

    }
    /**
     * Only writes a log line; no view or field is changed.
     */
    public void asdf(View v){
        Yfunction.Log("dummy");
    }
    /**
     * Order matters here. The DB listener is registered before MessageView issues its first query,
     * so the result has somewhere to go. MessageView runs before SettingView, so the settings view
     * ends up visible. applyLanguage runs last because it writes to msgBoxChoiceTitle, which
     * MessageView looks up.
     */
    private void initViews() {
        DBManager.getInstance().setListener(dbSyncListener);
        init();
        MessageView();
        SettingView();
        applyLanguage();
    }
    /**
     * Inflates with no parent, so the layout root's own layout params are dropped. Callers add the
     * returned view to a container themselves.
     */
    private View inflateView( int id ) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View v =  inflater.inflate( id, null );
        return v;
    }

    /**
     * Looks up every view in the root layout and registers this object as their click listener. It
     * sets the empty-message text from the language, installs the reset and logout handlers,
     * restores the sleep-mode buttons, and paints the push-receive switch from notiRegFlag. That
     * flag is empty at first, so the switch shows on until the GET_NOTI_ALL answer repaints it.
     */
    public void init() {

        // In this file "n" selects English. The branches here treat every other value as Korean,
        // while applyLanguage treats only an empty value as Korean.
        language = CommonUtil.getPref(activity, "lang");
        msgAddViewArea = (ViewGroup) rootView.findViewById(R.id.msg_addviewArea_rl);
        settingAddViewArea = (ViewGroup)rootView.findViewById(R.id.setting_addviewArea_rl);

        messageTab = (LinearLayout)rootView.findViewById(R.id.message_tab);
        settingTab = (LinearLayout)rootView.findViewById(R.id.setting_tab);
        messageTab.setOnClickListener(this);
        settingTab.setOnClickListener(this);
        messageView = (ViewGroup)rootView.findViewById(R.id.message_view);
        settingView = (ViewGroup)rootView.findViewById(R.id.setting_view);

        msg_im_bg = (ImageView)rootView.findViewById(R.id.message_im_bg);
        settingImBg = (ImageView)rootView.findViewById(R.id.setting_im_bg);

        msgTitle = (TextView)rootView.findViewById(R.id.tv_msg_title);
        settingTitle = (TextView)rootView.findViewById(R.id.tv_set_title);
        settingUserId = (TextView) rootView.findViewById(R.id.setting_userid);
        settingHeader = (TextView)rootView.findViewById(R.id.setting_title);

        userIdLabel = (TextView) rootView.findViewById(R.id.tv_userid);
        userSettingTitle = (TextView) rootView.findViewById(R.id.useset_title);
        logoutText = (TextView) rootView.findViewById(R.id.tv_logout);
        msgSettingTitle = (TextView) rootView.findViewById(R.id.msgset_title);
        pushSoundLabel = (TextView) rootView.findViewById(R.id.tv_notisound);
        notiPopLabel = (TextView) rootView.findViewById(R.id.tv_noti_pop);
        blackListLabel = (TextView) rootView.findViewById(R.id.tv_black_list);
        receiveListLabel = (TextView) rootView.findViewById(R.id.receiveconfig_tv);
        pushReceiveLabel = (TextView)rootView.findViewById(R.id.block_tv);
        msgDeleteLabel = (TextView) rootView.findViewById(R.id.tv_sendmsg_del);
        appInitLabel = (TextView) rootView.findViewById(R.id.tv_datasetup);
        envSettingTitle = (TextView) rootView.findViewById(R.id.env_setting_title);
        sleep1Button = (Button)rootView.findViewById(R.id.sleep1_btn);
        sleep2Button = (Button)rootView.findViewById(R.id.sleep2_btn);
        sleep3Button = (Button)rootView.findViewById(R.id.sleep3_btn);
        languageLabel = (TextView) rootView.findViewById(R.id.tv_lang);
        lockLabel = (TextView) rootView.findViewById(R.id.tv_lock);
        lockPinLabel = (TextView) rootView.findViewById(R.id.tv_locksetup);
        sleepLabel = (TextView)rootView.findViewById(R.id.sleep_tv);
        appInfoTitle = (TextView) rootView.findViewById(R.id.appset_title);
        manualLabel = (TextView) rootView.findViewById(R.id.tv_help);
        versionText = (TextView) rootView.findViewById(R.id.setting_ver);

        black_list = (FrameLayout) rootView.findViewById(R.id.black_list);
        testBar = (FrameLayout)rootView.findViewById(R.id.test_bar);
        notiSwitch = (ViewGroup) rootView.findViewById(R.id.set_noti_bt);
        blockSwitch = (ViewGroup)rootView.findViewById(R.id.block_fl);

        // Registered here, but updateReceiveSwitch, called at the end of init, removes this
        // listener again when push receiving is off.
        receiveconfig_fl = (FrameLayout) rootView.findViewById(R.id.receiveconfig_fl); //PUSH 수신 목록 FrameLayout
        receiveconfig_fl.setOnClickListener(this);
        receiveListLabel = (TextView) rootView.findViewById(R.id.receiveconfig_tv);

        notiPopSwitch = (ViewGroup) rootView.findViewById(R.id.set_notipop_bt);
        langSwitch = (ViewGroup) rootView.findViewById(R.id.set_lang_bt);
        pinSwitch = (ViewGroup) rootView.findViewById(R.id.set_pin_bt);
        bakTabsHolder = rootView.findViewById(R.id.bak_tabs);

        blockOnText = (TextView)rootView.findViewById(R.id.blockon_tv);
        blockOffText = (TextView)rootView.findViewById(R.id.blockoff_tv);
        notiOnText = (TextView)rootView.findViewById(R.id.set_noti_ton);
        notiOffText = (TextView)rootView.findViewById(R.id.set_noti_toff);
        notiPopOnText = (TextView)rootView.findViewById(R.id.set_notipop_ton);
        notiPopOffText = (TextView)rootView.findViewById(R.id.set_notipop_toff);
        pinOnText = (TextView)rootView.findViewById(R.id.set_pin_ton);
        pinOffText = (TextView)rootView.findViewById(R.id.set_pin_toff);
        langOnText = (TextView)rootView.findViewById(R.id.set_lang_ton);
        langOffText = (TextView)rootView.findViewById(R.id.set_lang_toff);

        pinSettingLayout = (FrameLayout)rootView.findViewById(R.id.pin_setting);
        bt_message_del = (LinearLayout)rootView.findViewById(R.id.bt_message_del);
        userSettings = (FrameLayout) rootView.findViewById(R.id.user_settings);
        sleepGuideButton  = (Button)rootView.findViewById(R.id.sleepguide_btn);
        sleep1Button = (Button)rootView.findViewById(R.id.sleep1_btn);
        sleep2Button = (Button)rootView.findViewById(R.id.sleep2_btn);
        sleep3Button = (Button)rootView.findViewById(R.id.sleep3_btn);

        balloonArea = rootView.findViewById(R.id.balloonArea_ll);
        emptyMsgText = (TextView)rootView.findViewById(R.id.emptymsg_tv);
        emptyMsgArea = rootView.findViewById(R.id.emptymsgArea_ll);

        bt_logout = (LinearLayout)rootView.findViewById(R.id.bt_logout); //로그아웃버튼
        bt_date_reset = (LinearLayout)rootView.findViewById(R.id.bt_date_reset); //로그아웃 및 데이터 초기화 버튼

        balloonText = (TextView)rootView.findViewById(R.id.balloonText_tv);

        // The back arrow on the tab bar, handled in onClick by closing the activity.
        bakTabsHolder.setOnClickListener(this);
        // Stays hidden until a group-list query comes back empty; handleDbResult then shows it.
        emptyMsgArea.setVisibility(View.GONE);

        balloonArea.setOnClickListener(this);
        sleep1Button.setOnClickListener(this);
        sleep2Button.setOnClickListener(this);
        sleep3Button.setOnClickListener(this);

        pinSwitch.setOnClickListener(this);
        langSwitch.setOnClickListener(this);
        notiPopSwitch.setOnClickListener(this);
        notiSwitch.setOnClickListener(this);
        blockSwitch.setOnClickListener(this);

        pinSettingLayout.setOnClickListener(this);
        bt_message_del.setOnClickListener(this);

        userSettings.setOnClickListener(this);
        sleepGuideButton.setOnClickListener(this);

        // Set again by applyLanguage after MessageView has run; this early value covers the moment
        // before that.
        if("n".equals(language)){
            emptyMsgText.setText("No Message.");
        } else {
            emptyMsgText.setText("수신된 메시지가 없습니다.");
        }

        // Full reset after confirmation. It logs out of the push service if it is running, deletes
        // both stored message tables, and clears the credentials, login flag, sound, popup,
        // language and lock settings including both stored PIN values. It then zeroes the badge
        // and restarts at the login screen. Any exception is caught and dropped, and the user
        // stays on this screen.
        bt_date_reset.setOnClickListener(new View.OnClickListener() { //데이터 초기화버튼 (하단 메뉴)
            @Override
            public void onClick(View v) {

                DialogUtils.yesno(activity, "s", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            //디바이스에서 사용자의 데이터 초기화
                            if (PersistentService.Service_TCP != null) PersistentService.Service_TCP.logout();

                            // Both deletes use id dbIdBase+18. dbSyncHandler has no branch for
                            // that id and neither type contains "insert", so no list refresh
                            // follows; the activity is finished right after anyway.
                            DBManager.getInstance().call(dbIdBase+18, "DeleteAll_m", null);
                            DBManager.getInstance().call(dbIdBase+18, "DeleteAll_sub", null);

                            CommonUtil.setPref(activity, "id", "");  //id 데이터삭제
                            CommonUtil.setPref(activity, "pw", "");  //pw 데이터삭제

                            CommonUtil.setPref(activity, "login", "");  //로그인 데이터 삭제
                            CommonUtil.setPref(activity, "noti", "");
                            CommonUtil.setPref(activity, "notipop", "");
                            CommonUtil.setPref(activity, "lang", "");  //언어설정
                            CommonUtil.setPref(activity, "pin", "");  //핀여부
                            CommonUtil.setPref(activity, "pin1", "");
                            CommonUtil.setPref(activity, "pin2", "");

                            Yfunction.refreshBadge("0");  //BadgeCount 초기화

                            Intent it=new Intent(activity,UnifiedLoginActivity.class);
                            activity.startActivity(it);
                            activity.finish();
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                }, null);
            }
        });

        // Lighter than the reset button. Stored messages and the sound, popup, language and lock
        // settings are kept. It stops the push service, clears web cookies and the saved session
        // cookie, clears the first-run and init flags and the credentials, then returns to the
        // login screen with the badge zeroed.
        bt_logout.setOnClickListener(new View.OnClickListener() { //로그아웃버튼 (하단 메뉴)
            @Override
            public void onClick(View v) {

                PersistentService service = PersistentService.Service_TCP;
                if(service != null) {
                    service.logout();
                }

                // removeAllCookies works asynchronously and reports through this callback; the
                // callback is empty, so nothing waits for the removal to finish.
                CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
                    @Override
                    public void onReceiveValue(Boolean value) {

                    }
                });
                SessionCookie.getSessionCookie(getContext()).deletePreferece(getContext());
                CommonUtil.setPref(activity, "first", "");
                CommonUtil.setPref(activity, "rtn_init", "");
                CommonUtil.setPref(activity, "user_init", "");
                CommonUtil.setPref(activity, "pre_notre", "");
                CommonUtil.setPref(activity, "login", "");
                CommonUtil.setPref(activity, "id", "");
                CommonUtil.setPref(activity, "pw", "");

                Intent it=new Intent(activity,UnifiedLoginActivity.class);
                activity.startActivity(it);
                Yfunction.refreshBadge("0");
                activity.finish();

            }
        });
        // Restores the highlighted sleep-mode button from preferences. applySleepMode also
        // re-saves the mode and asks the application to reload it, so this runs on every init.
        restoreSleepMode();
        updateReceiveSwitch();
    }


    /**
     * Re-reads "lang" and rewrites every label, the on/off captions, the caption paddings, the
     * sleep-mode texts and the language switch. An empty value gives Korean and any other value
     * gives English. At the end it posts to refreshHandler so that visible list rows re-render in
     * the new language.
     */
    private void applyLanguage() {
        language = CommonUtil.getPref(activity, "lang");
        if( "".equals(language) ) {
            msgTitle.setText("소식");
            settingTitle.setText("설정");
            settingHeader.setText("설정");
            userIdLabel.setText("사용 아이디");
            userSettingTitle.setText("사용자 설정");
            logoutText.setText("로그아웃");
            msgSettingTitle.setText("소식함 설정");
            pushSoundLabel.setText("알림음");
            pushReceiveLabel.setText("PUSH 수신");
            receiveListLabel.setText("PUSH 수신 목록");
            notiPopLabel.setText("알림 팝업창");
            blackListLabel.setText("수신거부 목록");
            msgDeleteLabel.setText("수신 메시지 삭제");
            appInitLabel.setText("앱 초기화");
            envSettingTitle.setText("환경 설정");
            languageLabel.setText("언어 설정");
            lockLabel.setText("잠금 기능 활성화");
            lockPinLabel.setText("잠금 암호 설정");
            appInfoTitle.setText("어플리케이션 정보");
            manualLabel.setText("사용 안내");

            //간단문구
            blockOnText.setText("수신");
            blockOffText.setText("차단");
            notiOnText.setText(Const.ON_KR);
            notiOffText.setText(Const.OFF_KR);
            notiPopOnText.setText(Const.ON_KR);
            notiPopOffText.setText(Const.OFF_KR);
            pinOnText.setText(Const.ON_KR);
            pinOffText.setText(Const.OFF_KR);


            // Korean captions get only a bottom padding of 2dp, converted to pixels; the off
            // captions below also get 2dp on the right.
            int px_pr = Yfunction.getDp(activity, 2.0f);
            notiOnText.setPadding(0, 0, 0, px_pr);
            notiPopOnText.setPadding(0, 0, 0, px_pr);
            blockOnText.setPadding(0, 0, 0, px_pr);
            blockOffText.setPadding(0, 0, 0, px_pr);
            pinOnText.setPadding(0, 0, 0, px_pr);


            int px_pr2 = Yfunction.getDp(activity, 2.0f);
            notiOffText.setPadding(0, 0, px_pr2, px_pr);
            notiPopOffText.setPadding(0, 0, px_pr2, px_pr);
            pinOffText.setPadding(0, 0, px_pr2, px_pr);

            sleep1Button.setPadding(0, 0, 0, px_pr);
            sleep2Button.setPadding(0, 0, 0, px_pr);
            sleep3Button.setPadding(0, 0, 0, px_pr);


            sleepLabel.setText("절전모드");
            sleep1Button.setText("일반");
            sleep2Button.setText("야간");
            sleep3Button.setText("절전");
            balloonText.setText("\uc571\uc744 \uc0ac\uc6a9\ud558\uace0 \uc788\uc9c0 \uc54a\uc744 \ub54c \ub2e4\uc74c\uacfc \uac19\uc740 \ubaa8\ub4dc\ub97c \uc9c0\uc6d0\ud569\ub2c8\ub2e4.\n\uc77c\ubc18 : \uc218\uc2e0 \uba54\uc2dc\uc9c0\ub97c \uc989\uc2dc \ubc1b\uae30 \uc704\ud574 PUSH\uc11c\ubc84\uc640 \ud56d\uc0c1 \uc5f0\uacb0\ub418\uc5b4 \uc788\uc2b5\ub2c8\ub2e4.\n\uc57c\uac04 : \uc8fc\uac04\uc5d0\ub294 PUSH\uc11c\ubc84\uc640 \ud56d\uc0c1 \uc5f0\uacb0\ub418\uba70, \uc57c\uac04\uc5d0\ub294 \uc5f0\uacb0\uc744 \ub04a\uace0 GCM\uc744 \ud1b5\ud574 \uc218\uc2e0\ud569\ub2c8\ub2e4.\n\uc808\uc804 : PUSH\uc11c\ubc84\uc640 \uc5f0\uacb0\uc744 \ub04a\uace0 GCM\uc744 \ud1b5\ud574 \uba54\uc2dc\uc9c0\ub97c \uc218\uc2e0\ud569\ub2c8\ub2e4.");

            // A left-hand switch background means Korean is selected, and langKo mirrors it. The
            // language click handler in onClick paints the same states.
            langSwitch.setBackgroundResource(R.drawable.bt_sw_l);
            langKo = true;
            langOnText.setTextColor(Color.parseColor("#ffffff"));
            langOffText.setTextColor(Color.parseColor("#c1c1c1"));

            msgTitle.setText("소식");
            settingTitle.setText("설정");


            // This view is looked up in MessageView, so this line depends on MessageView having
            // run first.
            msgBoxChoiceTitle.setText("소식함 선택");
            // Message body text chosen per language from Const; the English branch sets the
            // English counterpart.
            missMsgBody = Const.miss_MSG_KO;
            emptyMsgText.setText("수신된 메시지가 없습니다.");

        } else {
            msgTitle.setText("Message");
            settingTitle.setText("Setting");
            settingHeader.setText("Settings");
            userIdLabel.setText("User ID");
            userSettingTitle.setText("User Setting");
            logoutText.setText("Logout");
            msgSettingTitle.setText("Message Box Setting");
            pushSoundLabel.setText("Push Sound");
            notiPopLabel.setText("Push Pop-up");
            blackListLabel.setText("Receipt Rejection List");
            msgDeleteLabel.setText("Received Message Deletion");
            appInitLabel.setText("APP Initialization");
            envSettingTitle.setText("Environment Setting");
            languageLabel.setText("Language");
            lockLabel.setText("Activate Lock");
            lockPinLabel.setText("Lock Pin Setting");
            sleepLabel.setText("Sleep");
            appInfoTitle.setText("App Info");
            manualLabel.setText("Manuals");

            //간단안내
            sleepLabel.setText("Sleep Mode");
            sleep1Button.setText("General");
            sleep2Button.setText("Night");
            sleep3Button.setText("Saving");

            balloonText.setText("When you are not using the app, you can support the mode, such as the following.\nNormal : It is always connected with the PUSH server in order to receive immediately the received message.\nNight : Are always connected with the PUSH server during the day, cut the connection with the PUSH server at night, you will receive by using the GCM.\nAlways : Disconnect the connection with the PUSH server, you will receive a message with a GCM.");

            pushReceiveLabel.setText("Push Receive");
            receiveListLabel.setText("Push Receive List");
            blockOnText.setText(Const.ON_ENG);
            blockOffText.setText(Const.OFF_ENG);
            notiOnText.setText(Const.ON_ENG);
            notiOffText.setText(Const.OFF_ENG);
            notiPopOnText.setText(Const.ON_ENG);
            notiPopOffText.setText(Const.OFF_ENG);
            pinOnText.setText(Const.ON_ENG);
            pinOffText.setText(Const.OFF_ENG);

            // English captions use 4dp on the left of on-captions, 1.7dp on the right of
            // off-captions and 2dp at the bottom. The sleep buttons get all three.
            int px_pr = Yfunction.getDp(activity, 2.0f);
            int px_pr2 = Yfunction.getDp(activity, 4.0f);
            notiOnText.setPadding(px_pr2, 0, 0, px_pr);
            notiPopOnText.setPadding(px_pr2, 0, 0, px_pr);
            blockOnText.setPadding(px_pr2, 0, 0, px_pr);
            langOnText.setPadding(px_pr2, 0, 0, px_pr);
            pinOnText.setPadding(px_pr2, 0, 0, px_pr);

            int px_pr3 = Yfunction.getDp(activity, 1.7f);
            notiOffText.setPadding(0, 0, px_pr3, px_pr);
            notiPopOffText.setPadding(0, 0, px_pr3, px_pr);
            blockOffText.setPadding(0, 0, px_pr3, px_pr);
            pinOffText.setPadding(0, 0, px_pr3, px_pr);
            langOffText.setPadding(0, 0, px_pr3, px_pr);

            sleep1Button.setPadding(px_pr2, 0, px_pr3, px_pr);
            sleep2Button.setPadding(px_pr2, 0, px_pr3, px_pr);
            sleep3Button.setPadding(px_pr2, 0, px_pr3, px_pr);

            // A right-hand switch background means English is selected, matching what the language
            // click handler paints.
            langSwitch.setBackgroundResource(R.drawable.bt_sw_r);
            langKo = false;
            langOnText.setTextColor(Color.parseColor("#c1c1c1"));
            langOffText.setTextColor(Color.parseColor("#ffffff"));

            msgTitle.setText("Message");
            settingTitle.setText("Setting");


            msgBoxChoiceTitle.setText("Choice Message Box");


            missMsgBody = Const.miss_MSG_EN;
            emptyMsgText.setText("No Message.");
        }
        // Posting rather than calling directly lets a caller on any thread trigger the re-render
        // on this handler's thread.
        refreshHandler.sendEmptyMessage(0);


    }
    /**
     * Handler built on the looper of the thread that constructed this view, so any thread may post
     * to it. It re-renders both lists and, while a group is open, rebuilds the sub-list title from
     * the current group rows.
     */
    Handler refreshHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if( messageAdapter != null ) messageAdapter.notifyDataSetChanged();
            if( subMessageAdapter != null ) subMessageAdapter.notifyDataSetChanged();
            if( TAB_MENU_MSG_DEPTH == 1 ) {
                updateTopTitle(selectedNotiCd);
            }
            return false;
        }
    });
    /**
     * topTitle only exists after initSubmessage has inflated the sub-screen, hence the null check.
     */
    private void updateTopTitle(String notiCd) {
        String title = buildSenderLine(notiCd);
        if(topTitle != null) topTitle.setText(title);
    }

    /**
     * Created by the download button in SubMessageAdapter. File_Down and returnFile call isShowing
     * and dismiss on it, so it must exist before they run.
     */
    ProgressDialog fileDownDialog = null;
    ProgressDialog msgDownDialog;

    /**
     * Creates the dialog lazily once the activity is known and reuses the same instance for later
     * calls. Before setActivity nothing is created or shown.
     */
    public void showMsgDownDialog(final String msg) {
        if( msgDownDialog == null && activity != null ) {
            msgDownDialog = new ProgressDialog(activity);
        }
        if( msgDownDialog != null ) {
            msgDownDialog.setMessage(msg);
            msgDownDialog.show();
        }
    }
    public void closeMsgDownDialog(final String msg) {
        if( msgDownDialog == null && activity != null ) {
            msgDownDialog = new ProgressDialog(activity);
        }

        msgDownDialog.dismiss();
    }

    /**
     * Switch states painted by SettingView and flipped in onClick. For sound and popup, the
     * preference is empty when the switch is on and "n" when it is off. For the lock, "pin" is "y"
     * when on and empty when off.
     */
    private boolean notiOn;
    private boolean notiPopOn;
    private boolean langKo;
    private boolean pinOn;
    private TextView notiOnText;
    private TextView notiOffText;
    private TextView notiPopOnText;
    private TextView notiPopOffText;
    private TextView pinOnText;
    private TextView pinOffText;
    private TextView langOnText;
    private TextView langOffText;
    TextView topTitle;
    /**
     * Group rows from the last selectTestSelectAll result. Each HashMap carries keys such as
     * notiCd, newMsg, content, contentEng, sender_kr, sender_en and timestamp. The list is
     * replaced as a whole on every result.
     */
    ArrayList<HashMap> messageItems;
    /**
     * Message rows of the open group. initSubmessage resets it to null each time a group is
     * opened, and the selectGetMessageList result fills it.
     */
    ArrayList<HashMap> subMessageItems;
    private String notiSetting;
    private String notiPopSetting;
    /**
     * Cached language preference used by the adapters while they draw rows; applyLanguage, init,
     * SettingView and several click paths refresh it from preferences.
     */
    private String language;
    private String pinFlag;
    private ListView messageListView;
    private ImageView settingImBg;
    private TextView msgTitle;
    private TextView msgSettingTitle;
    private TextView settingHeader;
    private TextView userSettingTitle;
    private TextView settingTitle;
    private TextView userIdLabel;
    private TextView logoutText;
    private FrameLayout testBar;
    private TextView settingUserId;
    private TextView pushSoundLabel;
    private TextView notiPopLabel;
    private TextView pushReceiveLabel;
    private TextView blackListLabel;
    private TextView msgDeleteLabel;
    private TextView appInitLabel;
    private TextView appInfoTitle;
    private TextView envSettingTitle;
    private TextView languageLabel;
    private TextView lockLabel;
    private TextView lockPinLabel;
    private TextView versionText;
    private TextView manualLabel;
    private TextView blockOnText;
    private TextView blockOffText;
    private TextView subTitleText;
    private TextView statusText;
    private ViewGroup blockSwitch;
    private ViewGroup pinSwitch;
    private ViewGroup langSwitch;
    private ViewGroup notiPopSwitch;
    private ViewGroup notiSwitch;
    private FrameLayout pinSettingLayout;
    public LinearLayout bt_message_del; //소식 수신 된 메시지 삭제 버튼
    public LinearLayout bt_date_reset; //데이터 리셋 버튼
    private ViewGroup userSettings;// 사용자 설정 하단 뷰
    public LinearLayout bt_logout; //로그아웃버튼
    public FrameLayout black_list;
    public FrameLayout receiveconfig_fl; //PUSH 수신 목록 FrameLayout
    private TextView sleepLabel;
    private Button sleepGuideButton;
    private Button sleep1Button;
    private Button sleep2Button;
    private Button sleep3Button;
    private View balloonArea;
    private TextView balloonText;
    private TextView emptyMsgText;
    private View emptyMsgArea;
    LinearLayout sMessageLayout;

    TextView receiveListLabel;

    ListView receive1ListView;
    ListView receive2ListView;

    /**
     * Adapters for the two levels of the push receive list: categories first, then the notices
     * inside one category.
     */
    receive1List_lvAdapter noticeCategoryAdapter;
    receive2List_lvAdapter noticeItemAdapter;
    /**
     * Last parsed NOTILIST response. computeNoticeCounts rewrites countStr on its category
     * objects, and those are the same objects noticeCategoryAdapter shows.
     */
    ResponseNoticeOBean noticeResponse;
    List<NoticeListOBean> noticeCategories;

    /**
     * Language-specific message body chosen in applyLanguage.
     */
    String missMsgBody = "";
    String missMsgTitle = "";

    /**
     * Adapter for the group list. getItem returns null and ids are always 0, so the click
     * listeners index messageItems by position instead. That works only while this adapter and
     * messageItems hold the same list, which handleDbResult keeps true by assigning both together.
     */
    class MessageListAdapter extends BaseAdapter {
        ArrayList<HashMap> items;
        public MessageListAdapter(ArrayList<HashMap> items) {
            this.items = items;
        }
        public void setItems(ArrayList<HashMap> items) {
            this.items = items;
        }
        @Override
        public int getCount() {
            // No rows until the first group query returns.
            if( items == null ) return 0;
            return items.size();
        }
        @Override
        public Object getItem(int i) {
            return null;
        }
        @Override
        public long getItemId(int i) {
            return 0;
        }
        @Override
        public View getView(int position, View v, ViewGroup parent) {
            // Reuses a recycled row when the ListView offers one and inflates item_msg only
            // otherwise; every field is set again below, so stale values never show.
            View view = v;

            if (view == null) {
                LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = mInflater.inflate(R.layout.item_msg, null);
            }
            HashMap entry = items.get(position);
            final LinearLayout lin_list = (LinearLayout) view.findViewById(R.id.lin_list);
            final LinearLayout lin_bot = (LinearLayout) view.findViewById(R.id.lin_bot);
            final ImageView im_msg = (ImageView) view.findViewById(R.id.im_msg);
            final TextView tv_sender = (TextView) view.findViewById(R.id.tv_sender);
            final TextView tv_date = (TextView) view.findViewById(R.id.tv_date);
            final TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
            final TextView img_count = (TextView) view.findViewById(R.id.img_count);

            Yfunction.Log("newMsg : " + entry.get("newMsg"));
            // A newMsg of "0" shows the read icon and hides the badge. Any other value must parse
            // as an integer. Counts above 99 show as "99+", so 150 shows "99+" and 7 shows "7".
            if( "0".equals(entry.get("newMsg")) ) {
                im_msg.setBackgroundResource(R.drawable.list_icon_chked);
                img_count.setVisibility(View.GONE);
            } else {
                int newMsg = Integer.parseInt(""+entry.get("newMsg"));
                if( newMsg > 99 ) {
                    img_count.setText("99+");
                } else {
                    img_count.setText(""+newMsg);
                }
                im_msg.setBackgroundResource(R.drawable.list_icon_new);
                img_count.setVisibility(View.VISIBLE);
            }

            // English prefers contentEng and falls back to content. Because values are joined with
            // "", a missing key turns into the text "null", which is why that text is tested
            // below.
            String temp = "";
            if ("n".equals(language)) {
                temp = "" + entry.get("contentEng");
            } else {
                temp = "" + entry.get("content");
            }

            if( temp == null || "null".equals(temp) || "".equals(temp) ) {
                temp = "" + entry.get("content");
            }
            // If even content is missing, the whole bottom line of the row is hidden.
            if( "null".equals(temp) ) {
                lin_bot.setVisibility(View.GONE);
            } else {
                lin_bot.setVisibility(View.VISIBLE);
                String content;
                try {
                    // decodeUrlText already returns "" when decoding fails. The catch only applies
                    // to anything else thrown here, and then the text is cleared.
                    content = decodeUrlText(temp);
                } catch (Exception e ) {
                    e.printStackTrace();
                    content = null;
                }
                tv_content.setText(content);
                tv_content.setMaxLines(1);
            }

            // Sender names are stored URL-encoded. If decoding fails, sender stays null and the
            // row shows the text "null" after the category prefix.
            String sender = null;
            try {
                if ("n".equals(language)) {
                    sender = URLDecoder.decode("" + entry.get("sender_en"), "utf-8");
                } else {
                    sender = URLDecoder.decode("" + entry.get("sender_kr"), "utf-8");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The category becomes a prefix. A present name gives "Notices > Office" and a missing
            // one gives just "Office".
            String cateName = "";
            if ("n".equals(language)) {
                cateName = "" + entry.get("cateEngName");
            } else {
                cateName = "" + entry.get("cateKorName");
            }

            if( "".equals(cateName) || "null".equals(cateName) ) cateName = "";
            else cateName += " > ";

            tv_sender.setText(cateName + sender);

            // Stores the group's notiCd as the tag on lin_list. messageItemClickListener passes
            // the tag of the clicked row view to initSubmessage.
            lin_list.setTag("" + entry.get("notiCd"));

            // Expects at least twelve digits laid out as YYYYMMDDhhmm and shows them as YYYY.MM.DD
            // hh:mm. A shorter value throws from substring.
            String tempStr =  "" + entry.get("timestamp");
            if( ! "null".equals(tempStr) ) {
                tv_date.setText(tempStr.substring(0, 4)+"."+tempStr.substring(4, 6)+"."+tempStr.substring(6, 8)+" "+tempStr.substring(8, 10)+":"+tempStr.substring(10, 12));
            }

            return view;
        }
        public ArrayList<HashMap> getItems() {
            return items;
        }
    }

    /**
     * Opening a group first marks it read if it has unread messages. markNotiRead updates the
     * local DB and the push server in the background, and its DB result triggers a full refresh.
     * The sub-list opens at once without waiting for that.
     */
    private AdapterView.OnItemClickListener messageItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String notiCd = "" + messageItems.get(position).get("notiCd");
            int newMsg = 0;
            // A non-numeric newMsg leaves the count at 0, so the group is not marked read.
            try {
                newMsg = Integer.parseInt(""+messageItems.get(position).get("newMsg"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(newMsg > 0) {
                markNotiRead(notiCd);
            }
            initSubmessage(""+view.getTag(), position);
        }
    };

    /**
     * Long press asks for confirmation, then deletes the whole group for the current user through
     * DB id dbIdBase+7. A true result re-queries the lists, and a false one only hides the spinner
     * and re-renders.
     */
    private AdapterView.OnItemLongClickListener messageItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

            String language = CommonUtil.getPref(activity, "lang");

            String MSGEN = Const.Delete_MSGEN;
            String MSGKO = Const.Delete_MSGKO;

            String del_text = null;
            if("n".equals(language)){
                del_text = MSGEN;
            } else {
                del_text = MSGKO;
            }

            DialogUtils.yesno(activity, del_text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String notiCD = "" + messageItems.get(position).get("notiCd");
                    String userId = CommonUtil.getPrefID();

                    // Shows the spinner; dbSyncHandler hides it again when the delete result or
                    // the refresh that follows arrives.
                    progressHandler.sendEmptyMessage(0);
                    DBManager.getInstance().call(dbIdBase + 7, "DeleteNoti", new Object[]{userId, notiCD});
                }
            }, null);

            return false;
            }
    };

    Bitmap bitmap;

    /**
     * Sends every field of the chosen message to Detail_Msg as string extras, so a missing key
     * arrives as the text "null". It starts the screen for a result with
     * NewMain.ReqAct_Detail_Msg, so the activity, not this view, receives the result.
     */
    AdapterView.OnItemClickListener subMessageItemClickListener = new AdapterView.OnItemClickListener() {  //하위 소식함 리스트 클릭 시
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            final String notiCd = "" + subMessageItems.get(position).get("notiCd");
            final String seq = "" + subMessageItems.get(position).get("seq");
            String msgYn = "" + subMessageItems.get(position).get("msgYn");

            Intent intent = new Intent(activity, Detail_Msg.class);
            intent.putExtra("date", "" + subMessageItems.get(position).get("timestamp"));   //날짜 추출
            intent.putExtra("time", "" + subMessageItems.get(position).get("datetime"));//시간 데이터 추출
            intent.putExtra("msgYn", msgYn);
            intent.putExtra("content", "" + subMessageItems.get(position).get("content"));//소식함 내용 추출
            intent.putExtra("notiCd", notiCd); //선택한 노티코드
            intent.putExtra("url", "" + subMessageItems.get(position).get("url"));
            intent.putExtra("seq", seq); //시퀀스
            intent.putExtra("unicseq", "" + subMessageItems.get(position).get("unicseq"));
            intent.putExtra("linkEng", "" + subMessageItems.get(position).get("linkEng"));
            intent.putExtra("link", "" + subMessageItems.get(position).get("link"));
            intent.putExtra("senderOrgKor", "" + subMessageItems.get(position).get("senderOrgKor"));
            intent.putExtra("senderNameEng", "" + subMessageItems.get(position).get("senderNameEng"));
            intent.putExtra("senderId", "" + subMessageItems.get(position).get("senderId"));
            intent.putExtra("contentEng", "" + subMessageItems.get(position).get("contentEng"));
            intent.putExtra("senderNameKor", "" + subMessageItems.get(position).get("senderNameKor"));
            intent.putExtra("cateId", "" + subMessageItems.get(position).get("cateId"));
            intent.putExtra("senderOrgEng", "" + subMessageItems.get(position).get("senderOrgEng"));

            activity.startActivityForResult(intent, NewMain.ReqAct_Detail_Msg);
        }
    };

    /**
     * Closes the sub-list and returns to depth 0. handleDbResult posts to it when an open group
     * has no messages left, for example after its last message was deleted.
     */
    Handler msgEmptyHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            msgAddViewArea.removeAllViews();
            TAB_MENU_MSG_DEPTH = 0;

            return false;
        }
    });

    String pushDomain = "";
    String pushDomainTest = "";
    String pushDomainValue = "example.app";
    private ImageButton backButton;

    /**
     * Shows the message tab, attaches the group adapter with whatever messageItems already holds,
     * and queries all groups with id dbIdBase+6. The hide message posted at the end queues behind
     * the show message, so the spinner does not stay up while the query runs; the result hides it
     * once more. loaded is set even when setup throws.
     */
    public void MessageView() {
        try {
            TAB_MENU = 0;
            TAB_MENU_MSG_DEPTH = 0;
            // Found here rather than in init, which is why applyLanguage has to run after this
            // method.
            msgBoxChoiceTitle = (TextView) rootView.findViewById(R.id.messge_title);

            settingView.setVisibility(View.GONE);
            messageView.setVisibility(View.VISIBLE);

            emptyMsgArea.setVisibility(View.GONE);

            settingImBg.setBackgroundResource(R.drawable.bg_tab_icon_setting);

            langPref = CommonUtil.getPref(activity, "lang");

            messageListView = (ListView) rootView.findViewById(R.id.listview);

            messageListView.setOnItemClickListener(messageItemClickListener);
            messageListView.setOnItemLongClickListener(messageItemLongClickListener);
            // Both adapters are created only once and then reused across tab switches and group
            // openings; only their item lists change.
            if ( messageAdapter == null ) {
                messageAdapter = new MessageListAdapter(null);
            }
            if ( subMessageAdapter == null ) {
                subMessageAdapter = new SubMessageAdapter(null);
            }

            messageListView.setAdapter(messageAdapter);

            messageAdapter.setItems(messageItems);
            messageAdapter.notifyDataSetChanged();

            progressHandler.sendEmptyMessage(0);
            DBManager.getInstance().call(dbIdBase + 6, "selectTestSelectAll", null);

        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            loaded = true;
        }
        progressHandler.sendEmptyMessage(1);
    }
    /**
     * Created in MessageView, or in handleDbResult if a result arrives first; refreshHandler
     * notifies it only when it exists.
     */
    MessageListAdapter messageAdapter = null;
    SubMessageAdapter subMessageAdapter = null;
    ProgressDialog progressDialog;
    ProgressDialog loadingDialog;
    byte[] fileBuffer;
    byte[] dataBuffer;
    /**
     * what 0 shows the loading overlay and hides the empty-message area, and any other value hides
     * the overlay. The overlay gets a click listener each time, so tapping it dismisses it.
     */
    Handler progressHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            View prView = rootView.findViewById(R.id.msgpb_rl);
            prView.setOnClickListener(retryClickListener);
            if( message.what == 0 ) {
                emptyMsgArea.setVisibility(View.GONE);
                prView.setVisibility(View.VISIBLE);
            } else {
                prView.setVisibility(View.GONE);
            }
            return false;
        }
    });

    /**
     * Only hides the overlay; nothing is queried again.
     */
    View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            progressHandler.sendEmptyMessage(1);
        }
    };

    /**
     * Whatever thread DBManager reports on, the id, type and result are packed into a Message and
     * handled on dbSyncHandler's looper, where views may be touched. The return value is always
     * null.
     */
    DBManager.DBSyncListener2 dbSyncListener = new DBManager.DBSyncListener2() {
        @Override
        public Object onRequestJob(int id, String type, Object param) {
            Message msg = Message.obtain();
            msg.obj = new Object[]{id, type, param};
            dbSyncHandler.sendMessage(msg);
            return null;
        }
    };

    /**
     * Base for DBManager request ids. The offset tells dbSyncHandler what a result is: +6 group
     * list, +8 sub-list, +11 refresh, +7, +9, +10 and +13 writes, and +18 the reset.
     */
    int dbIdBase = 1000;
    /**
     * Query results (+6, +8, +11) hide the spinner and go to handleDbResult. Write results (+7,
     * +9, +10, +13) must be a Boolean. True cancels any pending immediate refresh and posts a new
     * one, so rapid writes collapse into one; false hides the spinner and re-renders. Any other
     * result whose type contains "insert" restarts a one-second delayed refresh, so a burst of
     * inserts produces a single re-query.
     */
    Handler dbSyncHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            int id = (Integer)((Object[])message.obj)[0];
            String type = "" + ((Object[])message.obj)[1];
            Object ret = ((Object[])message.obj)[2];
            Yfunction.Log("DBSyncListener2 id : "+id+" type : "+type);
            if( id == dbIdBase + 6  //messageList
                    || id == dbIdBase + 8 //subMessageList
                    || id == dbIdBase + 11 ) { //refresh Data
                progressHandler.sendEmptyMessage(1);
                handleDbResult( type, ret );
            } else if( id == dbIdBase + 7   //delete List
                    || id == dbIdBase + 9   //delete subMessage
                    || id == dbIdBase + 13  //check read noti
                    || id == dbIdBase + 10 ) {  //delete all
                // 성공하면 DB에 저장된 내용을 다시 불러와 리스트에 보여줌
                if( (Boolean) ret ) {
                    refreshDbHandler.removeMessages(0);
                    refreshDbHandler.sendEmptyMessage(0);
                } else {
                    progressHandler.sendEmptyMessage(1);
                    refreshHandler.sendEmptyMessage(0);
                }
            } else if( type.indexOf("insert") > -1 ) {
                refreshDbHandler.removeMessages(10);
                refreshDbHandler.sendEmptyMessageDelayed(10, 1000L);
            }
            return false;
        }
    });

    /**
     * Both message kinds do the same re-query. They differ only so the immediate posts (what 0)
     * and the delayed insert posts (what 10) can be cancelled separately.
     */
    Handler refreshDbHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if( message.what == 0 ) {
                refreshMessageData();
            } else {
                refreshMessageData();
            }
            return false;
        }
    });
    /**
     * Every call uses id +11, so results return as query results through handleDbResult. The
     * sub-list is re-queried only while a group is open, using selectedNotiCd. handleDbResult has
     * no branch for selectGetNewMsg, so that result only hides the spinner.
     */
    private void refreshMessageData() {
        if( TAB_MENU_MSG_DEPTH == 1 ) {
            DBManager.getInstance().call(dbIdBase + 11, "selectGetMessageList", new Object[]{selectedNotiCd});
        }
        DBManager.getInstance().call(dbIdBase + 11, "selectTestSelectAll", null);
        DBManager.getInstance().call(dbIdBase + 11, "selectGetNewMsg", null);
    }
    /**
     * Casts the result to a list of rows, so these queries must return an ArrayList of HashMap or
     * null. A null or empty group list shows the empty-message area. An empty sub-list closes the
     * sub-screen, but only while depth is 1. The spinner is hidden for any type.
     */
    private void handleDbResult(String type, Object ret) {
        if ("selectTestSelectAll".equals(type)) {
            if( messageAdapter == null ) {
                messageAdapter = new MessageListAdapter(null);
            }
            messageItems = (ArrayList<HashMap>) ret;
            if(messageItems == null || messageItems.size() == 0) {
                emptyMsgArea.setVisibility(View.VISIBLE);
            } else {
                emptyMsgArea.setVisibility(View.GONE);
            }
            messageAdapter.setItems(messageItems);
            refreshHandler.sendEmptyMessage(0);
        } else if ("selectGetMessageList".equals(type)) {
            if( subMessageAdapter == null ) {
                subMessageAdapter = new SubMessageAdapter(null);
            }
            subMessageItems = (ArrayList<HashMap>) ret;
            if( ( subMessageItems == null || subMessageItems.size() == 0 ) && TAB_MENU_MSG_DEPTH == 1 ) {
                msgEmptyHandler.sendEmptyMessage(0);
            }
            subMessageAdapter.setItems(subMessageItems);
            refreshHandler.sendEmptyMessage(0);
        }
        progressHandler.sendEmptyMessage(1);
    }

    /**
     * Opens the second level for one group. It records the position and notiCd, inflates the
     * message layout on top of the group list, cancels notification id 0, clears stale rows and
     * queries the group's messages with id +8; rows appear when handleDbResult sets them. Each
     * call adds another layer to msgAddViewArea, and the back button removes them all.
     */
    public void initSubmessage( final String notiCd, final int position ) {
        selectedIndex = position;
        subLangPref = CommonUtil.getPref(activity, "lang");
        try{
            Yfunction.Log("소식 2depth 셋팅");
            TAB_MENU = 0;
            TAB_MENU_MSG_DEPTH = 1;
            selectedNotiCd = notiCd;
            Yfunction.Log("selectedNotiCd : " +selectedNotiCd  );
            View view = msg_subView = inflateView(R.layout.message);
            msgAddViewArea.addView(view);

            // 노티피케이션 제거
            NotificationManager notificationManager = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancels notification id 0 only; notifications posted under other ids stay.
            notificationManager.cancel(0);

            topTitle = (TextView)msg_subView.findViewById(R.id.top_title);

            language = CommonUtil.getPref(activity, "lang");

            msgBackButton = (ImageButton)msg_subView.findViewById(R.id.msg_back1);
            msgBackButton.setOnClickListener(this);

            ListView sub_listview = (ListView)msg_subView.findViewById(R.id.listview);

            if ( subMessageAdapter == null ) {
                subMessageAdapter = new SubMessageAdapter(null);
            }
            sub_listview.setAdapter(subMessageAdapter);
            // Clearing the rows before the query keeps the previous group's messages from showing
            // while the new query runs.
            subMessageItems = null;
            subMessageAdapter.setItems(null);
            sub_listview.setOnItemClickListener(subMessageItemClickListener);

            progressHandler.sendEmptyMessage(0);
            DBManager.getInstance().call(dbIdBase + 8, "selectGetMessageList", new Object[]{selectedNotiCd});

        } catch(Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Position of the last opened group, -1 before any group has been opened.
     */
    int selectedIndex = -1;
    View msgBackButton;
    String langPref;
    String subLangPref;
    /**
     * Single dispatcher for every view that registered this object; ids not listed fall through to
     * default and are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.message_tab:  // 소식함
                ChangeTabView(0);
                break;
            case R.id.setting_tab:  // 설정
                ChangeTabView(1);
                break;
            case R.id.set_noti_bt:  // 알림음 설정
                // On means the "noti" preference is empty; switching off stores "n". A left-hand
                // background means on and a right-hand one off, matching what SettingView paints.
                if( notiOn == true ){
                    notiSwitch.setBackgroundResource(R.drawable.bt_sw_r);
                    notiOn = false;
                    notiOnText.setTextColor(Color.parseColor("#c1c1c1"));
                    notiOffText.setTextColor(Color.parseColor("#ffffff"));
                    CommonUtil.setPref(activity, "noti", "n");
                }else{
                    notiSwitch.setBackgroundResource(R.drawable.bt_sw_l);
                    notiOn = true;
                    notiOnText.setTextColor(Color.parseColor("#ffffff"));
                    notiOffText.setTextColor(Color.parseColor("#c1c1c1"));
                    CommonUtil.setPref(activity, "noti", "");
                }
                break;
            case R.id.set_notipop_bt:  // 알림 창 설정
                if( notiPopOn == true ){
                    notiPopSwitch.setBackgroundResource(R.drawable.bt_sw_r);
                    notiPopOn = false;
                    notiPopOnText.setTextColor(Color.parseColor("#c1c1c1"));
                    notiPopOffText.setTextColor(Color.parseColor("#ffffff"));
                    CommonUtil.setPref(activity, "notipop", "n");
                }else{
                    notiPopSwitch.setBackgroundResource(R.drawable.bt_sw_l);
                    notiPopOn = true;
                    notiPopOnText.setTextColor(Color.parseColor("#ffffff"));
                    notiPopOffText.setTextColor(Color.parseColor("#c1c1c1"));
                    CommonUtil.setPref(activity, "notipop", "");
                }
                break;
            // Turning the lock on requires a stored PIN, meaning "pin2" is non-empty. Without one,
            // a notice is shown and the method returns with the switch still off. Turning the lock
            // off clears "pin" but keeps the stored PIN values.
            case R.id.set_pin_bt: { // 핀여부설정
                String pinTempLang = CommonUtil.getPref(activity, "lang");
                if( pinOn == true ){
                    pinSwitch.setBackgroundResource(R.drawable.bt_sw_r);
                    pinOn = false;
                    pinOnText.setTextColor(Color.parseColor("#c1c1c1"));
                    pinOffText.setTextColor(Color.parseColor("#ffffff"));
                    CommonUtil.setPref(activity, "pin", "");
                }else{
                    if("".equals(CommonUtil.getPref(activity,"pin2"))){
                        if("n".equals(pinTempLang)){
                            DialogUtils.notify(activity, Const.Pin_Setting_en, null);
                        } else {
                            DialogUtils.notify(activity, Const.Pin_Setting_ko, null);
                        }
                        return;
                    }
                    pinSwitch.setBackgroundResource(R.drawable.bt_sw_l);
                    pinOn = true;
                    pinOnText.setTextColor(Color.parseColor("#ffffff"));
                    pinOffText.setTextColor(Color.parseColor("#c1c1c1"));
                    CommonUtil.setPref(activity, "pin", "y");

                }
                break;
            }
            // Flips "lang" between empty (Korean) and "n" (English) and rebuilds every label
            // through applyLanguage. It then notifies the activity through isWebview("main") and
            // changeLanguageBtn.
            case R.id.set_lang_bt:  // 언어 설정
                language = CommonUtil.getPref(activity, "lang");
                if( "".equals(language) ) {
                    langSwitch.setBackgroundResource(R.drawable.bt_sw_r);
                    langKo = false;
                    langOnText.setTextColor(Color.parseColor("#c1c1c1"));
                    langOffText.setTextColor(Color.parseColor("#ffffff"));
                    CommonUtil.setPref(activity, "lang", "n");
                    language = "n";
                } else {
                    langSwitch.setBackgroundResource(R.drawable.bt_sw_l);
                    langKo = true;
                    langOnText.setTextColor(Color.parseColor("#ffffff"));
                    langOffText.setTextColor(Color.parseColor("#c1c1c1"));
                    CommonUtil.setPref(activity, "lang", "");
                    language = "";
                }
                applyLanguage();
                activity.isWebview("main");
                activity.changeLanguageBtn();
                break;
            // Opens the push receive list over the settings. The layout id is also set as the
            // sub-view's id, so the back_tab handler can recognise this screen.
            case R.id.receiveconfig_fl:
                setting_subView = inflateView(R.layout.receiveconfig_list);
                setting_subView.setId(R.layout.receiveconfig_list);
                settingAddViewArea.addView(setting_subView);
                backButton = (ImageButton)setting_subView.findViewById(R.id.back_tab);
                backButton.setOnClickListener(this);

                initReceiveList(); //알림 가능 목록 View
                break;
            // Opens the rejection list; BlackList fetches its rows on a background thread.
            case R.id.black_list: // 수신거부 목록
                setting_subView = inflateView(R.layout.reject_list);
                settingAddViewArea.addView(setting_subView);
                BlackList();
                break;
            // Deletes every stored message for the current user with id +10. The badge is zeroed
            // at once, before the delete result arrives.
            case R.id.bt_message_del: {	//수신 된 메시지 삭제
                String lang = CommonUtil.getPref(activity, "lang");
                final String MSGEN = Const.Delete_MSG_One_en;
                String MSGKO = Const.Delete_MSG_One_ko;

                String MSG = null;
                if("n".equals(lang)){
                    MSG = MSGEN;
                } else {
                    MSG = MSGKO;
                }
                DialogUtils.yesno(activity, MSG, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String user = CommonUtil.getPrefID();
                        progressHandler.sendEmptyMessage(0);
                        DBManager.getInstance().call(dbIdBase + 10, "DeleteAllMsg", new Object[]{user});
                        Yfunction.refreshBadge("0");
                    }
                }, null);
                break;
            }
            case R.id.user_settings: {	//사용자 설정 하단뷰
                Intent it=new Intent(activity,AppGuideActivity.class);
                activity.startActivity(it);
                break;
            }
            // Back from the push receive list works in two levels. From the detail list it returns
            // to the category list and refreshes the counts. From the category list it asks to
            // save if there are unsaved toggles, otherwise it closes the screen. Anywhere else
            // (the rejection list) it closes the sub screen and re-selects the current tab.
            case R.id.back_tab:
                Yfunction.Log("back_tab event");
                // receive2ListView is only assigned by initReceiveList, so the id test has to come
                // first; && stops before the visibility test on any other screen.
                if( setting_subView != null
                        && setting_subView.getId() == R.layout.receiveconfig_list  //PUSH수신 목록 일때
                        && receive2ListView.getVisibility() == View.VISIBLE ) {

                    Yfunction.Log("back_tab event 1 ");

                    //세부항목 목록에서 카테고리 목록으로 돌아감
                    receive2ListView.setVisibility(View.GONE);
                    receive1ListView.setVisibility(View.VISIBLE);

                    if("n".equals(language)){
                        blackListTitle.setText("Push Receive List");
                    }else{
                        blackListTitle.setText("PUSH 수신 목록");
                    }

                    // Counts are rebuilt from the flags toggled in the detail list; a category
                    // with 3 of 5 notices on shows " (3/5)".
                    computeNoticeCounts();
                    noticeCategoryAdapter.notifyDataSetChanged();
                } else {
                    if( setting_subView != null
                           && setting_subView.getId() == R.layout.receiveconfig_list
                           && receive1ListView.getVisibility() == View.VISIBLE){

                        Yfunction.Log("back_tab event 2 ");
                        //변경된 항목이 있으면 저장 여부를 물음
                        if( hasCheckedNotices() ) {
                            final String[] msgs = new String[2];
                            String msg = "";
                            if ("n".equals(language)) {
                                msg = "What has been changed there.\nWould you like to save?";
                                msgs[0] = "Yes";
                                msgs[1] = "No";
                            } else {
                                msg = "변경된 내용이 존재합니다.\n저장 하시겠습니까?";
                                msgs[0] = "예";
                                msgs[1] = "아니오";
                            }

                            Yfunction.showPopup(activity, "", msg, new String[]{msgs[0], msgs[1]}, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        // Saves through the dialogKey path. After the server
                                        // confirms, the OK button on the saved popup runs
                                        // backDialogListener, which closes the screen because the
                                        // category list is showing.
                                        saveReceiveConfig(dialogKey);

                                    } else {
                                        // Declining closes the screen without sending anything.
                                        // The pending toggles are discarded when initReceiveList
                                        // next sets checkedNotices to null.
                                        settingAddViewArea.removeAllViews();
                                        setting_subView = null;
                                    }
                                }
                            });
                        } else{
                            settingAddViewArea.removeAllViews();
                            setting_subView = null;
                        }
                    } else {
                        // Any other sub-screen, such as the rejection list, is closed and the
                        // current tab is selected again.
                        Yfunction.Log("back_tab event 2 ");
                        settingAddViewArea.removeAllViews();
                        setting_subView = null;
                        ChangeTabView(TAB_MENU);
                    }
                }
                break;
            // Saves through requestNotiListConfig. Its response shows the saved popup and reloads
            // the list from the server, and that reload dismisses the progress dialog.
            case R.id.receive_save_btn:
                saveReceiveConfig(null);
                break;
            // Back arrow on the tab bar; the whole activity is closed.
            case R.id.bak_tabs:	//뒤로 가는 기능
                activity.close();
                break;
            // Leaves the sub-list. Depth 0 stops refreshMessageData from re-querying the group,
            // and removing all views drops every layer initSubmessage added.
            case R.id.msg_back1: //뒤로 가기 버튼 클릭시
                TAB_MENU_MSG_DEPTH = 0;
                selectedNotiCd = "";
                msg_subView = null;
                msgAddViewArea.removeAllViews();
                break;
            case R.id.balloonArea_ll:
                balloonArea.setVisibility(View.GONE);
                break;
            // Each sleep button's tag must hold its mode index as text (0, 1 or 2); it is parsed
            // and passed to applySleepMode.
            case R.id.sleep1_btn:  //일반
            case R.id.sleep2_btn:  //야간
            case R.id.sleep3_btn:  //절전
                applySleepMode(Integer.parseInt(""+v.getTag()));
                break;
            // A first tap hides the explanation balloon if it is showing; otherwise the guide
            // screen opens.
            case R.id.sleepguide_btn:
                if(balloonArea.getVisibility() == View.VISIBLE) {
                    balloonArea.setVisibility(View.GONE);
                }else {
                    Intent it=new Intent(activity,GuideAct.class);
                    activity.startActivity(it);
                }
                break;
            // Makes the rejection-list entry unclickable, then opens the PIN setup screen.
            case R.id.pin_setting: {
                if (black_list != null) {

                    black_list.setClickable(false);
                }
                Intent intent = new Intent(activity,PasswordSettingActivity.class);  //PIN설정 페이지로 넘어가는 버튼
                activity.startActivity(intent);
                break;
            }
            // Flips notiRegFlag between "Y" and "N", where an empty value becomes "Y". It repaints
            // the switch at once and sends the new value to the server.
            case R.id.block_fl: //PUSH 수신
                if( "Y".equals(notiRegFlag) ) {
                    notiRegFlag = "N";
                } else {
                    notiRegFlag = "Y";
                }
                updateReceiveSwitch();
                NetworkManager.getInstance().requestSET_NOTI_ALL(notiRegFlag, networkListener);
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the download thread. The FILEDOWN request is the user id packed into 32 bytes, then
     * datetime, seq, the URL's byte length as ten zero-padded digits, and the URL; a 25-byte URL
     * gives "0000000025". After half a second, a reply length of 0 shows the failure toast.
     * Otherwise returnFile saves the reply under seq followed by url. lengthHolder and flag are
     * shared with the other push-server calls in this class.
     */
    public void File_Down(String datetime, String seq, String url) { //소식함 파일 다운

        int HeaderLen = 32;	//요청 전문의 Header 길이
        // Set to the 10240-byte buffer size before the call and read afterwards as the reply
        // length; 0 is treated as no data.
        lengthHolder[0] = buffer.length;
        flag.flag = 32L;
        flag.timeOut = Const.pushServerTimeOut;
        byte[] b = CommonUtil.strCharsetBytes(CommonUtil.getPrefID(), HeaderLen, Charset.forName("UTF-8"));
        String fileNameLengthStr = String.format("%010d", url.getBytes().length);
        byte[] str_byte= Yfunction.erbcall("FILEDOWN", new String(b) + datetime + seq + fileNameLengthStr + url, lengthHolder, flag);
        Log.i("str_byte", new String(str_byte));

        try {
            Thread.sleep(500);
            if("0".equals(""+lengthHolder[0]) && fileDownDialog.isShowing()){
                fileDownDialog.dismiss();
                fileDownHandler.sendEmptyMessage(0);
                return;
            }
            byte[] received = new byte[lengthHolder[0]];
            returnFile(str_byte, seq+url);
        } catch(Exception e) {
            e.printStackTrace();
            if(fileDownDialog.isShowing()){
                fileDownDialog.dismiss();
                fileDownHandler.sendEmptyMessage(0);
            }
        }

    }

    /**
     * Built on the constructing thread's looper, so worker threads can post to it to show the
     * failure toast on that thread, in the language from preferences.
     */
    Handler fileDownHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            if("n".equals(CommonUtil.getPref(activity, "lang"))){
                String error_en = Const.file_down_en;

                Toast.makeText(activity,error_en,Toast.LENGTH_SHORT).show();
            }else{
                String error_ko = Const.file_down_ko;
                Toast.makeText(activity,error_ko,Toast.LENGTH_SHORT).show();
            }
        }
    };

    private TextView blackListMessage;

    /**
     * Only its length, 10240, is used in this file: it is the size passed in through lengthHolder.
     */
    byte[] buffer = new byte[10240];
    int[] lengthHolder = new int[1];
    Flag flag = new Flag();

    /**
     * Shows one tab's content and highlights its tab button, recording the choice in TAB_MENU; any
     * index other than 0 selects settings.
     */
    public void ChangeTabView(int tab_index) {

        getIdd();
        if (rootView == null) {

            rootView = inflateView(R.layout.main_tab);

            initViews();

        }
        View msg_View = rootView.findViewById(R.id.message_view);
        View setting_View = rootView.findViewById(R.id.setting_view);
        if (tab_index == 0) {
            TAB_MENU = 0;
            msg_View.setVisibility(View.VISIBLE);
            setting_View.setVisibility(View.GONE);
            messageTab.setBackgroundResource(R.drawable.bg_tab_bt_ov);
            settingTab.setBackgroundResource(R.drawable.bg_tab_bt);
        } else {
            TAB_MENU = 1;
            msg_View.setVisibility(View.GONE);
            setting_View.setVisibility(View.VISIBLE);
            messageTab.setBackgroundResource(R.drawable.bg_tab_bt);
            settingTab.setBackgroundResource(R.drawable.bg_tab_bt_ov);
        }
    }

    // 선택한 소식함의 카테고리와 보내는사람 표시
    private String buildSenderLine(String notiCd) {
        // Returns "" unless a group is open and its notiCd is found in messageItems by exact
        // comparison. A decode or cast failure is caught and also yields "".
        if( messageItems == null || messageItems.size() == 0 ||
            TAB_MENU_MSG_DEPTH != 1 || "".equals( notiCd ) ) return "";

        HashMap entry = null;
        try {
            for( HashMap hm : messageItems ) {
                if( ((String) hm.get("notiCd")).compareTo(notiCd) == 0 ) {
                    entry = hm;
                    break;
                }
            }
            if( entry == null ) return "";
            String sender = "";
            String cateName = "";
            if ("n".equals(language)) {
                sender = URLDecoder.decode("" + (String) entry.get("sender_en"), "utf-8");
            } else {
                sender = URLDecoder.decode("" + (String) entry.get("sender_kr"), "utf-8");
            }

            if ("n".equals(language)) {
                cateName = "" + (String) entry.get("cateEngName");
            } else {
                cateName = "" + (String) entry.get("cateKorName");
            }
            // Same prefix rule as the group rows: "Notices > Office" when a category exists, just
            // "Office" when it does not.
            if( "".equals(cateName) || "null".equals(cateName) ) cateName = "";
            else cateName += " > ";

            return cateName + sender;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Server push on/off state: "Y", "N", or empty until GET_NOTI_ALL answers. SettingView only
     * asks the server while it is empty.
     */
    private String notiRegFlag = "";

    /**
     * Only "N" means off. When off, the switch is painted right, the push receive list entry is
     * greyed and its click listener removed so it cannot be opened. Any other value, including
     * empty, paints on and re-attaches the listener.
     */
    private void updateReceiveSwitch() {
        if("N".equals(notiRegFlag)) {
            blockSwitch.setBackgroundResource(R.drawable.bt_sw_r);
            blockOnText.setTextColor(Color.parseColor("#c1c1c1"));
            blockOffText.setTextColor(Color.parseColor("#ffffff"));
            receiveconfig_fl.setClickable(false);
            receiveconfig_fl.setOnClickListener(null);
            receiveListLabel.setTextColor(0xffc1c1c1);
            receiveconfig_fl.setBackgroundResource(R.drawable.bt_b);
        } else {
            blockSwitch.setBackgroundResource(R.drawable.bt_sw_l);
            blockOnText.setTextColor(Color.parseColor("#ffffff"));
            blockOffText.setTextColor(Color.parseColor("#c1c1c1"));
            receiveconfig_fl.setClickable(true);
            receiveconfig_fl.setOnClickListener(this);
            receiveListLabel.setTextColor(0xff4c4c4c);
            receiveconfig_fl.setBackgroundResource(R.drawable.setting_btb_selector);
        }
    }

    //  수신 거부 정보
    public void BlackList() {

        // Sets the explanatory text, shows a blocking progress dialog and fetches the list on a
        // daemon thread; blackListHandler builds the rows on the handler's thread. Views are
        // looked up from rootView, so the reject_list sub-view must already be in the hierarchy,
        // which the black_list click ensures by adding it first.
        blackListTitle = (TextView) rootView.findViewById(R.id.title_blacklist);
        sMessageLayout = (LinearLayout) rootView.findViewById(R.id.s_message);

        language = CommonUtil.getPref(activity, "lang");

        blackListMessage = (TextView)rootView.findViewById(R.id.black_list_message);

        if ("n".equals(language)){
            blackListMessage.setText(Const.Black_List_Message_en);
        } else {
            blackListMessage.setText(Const.Black_List_Message_ko);
        }

        progressDialog = ProgressDialog.show(activity, "", "Please waiting...");

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                blackList = getblakList();
                blackListHandler.sendEmptyMessage(0);
            }
        });
        thread.setDaemon(true);
        thread.start();

        backButton = (ImageButton)setting_subView.findViewById(R.id.back_tab);
        backButton.setOnClickListener(this);
    }

    /**
     * Sizes the shared Const.black_data array to the row count before the adapter is attached.
     * Each row then writes "notiCd flag" into it when it is bound. The save button joins those
     * entries and sends them on a daemon thread.
     */
    Handler blackListHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            blackListSaveButton = (Button) setting_subView.findViewById(R.id.black_list_save);

            language = CommonUtil.getPref(activity, "lang");

            if("".equals(language)){
                blackListTitle.setText(Const.Setting_Black_title_ko);
                blackListSaveButton.setText("저장");
            } else {
                blackListTitle.setText(Const.Setting_Black_title_en);
                blackListSaveButton.setText("Save");
            }
            Const.black_data = new String[blackList.size()];
            ((ListView) setting_subView.findViewById(R.id.black_list)).setAdapter(new BlackListAdapter(blackList));

            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }

            blackListSaveButton.setOnClickListener(new View.OnClickListener() { //저장하기 버튼
                @Override
                public void onClick(View v) {
                    // Each entry is split at the space and its two parts are joined without it;
                    // "A01 Y" and "B02 N" give "A01YB02N", sent with the count 2.
                    for(int i = 0; i< blackList.size(); i ++){
                        String[] datas = Const.black_data[i].split(" ");
                        blackData = blackData + datas[0]+datas[1];
                    }
                    final String data = blackData;

                    progressDialog = ProgressDialog.show(activity, "", "Please waiting...");
                    progressDialog.setCancelable(true);
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Sende_YN(data, blackList.size());

                            saveDoneHandler.sendEmptyMessage(0);

                        }
                    });
                    thread.setDaemon(true);
                    thread.start();
                    // Clearing here is possible because the thread already holds the joined string
                    // in data.
                    blackData = "";
                }
            });

        }
    };
    private boolean loaded = false;
    /**
     * Posted by the save thread to dismiss the progress dialog and show the saved toast on this
     * handler's thread, in the language from preferences.
     */
    Handler saveDoneHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();

            if ("n".equals(CommonUtil.getPref(activity, "lang"))){
                Toast.makeText(activity, Const.saved_oken, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, Const.saved_okko, Toast.LENGTH_SHORT).show();
            }
        }
    };

    // ---------------------------- PUSH 수신 ---------------------------------
    TextView blackListTitle;
    Button blackListSaveButton;
    /**
     * One set per category, in server order, holding the positions of notices toggled since the
     * last save; null until a NOTILIST response arrives. saveReceiveConfig reads each set against
     * noticeCategoryAdapter's list, so both must index categories the same way.
     */
    ArrayList<HashSet<Integer>> checkedNotices = null;
    /**
     * Index of the category whose notices are showing. noticeCheckListener files toggles under it,
     * and the NOTILIST handler uses it to refresh the open detail list.
     */
    int selectedCategory = 0;
    int listState = 0;   // 0: 카테고리 목록, 1: 세부 공지 목록
    /**
     * Accumulates the joined rejection codes during a save and is cleared right after the save
     * thread starts.
     */
    String blackData = "";
    ArrayList<HashMap> blackList = new ArrayList<HashMap>();
    ArrayList<HashMap> rejectList = new ArrayList<HashMap>();
    /**
     * Requires setting_subView to be in place. It resets pending toggles, labels the screen, shows
     * a cancelable progress dialog, installs adapters with empty lists and requests the list from
     * the server; the NOTILIST response fills the adapters and dismisses the dialog.
     */
    public void initReceiveList() {
        if(setting_subView == null) return;
        checkedNotices = null;

        blackListTitle = (TextView) rootView.findViewById(R.id.title_blacklist);
        sMessageLayout = (LinearLayout) rootView.findViewById(R.id.s_message);
        Button save = (Button) setting_subView.findViewById(R.id.receive_save_btn);
        language = CommonUtil.getPref(activity, "lang");
        TextView blackListMessage = (TextView) rootView.findViewById(R.id.receiveconfigMsg_tv);
        if ("n".equals(language)) {
            blackListMessage.setText(Const.Black_List_Message_en);
            blackListTitle.setText("Push Receive List");
            save.setText("Save");
        } else {
            blackListMessage.setText(Const.Black_List_Message_ko);
            blackListTitle.setText("PUSH 수신 목록");
            save.setText("저장");
        }
        save.setOnClickListener(this);

        backButton = (ImageButton) setting_subView.findViewById(R.id.back_tab);
        backButton.setOnClickListener(this);

        progressDialog = ProgressDialog.show(activity, "", "Please waiting...");
        progressDialog.setCancelable(true);

        receive1ListView = (ListView) rootView.findViewById(R.id.receive1List_lv);
        receive2ListView = (ListView) rootView.findViewById(R.id.receive2List_lv);
        noticeCategoryAdapter = new receive1List_lvAdapter(activity, 0, null);
        noticeItemAdapter = new receive2List_lvAdapter(activity, 0, null);
        receive1ListView.setAdapter(noticeCategoryAdapter);
        receive2ListView.setAdapter(noticeItemAdapter);
        receive1ListView.setVisibility(View.VISIBLE);
        receive2ListView.setVisibility(View.GONE);

        // 1 depth item click listener
        receive1ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                listState = 1;
                receive1ListView.setVisibility(View.GONE);
                selectedCategory = position;
                NoticeListOBean item = noticeCategoryAdapter.getList().get(position);
                // A new list holding the same notice objects, so toggles in the detail list change
                // the category's notices in place, and the counts can be recomputed from them.
                noticeItemAdapter.setList(new ArrayList<>(item.noticeList));
                noticeItemAdapter.notifyDataSetChanged();
                receive2ListView.setVisibility(View.VISIBLE);
                if("n".equals(language)){
                    blackListTitle.setText(item.cateEngName);
                } else {
                    blackListTitle.setText(item.cateKorName);
                }
            }
        });
        NetworkManager.getInstance().requestNotiList(networkListener);
    }

    /**
     * Rows for the rejection list. Each bind writes the row's state into
     * Const.black_data[position] as "notiCd flag", and the switch listeners toggle Y and N by
     * reading and rewriting that entry, so the state to save lives in black_data rather than in
     * the row map. Rows marked "S" are shown disabled and cannot change.
     */
    class BlackListAdapter extends BaseAdapter {
        String decodedName;
        String rejectYn = "";
        private ArrayList<HashMap> items;
        public BlackListAdapter( ArrayList <HashMap> items ) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(final int position, View v, ViewGroup arg2)
        {
            final View view;
            if(v == null){
                LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.item_black_list, null);
            } else {
                view = v;
            }

            final HashMap hm = items.get(position);
            final TextView tv_black = (TextView) view.findViewById(R.id.tv_black);
            final TextView bt_on_black = (TextView) view.findViewById(R.id.bt_on_black);
            final TextView bt_off_black = (TextView) view.findViewById(R.id.bt_off_black);
            final FrameLayout bt_black = (FrameLayout) view.findViewById(R.id.bt_black);
            // rejectYn is shared by all rows, so each click listener re-reads the current value
            // from black_data before using it.
            rejectYn = ""+hm.get("reject_yn");
            String notiName = hm.get("noti_name").toString().trim();
            try {
                decodedName = URLDecoder.decode(notiName, "utf-8");
            } catch(Exception e) { e.printStackTrace(); }
            tv_black.setText(decodedName);
            final String notiCD = ""+hm.get("noti_cd");
            // "Y" shows the switch on the left with the on caption white.
            if("Y".equals(rejectYn)){
                bt_off_black.setTextColor(Color.parseColor("#c1c1c1"));
                bt_on_black.setTextColor(Color.parseColor("#ffffff"));
                bt_black.setBackgroundResource(R.drawable.bt_sw_l);
                Const.black_data[position] = notiCD+" Y";

                bt_black.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rejectYn = Const.black_data[position].split(" ")[1];
                        if ("Y".equals(rejectYn)) {
                            bt_off_black.setTextColor(Color.parseColor("#ffffff"));
                            bt_on_black.setTextColor(Color.parseColor("#c1c1c1"));
                            bt_black.setBackgroundResource(R.drawable.bt_sw_r);

                            rejectYn = "N";
                            Const.black_data[position] = notiCD + " N";
                        } else if ("N".equals(rejectYn)) {
                            bt_on_black.setTextColor(Color.parseColor("#ffffff"));
                            bt_off_black.setTextColor(Color.parseColor("#c1c1c1"));
                            bt_black.setBackgroundResource(R.drawable.bt_sw_l);

                            rejectYn = "Y";
                            Const.black_data[position] = notiCD + " Y";
                        } else {
                            "S".equals(rejectYn);
                        }
                    }
                });
            } else if ("N".equals(rejectYn)) {
                bt_on_black.setTextColor(Color.parseColor("#c1c1c1"));
                bt_off_black.setTextColor(Color.parseColor("#ffffff"));
                bt_black.setBackgroundResource(R.drawable.bt_sw_r);
                Const.black_data[position] = notiCD+" N";
                bt_black.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rejectYn = Const.black_data[position].split(" ")[1];
                        if ("Y".equals(rejectYn)) {
                            bt_off_black.setTextColor(Color.parseColor("#ffffff"));
                            bt_on_black.setTextColor(Color.parseColor("#c1c1c1"));
                            bt_black.setBackgroundResource(R.drawable.bt_sw_r);

                            rejectYn = "N";
                            Const.black_data[position] = notiCD + " N";
                        } else if ("N".equals(rejectYn)) {
                            bt_on_black.setTextColor(Color.parseColor("#ffffff"));
                            bt_off_black.setTextColor(Color.parseColor("#c1c1c1"));
                            bt_black.setBackgroundResource(R.drawable.bt_sw_l);

                            rejectYn = "Y";
                            Const.black_data[position] = notiCD + " Y";
                        } else {
                            "S".equals(rejectYn);
                        }
                    }
                });
            } else if ("S".equals(rejectYn)) {  //변경할 수 없는 항목
                // Both captions grey and the switch neither clickable nor focusable; the tag
                // "notiCD^S" marks the row as fixed.
                bt_on_black.setTextColor(Color.parseColor("#c1c1c1"));
                bt_off_black.setTextColor(Color.parseColor("#c1c1c1"));
                bt_black.setBackgroundResource(R.drawable.bt_sw_off);
                bt_black.setClickable(false);
                bt_black.setFocusable(false);
                Const.black_data[position] = notiCD+" S";
                view.setTag(notiCD+"^S");

            }
            return view;
        }
    }

    /**
     * Shows the settings tab and paints every switch from preferences: sound and popup are on when
     * empty, the lock is on when non-empty, and Korean is selected when "lang" is empty. The
     * version label is "Ver." followed by the "apprever" preference. The server is asked for the
     * push-receive state only while notiRegFlag is still empty, and the GET_NOTI_ALL response
     * repaints that switch.
     */
    public void SettingView() {
        TAB_MENU = 1;

        String userId = CommonUtil.getPrefID();

        //텍스트 ID
        settingUserId.setText(userId);

        messageTab.setBackgroundResource(R.drawable.bg_tab_bt);
        settingTab.setBackgroundResource(R.drawable.bg_tab_bt_ov);

        black_list.setOnClickListener(this);

        settingImBg.setBackgroundResource(R.drawable.bg_tab_icon_setting_ov);

        notiSetting = CommonUtil.getPref(activity, "noti");
        notiPopSetting = CommonUtil.getPref(activity, "notipop");
        language = CommonUtil.getPref(activity, "lang");
        pinFlag = CommonUtil.getPref(activity, "pin");

        settingView.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.GONE);

        String pref = CommonUtil.getPref(activity, "apprever");

        versionText.setText("Ver." + pref + " ");

        if("".equals(notiSetting)){
            notiSwitch.setBackgroundResource(R.drawable.bt_sw_l);
            notiOn = true;
            notiOnText.setTextColor(Color.parseColor("#ffffff"));
            notiOffText.setTextColor(Color.parseColor("#c1c1c1"));
        }else{
            notiSwitch.setBackgroundResource(R.drawable.bt_sw_r);
            notiOn = false;
            notiOnText.setTextColor(Color.parseColor("#c1c1c1"));
            notiOffText.setTextColor(Color.parseColor("#ffffff"));
        }

        if("".equals(notiPopSetting)){
            notiPopSwitch.setBackgroundResource(R.drawable.bt_sw_l);
            notiPopOn = true;
            notiPopOnText.setTextColor(Color.parseColor("#ffffff"));
            notiPopOffText.setTextColor(Color.parseColor("#c1c1c1"));
        }else{
            notiPopSwitch.setBackgroundResource(R.drawable.bt_sw_r);
            notiPopOn = false;
            notiPopOnText.setTextColor(Color.parseColor("#c1c1c1"));
            notiPopOffText.setTextColor(Color.parseColor("#ffffff"));
        }

        // Language caption paddings: 4dp and 1.6dp on the left, 2dp at the bottom. When English is
        // selected, applyLanguage sets its own paddings for these captions afterwards.
        int px_pr2 = Yfunction.getDp(activity, 4.0f);
        int px_pr3 = Yfunction.getDp(activity, 1.6f);
        int px_pr = Yfunction.getDp(activity, 2.0f);

        langOnText.setPadding(px_pr2, 0, 0, px_pr);
        langOffText.setPadding(px_pr3, 0, 0, px_pr);

        if("".equals(pinFlag)){
            pinSwitch.setBackgroundResource(R.drawable.bt_sw_r);
            pinOn = false;
            pinOnText.setTextColor(Color.parseColor("#c1c1c1"));
            pinOffText.setTextColor(Color.parseColor("#ffffff"));
        }else{
            pinSwitch.setBackgroundResource(R.drawable.bt_sw_l);
            pinOn = true;
            pinOnText.setTextColor(Color.parseColor("#ffffff"));
            pinOffText.setTextColor(Color.parseColor("#c1c1c1"));
        }
        //PUSH 수신 여부 조회
        if ( "".equals(notiRegFlag) ) {
            NetworkManager.getInstance().requestGET_NOTI_ALL(networkListener);
        }

        if ("".equals(language)) {
            langSwitch.setBackgroundResource(R.drawable.bt_sw_l);
            langOnText.setTextColor(Color.parseColor("#ffffff"));
            langOffText.setTextColor(Color.parseColor("#c1c1c1"));
        } else {
            langSwitch.setBackgroundResource(R.drawable.bt_sw_r);
            langOnText.setTextColor(Color.parseColor("#c1c1c1"));
            langOffText.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    byte[] sendBuffer;
    byte[] receiveBuffer;
    byte[] tempBuffer;

    /**
     * Sends SET_REJECT_INFO made of the user id packed into 32 bytes, the row count as five
     * zero-padded digits and the joined codes; 3 rows give "00003". It runs on the save thread and
     * returns nothing, and saveDoneHandler reports completion.
     */
    public void Sende_YN(String id, int Sende_cnt) {

        String userId = CommonUtil.getPrefID();

        String set_cnt = "" + Sende_cnt;
        set_cnt  = String.format("%05d", Sende_cnt);

        String s = "";
        byte[] b = CommonUtil.strCharsetBytes(userId, 32, Charset.forName("UTF-8"));
        s = new String(b) + set_cnt + id ;

        lengthHolder[0] = buffer.length;
        flag.flag = 32L;
        flag.timeOut = Const.pushServerTimeOut;
        Const.DateTime(activity);
        Yfunction.erbcall("SET_REJECT_INFO", s, lengthHolder, flag);
        try {
            Thread.sleep(500);
            byte[] received = new byte[lengthHolder[0]];
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests GET_REJECT_INFO with the 32-byte user id followed by "en" or "ko" from the language
     * preference. It waits half a second, then parses the reply with
     * Construct_GetPakage.getBlakList; any exception makes it return null.
     */
    public ArrayList<HashMap> getblakList() {
        lengthHolder[0] = buffer.length;
        flag.flag = 32L;
        flag.timeOut = Const.pushServerTimeOut;
        String langCode = "n".equals(CommonUtil.getPref(activity, "lang")) ? "en" : "ko";
        String userId = CommonUtil.getPrefID();
        byte[] b = CommonUtil.strCharsetBytes(userId, 32, Charset.forName("UTF-8"));
        byte[] response = Yfunction.erbcall("GET_REJECT_INFO", new String(b) + langCode, lengthHolder, flag);
        ArrayList<HashMap> result;
        try {
            Thread.sleep(500);
            byte[] received = new byte[lengthHolder[0]];
            result = Construct_GetPakage.getBlakList(activity, response, userId);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Parses a fixed-layout reply: bytes 0 to 31 a code, byte 32 the result code where "0" means
     * success, bytes 33 to 112 a message, bytes 113 to 120 the file size as eight digits, and the
     * file from offset 121. A size field of 00001024 copies bytes 121 to 1144. Any other result
     * code dismisses the dialog and shows an error toast.
     */
    public void returnFile(byte[] returnBuffer, String fileName ){

        Yfunction.Log("main tab returnFile");
        HashMap hm  = new HashMap();

        try {

            String lang = CommonUtil.getPref(activity, "lang");
            Log.i("str_byte", new String(returnBuffer));
            hm.put("code", new String(returnBuffer, 0, 32, "UTF-8"));
            hm.put("rtn_cd", new String(returnBuffer, 32, 1, "UTF-8"));  //0 - Success
            String rtn_cd = new String(returnBuffer, 32, 1, "UTF-8");
            hm.put("rtn_msg", new String(returnBuffer, 33, 80, "UTF-8"));
            hm.put("size", new String(returnBuffer, 113, 8, "UTF-8"));

            if (!"0".equals(rtn_cd)) {

                if (fileDownDialog.isShowing()) {
                    fileDownDialog.dismiss();

                }

                if ("n".equals(lang)) {
                    String error_en = Const.file_down_en;
                    Toast.makeText(activity,error_en,Toast.LENGTH_SHORT).show();
                } else {
                    String error_ko = Const.file_No_downKo;
                    Toast.makeText(activity,error_ko,Toast.LENGTH_SHORT).show();
                }
                return;
            }

            // The declared size must fit inside the received buffer; a larger value throws during
            // the copy and ends in the catch below, which shows the failure toast.
            int filesize =  Integer.parseInt(new String(returnBuffer,113,8,"UTF-8"));
            byte[] outBuffer2 = new byte[filesize];
            int a = 121;
            for (int i = 0; i < filesize; i++) {
                outBuffer2[i] = returnBuffer[a];
                a += 1;
            }
            //파일 다운로드 시작
            File sFile = new File(Environment.getExternalStorageDirectory() + "/appfiles/");
            if(!sFile.exists()) // 원하는 경로에 폴더가 있는지 확인
                sFile.mkdir(); //없다면 새로 만듦

            File sPath = new File(sFile,fileName);
            // Canonical paths are compared so that a name resolving outside the folder, for
            // example one containing "../", is refused; the exception ends in the catch below.
            if (!sPath.getCanonicalPath().startsWith(sFile.getCanonicalPath() + File.separator)) {
                throw new IOException("Invalid file name: " + fileName);
            }
            // A file that already exists under this name is kept as it is and opened without being
            // overwritten.
            if (!sPath.exists()) {
                try (FileOutputStream fos2 = new FileOutputStream(sPath)) {
                    fos2.write(outBuffer2);
                }
            }
            if(fileDownDialog.isShowing()){
                fileDownDialog.dismiss();
            }

            CommonUtil.viewFile(activity.getBaseContext(), sFile.getPath(), fileName);

        }catch(Exception e){
            e.printStackTrace();

            if(fileDownDialog.isShowing()){
                fileDownDialog.dismiss();
                fileDownHandler.sendEmptyMessage(0);
            }
        }

    }
    /**
     * Category rows show the name in the current language followed by countStr, for example
     * "Academic (2/5)".
     */
    public class receive1List_lvAdapter extends BaseFragmentListViewAdapter<NoticeListOBean> {

        public receive1List_lvAdapter(Context i_context, int i_resId, List i_list) {
            super(i_context, i_resId, i_list);
        }

        @Override
        public int getCount() {
            // No rows until the NOTILIST response sets the list.
            if( getList() == null ) return 0;
            return super.getCount();
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = activity.getLayoutInflater().inflate(R.layout.item_receive_title, null);
            }
            NoticeListOBean item = getItem(position);
            TextView title = (TextView) view.findViewById(R.id.title_tv);
            if ("n".equals(language)) {
                title.setText(item.cateEngName + item.countStr);
            } else {
                title.setText(item.cateKorName + item.countStr);
            }
            return view;
        }
    }

    /**
     * Notice rows: when notiRegFlg is "Y" the switch sits left with a white on caption, otherwise
     * right. The position is stored as the switch's tag, so noticeCheckListener can find the
     * notice in noticeItemAdapter's current list.
     */
    public class receive2List_lvAdapter extends BaseFragmentListViewAdapter<NoticeOBean> {

        public receive2List_lvAdapter(Context i_context, int i_resId, List i_list) {
            super(i_context, i_resId, i_list);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = activity.getLayoutInflater().inflate(R.layout.item_receive_list, null);
            }
            NoticeOBean item = getItem(position);
            TextView title = (TextView) view.findViewById(R.id.title_tv);
            TextView onText = (TextView) view.findViewById(R.id.bt_on_black);
            TextView offText = (TextView) view.findViewById(R.id.bt_off_black);
            ViewGroup switchArea = (ViewGroup) view.findViewById(R.id.bt_black);
            // Paddings of 2, 4, 1.7 and 2dp converted to pixels, used for the captions in each
            // language below.
            int px_pr = Yfunction.getDp(activity, 2.0f);
            int px_pr2 = Yfunction.getDp(activity, 4.0f);
            int px_pr3 = Yfunction.getDp(activity, 1.7f);
            int px_pr4 = Yfunction.getDp(activity, 2.0f);
            if ("n".equals(language)) {
                title.setText(item.notiEngName);
                onText.setText(Const.ON_ENG);
                offText.setText(Const.OFF_ENG);
                onText.setPadding(px_pr2, 0, 0, px_pr);
                offText.setPadding(0, 0, px_pr3, px_pr);
            } else {
                title.setText(item.notiKorName);
                onText.setText(Const.ON_R_KR);
                offText.setText(Const.OFF_R_KR);
                onText.setPadding(0, 0, 0, px_pr);
                offText.setPadding(0, 0, px_pr4, px_pr);
            }
            if ("Y".equals(item.notiRegFlg)) {
                onText.setTextColor(Color.parseColor("#ffffff"));
                offText.setTextColor(Color.parseColor("#c1c1c1"));
                switchArea.setBackgroundResource(R.drawable.bt_sw_l);
            } else {
                offText.setTextColor(Color.parseColor("#ffffff"));
                onText.setTextColor(Color.parseColor("#c1c1c1"));
                switchArea.setBackgroundResource(R.drawable.bt_sw_r);
            }
            switchArea.setTag(Integer.valueOf(position));
            switchArea.setClickable(true);
            switchArea.setOnClickListener(noticeCheckListener);
            return view;
        }

    }

    /**
     * Flips the notice's notiRegFlg in place and records its position under selectedCategory.
     * Tapping the same position again removes it, so an even number of taps leaves nothing to
     * save. checkedNotices must exist, which is only the case after a NOTILIST response.
     */
    private View.OnClickListener noticeCheckListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int idx = Integer.parseInt("" + v.getTag());
            NoticeOBean item = noticeItemAdapter.getList().get(idx);
            item.notiRegFlg = "Y".equals(item.notiRegFlg) ? "N" : "Y";
            if( ! checkedNotices.get(selectedCategory).contains(idx)) {
                checkedNotices.get(selectedCategory).add(idx);
            } else {
                checkedNotices.get(selectedCategory).remove(idx);
            }
            noticeItemAdapter.notifyDataSetChanged();
        }
    };
    /**
     * One listener for every NetworkManager request made by this view, dispatched on the request
     * id.
     */
    NetworkEventListener networkListener = new NetworkEventListener(false) {
        @Override
        public void onResponse(Enum i_reqId, Object i_data) {
            // Rebuilds checkedNotices with one empty set per category, which drops unsaved
            // toggles, and computes each category's " (on/total)" label; 2 of 5 on gives " (2/5)".
            // If the detail list is open, it is refreshed with the notices of selectedCategory.
            if( i_reqId == NetworkManager.REQ_ID.NOTILIST) {
                // 서버에서 공지 목록 가져오기
                progressDialog.dismiss();
                try {
                    noticeResponse = Yfunction.getJsonStringToObject(""+i_data, ResponseNoticeOBean.class);
                    checkedNotices = new ArrayList<HashSet<Integer>>();
                    for (int i = 0; i < noticeResponse.data.size(); i++) {
                        checkedNotices.add(new HashSet<Integer>());
                    }
                    List<NoticeListOBean> items = new ArrayList<NoticeListOBean>(noticeResponse.data);
                    for (int i = 0; i < items.size(); i++) {
                        NoticeListOBean noticeListOBean = items.get(i);
                        List<NoticeOBean> list = noticeListOBean.noticeList;
                        int selectedCount = 0;
                        for (int j = 0; j < list.size(); j++) {
                            NoticeOBean item = list.get(j);
                            if( "Y".equals(item.notiRegFlg) ) {
                                selectedCount++;
                            }
                        }
                        noticeListOBean.countStr = " ("+selectedCount+"/"+noticeListOBean.noticeList.size()+")";
                    }
                    noticeCategoryAdapter.setList(items);
                    noticeCategoryAdapter.notifyDataSetChanged();
                    if( receive2ListView.getVisibility() == View.VISIBLE ) {
                        NoticeListOBean current = items.get(selectedCategory);
                        noticeItemAdapter.setList(current.noticeList);
                        noticeItemAdapter.notifyDataSetChanged();
                    }
                } catch(Exception i_e) {
                    i_e.printStackTrace();
                }
            } else if( i_reqId == NetworkManager.REQ_ID.NOTILIST_CONFIG ) {
                // 저장 완료
                try {
                    // After a save from the Save button, shows the saved popup and, whether
                    // parsing worked or not, reloads the list from the server. That reload
                    // dismisses the progress dialog opened by saveReceiveConfig.
                    ResponseNoticeConfigOBean res = Yfunction.getJsonStringToObject(""+i_data, ResponseNoticeConfigOBean.class);
                    showSavedPopup();
                    "OK".equals(res.status);
                } catch (Exception i_e) {
                    i_e.printStackTrace();
                }
                NetworkManager.getInstance().requestNotiList(networkListener);
            } else if( i_reqId == NetworkManager.REQ_ID.NOTILIST_CONFIG2 ) {
                // 저장 완료
                try {
                    // Save-on-back path: dismisses loading and shows the saved popup without
                    // reloading, because the popup's OK closes the screen.
                    dismissLoading();
                    ResponseNoticeConfigOBean res = Yfunction.getJsonStringToObject(""+i_data, ResponseNoticeConfigOBean.class);
                    showSavedPopup();
                    "OK".equals(res.status);
                } catch (Exception i_e) {
                    i_e.printStackTrace();
                }
            } else if( i_reqId == NetworkManager.REQ_ID.GET_NOTI_ALL) {
                // Only an OK status updates notiRegFlag and repaints the switch; otherwise the
                // flag keeps its value, empty at first, so SettingView asks again next time.
                dismissLoading();
                try {
                    ResponseGetNoticeAllOBean res = Yfunction.getJsonStringToObject(""+i_data, ResponseGetNoticeAllOBean.class);
                    if( "OK".equals(res.status) ) {
                        notiRegFlag = res.regFlg;
                        updateReceiveSwitch();
                    }
                } catch (Exception i_e) {
                    i_e.printStackTrace();
                }
            } else if( i_reqId == NetworkManager.REQ_ID.SET_NOTI_ALL ) {
                // Loading is dismissed only on a status other than OK or when parsing fails.
                try {
                    ResponseNoticeConfigOBean res = Yfunction.getJsonStringToObject(""+i_data, ResponseNoticeConfigOBean.class);
                    if( ! "OK".equals(res.status) ) {
                        dismissLoading();
                    }
                } catch(Exception i_e) {
                    dismissLoading();
                    i_e.printStackTrace();
                }
            }
        }
    };

    /**
     * True if any category has at least one toggled notice; false when nothing has loaded yet.
     */
    private boolean hasCheckedNotices() {
        ArrayList<HashSet<Integer>> list = checkedNotices;
        if( list == null ) return false;
        for( HashSet<Integer> set : list ) {
            if( set.size() > 0 ) return true;
        }
        return false;
    }

    /**
     * Reads the field once so that a null dialog, before any was shown, is simply skipped.
     */
    private void dismissLoading() {
        ProgressDialog dialog = progressDialog;
        if( dialog != null ) dialog.dismiss();
    }

    /**
     * Sends only toggled notices, each with its current flag, and clears every category's set as
     * it goes. With nothing to send, it shows the saved popup directly. A path equal to dialogKey
     * selects requestNotiListConfig2; anything else, such as null from the Save button, selects
     * requestNotiListConfig.
     */
    private void saveReceiveConfig(String path){
        // 변경된 항목만 전송
        // 전송 형식은 jsonarray 형태의 문자열
        // [{ "notiCode": "", "regFlg": "" }]
        JSONArray result = new JSONArray();
        for (int i = 0; checkedNotices != null && i < checkedNotices.size(); i++) {
            for (Integer position : checkedNotices.get(i)) {
                int pos = position;
                // Positions are looked up in the category's own noticeList, which holds the same
                // objects the detail list toggled.
                NoticeListOBean category = noticeCategoryAdapter.getList().get(i);
                NoticeOBean noti = category.noticeList.get(pos);
                JSONObject obj = new JSONObject();
                try {
                    obj.put("notiCode", noti.notiCode);
                    obj.put("regFlg", noti.notiRegFlg);
                    result.put(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            checkedNotices.get(i).clear();
        }
        if( result.length() > 0 ) {
            progressDialog = ProgressDialog.show(activity, "", "Please waiting...");
            if( dialogKey.equals(path) ) {
                NetworkManager.getInstance().requestNotiListConfig2(result, networkListener);
            } else {
                NetworkManager.getInstance().requestNotiListConfig(result, networkListener);
            }
        } else {
            showSavedPopup();
        }
    }
    /**
     * OK on the saved popup. From the detail list, it returns to the categories and recomputes
     * their counts; from the category list, it closes the screen.
     */
    DialogInterface.OnClickListener backDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if( receive2ListView.getVisibility() == View.VISIBLE ) {
                receive2ListView.setVisibility(View.GONE);
                receive1ListView.setVisibility(View.VISIBLE);
                if("n".equals(language)){
                    blackListTitle.setText("Push Receive List");
                }else{
                    blackListTitle.setText("PUSH 수신 목록");
                }
                computeNoticeCounts();
            } else {
                settingAddViewArea.removeAllViews();
                setting_subView = null;
            }
        }
    };

    /**
     * One-button popup in the current language whose button runs backDialogListener.
     */
    private void showSavedPopup() {
        String msg = "";
        String yes = "";

        if( "n".equals(language)) {
            msg = Const.saved_oken;
            yes = "OK";
        } else {
            msg = Const.saved_okko;
            yes = "확인";
        }
        Yfunction.showPopup(activity, "", msg, new String[]{yes}, backDialogListener);
    }

    /**
     * notiCd of the open group, or empty when none is open; refreshMessageData and refreshHandler
     * use it while depth is 1.
     */
    private String selectedNotiCd = "";

    /**
     * Maps the stored name to its ordinal (NORMAL 0, NIGHT_SLEEP 1, ALWAYS_SLEEP 2); a missing or
     * empty value means NORMAL. A name that is not in the enum makes valueOf throw.
     */
    private void restoreSleepMode() {
        String mode = CommonUtil.getPref(activity,"SLEEP_MODE");
        int idx = 0;
        if( mode != null && !"".equals(mode) ) {
            idx = SLEEP_MODE.valueOf(mode).ordinal();
        }
        applySleepMode(idx);
    }

    /**
     * The ordinal order must match the order of the buttons inside sleep_ll, because
     * applySleepMode highlights the child at the same index.
     */
    public enum SLEEP_MODE {
        NORMAL , NIGHT_SLEEP , ALWAYS_SLEEP
    }

    /**
     * Stores the mode name, highlights the button at idx and resets the others, then asks the
     * application to reload the mode. idx must be 0 to 2, and every child of sleep_ll must be a
     * Button; 1 stores NIGHT_SLEEP and highlights the second button.
     */
    private void applySleepMode(int idx) {
        LinearLayout linearLayout = (LinearLayout)rootView.findViewById(R.id.sleep_ll);
        CommonUtil.setPref(activity, "SLEEP_MODE", SLEEP_MODE.values()[idx].toString());
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            Button btn = (Button) linearLayout.getChildAt(i);
            if( idx == i ) {
                btn.setBackgroundResource(R.drawable.on_btn);
            } else {
                btn.setBackgroundResource(R.drawable.off_btn);
            }
        }

        PotalApp.getAppContext().requestService( "loadSleepMode" );
    }

    /**
     * Requires noticeResponse. It writes countStr on the shared category objects, so the category
     * list shows the new counts once its adapter is notified.
     */
    private void computeNoticeCounts() {
        List<NoticeListOBean> items = new ArrayList<NoticeListOBean>(noticeResponse.data);
        for (int i = 0; i < items.size(); i++) {
            NoticeListOBean noticeListOBean = items.get(i);
            List<NoticeOBean> list = noticeListOBean.noticeList;
            int selectedCount = 0;
            for (int j = 0; j < list.size(); j++) {
                NoticeOBean item = list.get(j);
                if( "Y".equals(item.notiRegFlg) ) {
                    selectedCount++;
                }
            }
            noticeListOBean.countStr = " ("+selectedCount+"/"+noticeListOBean.noticeList.size()+")";
        }
    }

    /**
     * Runs on the thread pool. It marks the group read in the local DB with id +13, whose true
     * result triggers a full refresh, then sends SET_MSGRECP_SHOWFLAG with the 32-byte user id
     * followed by notiCd.
     */
    private void markNotiRead(final String notiCd) {
        new AsyncTask<Void, Integer, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Safe to call from the pool thread because the handler runs the overlay change on
                // its own thread.
                progressHandler.sendEmptyMessage(0);
                DBManager.getInstance().call(dbIdBase + 13, "updateReadNoti", new Object[]{notiCd});
                String userId = CommonUtil.getPrefID();
                lengthHolder[0] = 10240;
                flag.flag = 32L;
                flag.timeOut = Const.pushServerTimeOut;
                byte[] b = CommonUtil.strCharsetBytes(userId, 32, Charset.forName("UTF-8"));
                String s = new String(b);
                Yfunction.Log("readNotiMsg notiCD : " + notiCd);
                Yfunction.erbcall("SET_MSGRECP_SHOWFLAG", s + notiCd, lengthHolder, flag);
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns "" when decoding fails, for example on a malformed percent sequence; plus signs
     * become spaces, and a null argument becomes the text "null".
     */
    private String decodeUrlText(String str) {
        String ret = "";
        try {
            ret = URLDecoder.decode(""+str, "utf-8");
        } catch (Exception e) { e.printStackTrace(); }
        return ret;
    }

    /**
     * Only writes idd to the log, so instances can be told apart.
     */
    public void getIdd() {
        Yfunction.Log( "idd : " + idd);
    }

    /**
     * Reflects only permissions already granted when permissionExternalStorage last ran.
     */
    public boolean isStoragePermission = false;
    /**
     * Sets the flag from the current grant state. If either permission is missing, it shows a
     * toast when Android advises a rationale and requests both with request code 200. The grant
     * arrives asynchronously, so this call leaves the flag false and the download does not start
     * until a later tap.
     */
    public void permissionExternalStorage(){

        int permissionCheck1 = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionCheck2 = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);

        if(permissionCheck1 == PackageManager.PERMISSION_GRANTED && permissionCheck2 == PackageManager.PERMISSION_GRANTED) {
            isStoragePermission = true;

        }else {
            isStoragePermission = false;
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(activity, "외부 저장소 사용이 필요합니다. 반드시 권한 설정해주세요.", Toast.LENGTH_LONG).show();
                ActivityCompat.requestPermissions(activity, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                },200);
            }else {

                ActivityCompat.requestPermissions(activity, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                }, 200);
            }
        }

    }

    /**
     * Rows for an open group's messages, each with delete, file and site buttons. Their listeners
     * find the row from the position stored in the tag and index subMessageItems with it.
     */
    class SubMessageAdapter extends BaseAdapter {
        /**
         * Set by deleteClickListener just before the confirmation dialog opens; deleteListener
         * deletes by deleteIdx.
         */
        String deleteUnicseq;
        String deleteNotiCd;
        String deleteIdx;
        /**
         * Deletes the row by its idx with DB id +9. A true result re-queries both lists, and an
         * empty sub-list then closes the sub-screen.
         */
        DialogInterface.OnClickListener deleteListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                progressHandler.sendEmptyMessage(0);
                DBManager.getInstance().call(dbIdBase + 9, "DeleteOne", new Object[]{deleteIdx});
            }
        };

        /**
         * Reads the row's idx and other fields at tap time and asks for confirmation in the
         * current language.
         */
        private View.OnClickListener deleteClickListener = new View.OnClickListener() {   //삭제 버튼
            @Override
            public void onClick(View v) {
                int idx = (Integer) v.getTag();

                HashMap hm = subMessageItems.get(idx);

                String MSGEN = Const.Delete_MSG_One_en;
                String MSGKO = Const.Delete_MSG_One_ko;

                String del_text = null;

                if ("n".equals(CommonUtil.getPref(activity, "lang"))) {
                    del_text = MSGEN;
                } else {
                    del_text = MSGKO;
                }

                deleteUnicseq = "" + hm.get("unicseq");
                deleteNotiCd = "" + hm.get("notiCd");
                deleteIdx = "" + hm.get("idx");

                DialogUtils.yesno(activity, del_text, deleteListener, null);
            }

        };

        /**
         * Shows a cancelable loading dialog, then on a daemon thread checks storage permission and
         * downloads the file named by url; without permission it only dismisses the dialog.
         */
        private View.OnClickListener detailClickListener = new View.OnClickListener() {  //파일다운로드 버튼

            @Override
            public void onClick(View v) {

                int idx = (Integer) v.getTag();
                HashMap hm = subMessageItems.get(idx);
                final String timestamp = "" + hm.get("timestamp"); //날짜 string
                final String datetime = "" + hm.get("datetime"); //시간
                final String url = "" + hm.get("url"); //파일 링크 string
                final String notiCd = "" + subMessageItems.get(idx).get("notiCd");
                final String seq = "" + subMessageItems.get(idx).get("seq");
                final String idx_msg = "" +subMessageItems.get(idx).get("idx");
                final String msgYn = "" +subMessageItems.get(idx).get("msgYn");
                timestamp.substring(0, 8);

                fileDownDialog = ProgressDialog.show(activity, "", "Loading..");
                fileDownDialog.setCancelable(true);

                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        permissionExternalStorage();
                         if(isStoragePermission) {
                             File_Down(datetime, seq, url);
                         } else {
                             fileDownDialog.dismiss();
                         }
                    }
                });
                thread.setDaemon(true);
                thread.start();
            }
        };

        private View.OnClickListener siteClickListener = new View.OnClickListener() {  // 사이트 이동
            @Override
            public void onClick(View v) {
                if(NewMain.webview == null) return;
                Object[] data = (Object[])v.getTag();
                String site = "" + data[0];
                int idx = Integer.parseInt(""+data[1]);
                final String notiCd = "" + subMessageItems.get(idx).get("notiCd");
                final String seq = "" + subMessageItems.get(idx).get("seq");
                final String idx_msg = "" +subMessageItems.get(idx).get("idx");
                final String msgYn = "" +subMessageItems.get(idx).get("msgYn");

                Yfunction.Log("site : "+site);

                if( site.indexOf("home.example.") > -1 ||
                        site.indexOf("find.example.") > -1 ||
                        site.indexOf("notices.example.") > -1 ) {
                    if( site.indexOf("notices.example.") > -1 ) {
                        // Chooses the separator the link needs: a link ending in "?id=3" becomes
                        // "?id=3&isApp=0", and one without "?" gets "?isApp=0".
                        if( site.indexOf("?") > -1 ) {
                            site += "&isApp=0";
                        } else {
                            site += "?isApp=0";
                        }
                    }

                    NewMain.webview.loadUrl(site);
                    activity.goMainAndCloseMenu();

                } else {

                    if( site.indexOf("http") <= -1 ) {
                        site = "http://" + site;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse( site ) );
                    activity.startActivity(intent);
                }
            }
        };

        ArrayList<HashMap> items;
        public SubMessageAdapter(ArrayList<HashMap> items) {
            this.items = items;
        }
        public void setItems(ArrayList<HashMap> items) { this.items = items; }
        @Override
        public int getCount() {
            if( items == null ) return 0;
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            // Unlike MessageListAdapter, this returns the actual row map.
            return items.get(i);
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            View view;
            if (v == null) {
                LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = mInflater.inflate(R.layout.item_msg_sub, null);
            } else {
                view = v;
            }

            final HashMap hm = items.get(position);

            final  ViewGroup fileBox= (ViewGroup)view.findViewById(R.id.file_box); //파일박스
            final  ImageView fileLin= (ImageView)view.findViewById(R.id.file_lin);  //파일아이콘
            final TextView bt_url_msg = (TextView)view.findViewById(R.id.bt_url_msg);  //파일 리스트
            final ImageView fileDown = (ImageView)view.findViewById(R.id.file_down); //파일다운로드 할수 있는 아이콘

            final ImageView msgIm = (ImageView)view.findViewById(R.id.im_msg);
            final ImageView delImg = (ImageView) view.findViewById(R.id.bt_del_msg); // delete 삭제버튼
            final TextView msgDate = (TextView)view.findViewById(R.id.tv_date);  //날짜
            final TextView msgContent = (TextView)view.findViewById(R.id.tv_content);  //내용
            final TextView infoTv = (TextView) view.findViewById(R.id.info_tv);
            final TextView gositeTv = (TextView) view.findViewById(R.id.gosite_tv);

            final ViewGroup gositeArea = (ViewGroup) view.findViewById(R.id.gositeArea_ll);

            final LinearLayout bottomArea = (LinearLayout)view.findViewById(R.id.bottomArea_ll);
            final LinearLayout infoArea = (LinearLayout)view.findViewById(R.id.infoArea_ll);

            //삭제하기
            delImg.setTag(Integer.valueOf(position));
            delImg.setOnClickListener(deleteClickListener);

            final String timestamp = "" + hm.get("timestamp"); //날짜 string
            final String datetime = "" + hm.get("datetime"); //시간
            final String url = "" + hm.get("url");
            Log.i("url",url);

            //파일다운로드
            bt_url_msg.setTag(Integer.valueOf(position));
            bt_url_msg.setOnClickListener(detailClickListener);
            // Same YYYYMMDDhhmm to YYYY.MM.DD hh:mm formatting as the group rows; a timestamp
            // shorter than twelve characters throws.
            msgDate.setText(timestamp.substring(0, 4) + "." + timestamp.substring(4, 6) + "." + timestamp.substring(6, 8) + " " + timestamp.substring(8, 10) + ":" + timestamp.substring(10, 12));

            String kor_name = "" + hm.get("senderNameKor");
            String kor_org = "" + hm.get("senderOrgKor");
            String eng_name = "" + hm.get("senderNameEng");
            String eng_org = "" + hm.get("senderOrgEng");

            String info = "";
            String site = "";
            String content = "";
            // Sender line: the name, the organisation when the name is empty, or "Name | Org" when
            // both are present.
            if ("n".equals(language)) {
                if ("".equals(eng_name)) {
                    info = eng_org;
                } else {
                    info = eng_name;
                    if( ! "".equals(eng_org)) {
                        info += " | "+eng_org;
                    }
                }
                // English prefers linkEng and falls back to link; Korean uses link only. A missing
                // key yields the text "null" rather than "", so it is treated as present.
                site = "" + hm.get("linkEng");
                if("".equals(site)) {
                    site = "" + hm.get("link");
                }
                gositeTv.setText("Go to the site");
                // English content falls back to the Korean content when decoding gives an empty
                // result.
                content = decodeUrlText( "" + hm.get("contentEng") );
                if( "".equals(content) ) {
                    content = decodeUrlText("" + hm.get("content"));
                }
            } else {
                if ("".equals(kor_name)) {
                    info = kor_org;
                } else {
                    info = kor_name;
                    if( ! "".equals(kor_org)) {
                        info += " | "+kor_org;
                    }
                }

                site = "" + hm.get("link");
                gositeTv.setText("사이트 이동");
                content = decodeUrlText("" + hm.get("content"));
            }

            if( "".equals(info) ) {
                infoArea.setVisibility(View.GONE);
            } else {
                infoArea.setVisibility(View.VISIBLE);
            }

            // INVISIBLE rather than GONE keeps the site area's space in the row layout.
            if( "".equals(site) ) {
                gositeArea.setVisibility(View.INVISIBLE);
            } else {
                gositeArea.setTag(new Object[]{site, Integer.valueOf(position)});
                gositeArea.setVisibility(View.VISIBLE);
                gositeArea.setOnClickListener(siteClickListener);
            }

            // Without a file, the file box keeps its space while the download icon and name are
            // removed.
            if( "".equals(url) ) {
                fileBox.setVisibility(View.INVISIBLE);
                fileDown.setVisibility(View.GONE);
                bt_url_msg.setVisibility(View.GONE);
            } else {
                fileBox.setVisibility(View.VISIBLE);
                fileDown.setVisibility(View.VISIBLE);
                bt_url_msg.setVisibility(View.VISIBLE);
                bt_url_msg.setText(url);
            }

            // The icon and the bottom strip are hidden only when both url and site are empty.
            if( "".equals(url+site) ) {
                fileLin.setVisibility(View.GONE);
                bottomArea.setVisibility(View.GONE);
            } else {
                fileLin.setVisibility(View.VISIBLE);
                bottomArea.setVisibility(View.VISIBLE);
            }

            infoTv.setText(info);
            msgContent.setText(content);

            return view;
        }
        /**
         * Returns the list last passed in through the constructor or setItems.
         */
        public ArrayList<HashMap> getItems(){ return items; }

        /**
         * Row ids are not used; every row reports 0.
         */
        @Override
        public long getItemId(int arg0) {
            return 0;
        }

    }

}
