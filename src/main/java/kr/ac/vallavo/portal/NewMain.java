/*
 * Hosts the campus portal in a main WebView, with a bottom button bar, a side drawer holding
 * Main_Tab, and a quick-menu grid. onCreate hands the activity to Main_Tab and calls initScreen,
 * which registers listeners, sets the labels and calls init. init wires the buttons and loads the
 * SSO login page through isWebview. PortalWebViewClient routes every navigation: portal pages stay
 * in the WebView, downloads go through a hidden WebView to DownloadManager, previews open
 * WebViewAct, and other hosts open in the external browser. The static webview, instance and
 * background fields are shared with other classes, and background decides in onResume whether
 * PasswordActivity is shown.
 */
package kr.ac.vallavo.portal;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;

import kr.ac.vallavo.portal.adapter.AdapterGrid;
import kr.ac.vallavo.portal.common.BaseActivity;
import kr.ac.vallavo.portal.common.CommonUtil;
import kr.ac.vallavo.portal.common.Const;
import kr.ac.vallavo.portal.common.DialogUtils;
import kr.ac.vallavo.portal.common.EllipsizingTextView;
import kr.ac.vallavo.portal.common.Noti;
import kr.ac.vallavo.portal.common.SessionCookie;
import kr.ac.vallavo.portal.common.yutil.DBManager;
import kr.ac.vallavo.portal.common.yutil.IsPressTouchEvent;
import kr.ac.vallavo.portal.common.yutil.NetworkEventListener;
import kr.ac.vallavo.portal.common.yutil.NetworkManager;
import kr.ac.vallavo.portal.common.yutil.Yfunction;
import kr.ac.vallavo.portal.common.yutil.protocol.ibean.DB_tb_msg_IBean;
import kr.ac.vallavo.portal.retrofit.response.MobileMenu;
import kr.ac.vallavo.portal.service.PersistentService;

import org.jsoup.Jsoup;

@SuppressLint("SetJavaScriptEnabled")
public class NewMain extends BaseActivity {
    static ViewGroup messageRow;
    /**
     * Static so PortalWebViewClient can reach it as NewMain.webview. init reassigns it on every
     * onCreate, so it always refers to the view of the most recently created instance.
     */
    public static WebView webview;
    public static String str_NewMsg = "";
    /**
     * Request code for the message detail screen. In onActivityResult a RESULT_OK for this code
     * closes the drawer through goMainAndCloseMenu.
     */
    public static int ReqAct_Detail_Msg = 111;
    View rootView;
    public Main_Tab mFrag_tab;
    /**
     * Becomes true when the screen turns off while the "pin" preference is "y", or when
     * backgroundCheckHandler runs after onPause. onResume reads it to decide whether to launch
     * PasswordActivity and then clears it. onCreate resets it to false.
     */
    public static boolean background;
    /**
     * Set in onStart and onResume and cleared in onDestroy, so it is non-null only while this
     * activity is between those calls.
     */
    public static NewMain instance = null;
    ViewGroup messageAreaLayout, contactsLayout, previousAreaLayout, homeAreaLayout, nextAreaLayout, menuAreaLayout, settingAreaLayout;
    DrawerLayout drawerLayout;
    GridView quickGrid;
    private LinearLayout quickMenuLayout;
    ProgressDialog loadingDialog;
    private static final int defaultLevel = 1;
    String receiptSeed;
    /**
     * Filled by receipt from its first two arguments before they are joined into the receipt
     * payload.
     */
    byte[] receiptHeader, receiptTail;
    boolean webInitialized = false;
    TextView badgeView;
    /**
     * Refreshed from the "SLEEP_MODE" preference on every onPause; it decides whether the
     * background-app check is started.
     */
    Main_Tab.SLEEP_MODE sleepMode;
    /**
     * Registered by registerScreenReceiver during onCreate and removed in onDestroy. Screen-off
     * marks the app as backgrounded only when the PIN lock preference is "y", so the next onResume
     * asks for the PIN. Screen-on is only logged.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                Log.i("Check", "newmain Screen went OFF");
                if ("y".equals(CommonUtil.getPref(getApplicationContext(), "pin"))) {
                    background = true;
                }
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                Log.i("Check", "newmain Screen went ON");
            }
        }
    };
    /**
     * Request code used by openFileChooser. onActivityResult hands the picked files to
     * filePathCallbackLollipop when it sees this code.
     */
    public static final int FILECHOOSER_LOLLIPOP_RESULTCODE = 2;
    /**
     * Holds the callback from onShowFileChooser until onActivityResult answers it. Each callback
     * must be answered once, so a new chooser first answers any earlier pending one with null.
     */
    public ValueCallback<Uri[]> filePathCallbackLollipop;


    public void asdf(View view) {
        Toast.makeText(this, "onclick", Toast.LENGTH_LONG).show();
        String url = "http://asdfasjfhkasdjfasdf.asvzxcjvkvasd";
        webview.loadUrl(url);
    }

    public void asdf111(View view) {
        Yfunction.Log("asdf111");
    }


    /**
     * Starts empty; toggleQuickMenu uses its emptiness to choose between fetching the menu page
     * and rebuilding the grid. menuHandler and MyJavascriptInterface replace it as a whole rather
     * than adding to it.
     */
    private ArrayList<MobileMenu> menuItems = new ArrayList<>();

    /**
     * Set in onCreate so that the first onResume posts closeMenuHandler once. That first close()
     * is also what creates drawerLayout and attaches drawerListener.
     */
    boolean firstResume = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        background = false;
        Yfunction.Log("newmain oncreate");
        rootView = inflateLayout(R.layout.newmain);
        setContentView(rootView);
        mFrag_tab = (Main_Tab) findViewById(R.id.mFrag_tab);
        mFrag_tab.setActivity(this);
        firstResume = true;
        PersistentService.ActivityInit = true;
        initScreen();

        permissionALL();
    }


    /**
     * Labels are English only when the "lang" preference is exactly "n". Any other value,
     * including an empty one, gives Korean labels. The same "n" test picks the language for every
     * toast and dialog in this class.
     */
    public void changeLanguageBtn() {
        TextView msgTv = (TextView) rootView.findViewById(R.id.bt_messageTitle_tv);
        TextView conTv = (TextView) rootView.findViewById(R.id.contactsTitle_tv);
        TextView preTv = (TextView) rootView.findViewById(R.id.bt_prviewTitle_tv);
        TextView homTv = (TextView) rootView.findViewById(R.id.bt_homeimgTitle_tv);
        TextView nexTv = (TextView) rootView.findViewById(R.id.bt_nextTitle_tv);
        TextView menTv = (TextView) rootView.findViewById(R.id.bt_menubookTitle_tv);
        TextView setTv = (TextView) rootView.findViewById(R.id.bt_settingTitle_tv);
        if ("n".equals(CommonUtil.getPref(this, "lang"))) {
            msgTv.setText("Message");
            conTv.setText("Contact");
            preTv.setText("Prev");
            homTv.setText("Home");
            nexTv.setText("Next");
            menTv.setText("Menu");
            setTv.setText("Setting");
        } else {
            msgTv.setText("소식");
            conTv.setText("연락처");
            preTv.setText("이전");
            homTv.setText("홈");
            nexTv.setText("다음");
            menTv.setText("메뉴");
            setTv.setText("설정");
        }
    }

    /**
     * Touch listener shared by the seven bottom buttons. ispress treats the button as a
     * LinearLayout with the icon at child 0 and a TextView at child 1, so changing that layout
     * order breaks the casts. click does not act inline; it posts the view to clickHandler.
     */
    IsPressTouchEvent pressListener = new IsPressTouchEvent() {
        @Override
        public void click(View v) {
            Message msg = new Message();
            msg.obj = new Object[]{v};
            clickHandler.sendMessage(msg);
        }

        @Override
        public void ispress(View v, boolean ispress) {
            if (v == null)
                return;

            LinearLayout linLayout = (LinearLayout) v;
            View imageView = linLayout.getChildAt(0);
            TextView textView = (TextView) linLayout.getChildAt(1);

            String strTag = "" + v.getTag();
            if (ispress) {
                imageView.setPressed(true);
                // Pressed labels use this ARGB colour and released labels use the grey in the
                // other branch; the icon shows its own pressed state through setPressed.
                int color = 0xFF2055A5;
                textView.setTextColor(color);
            } else {
                imageView.setPressed(false);
                int color = 0xFF848484;
                textView.setTextColor(color);
            }
        }
    };

    // 눌린 뷰의 클릭을 메시지로 넘겨 처리
    private Handler clickHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Unpacks the view from the one-element Object array built in pressListener.click; a
            // malformed obj is caught and ignored. performClick then reaches menuClickListener and
            // OnClickfrm.
            View view = null;
            if (msg.obj != null) {
                try {
                    Object[] obj = (Object[]) msg.obj;
                    view = (View) obj[0];
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (view != null)
                view.performClick();
            return false;
        }
    });

    /**
     * Must run after setContentView, because every view is looked up in rootView. It sizes the
     * drawer panels, gives all bottom buttons the same touch and click listeners and starts the
     * first portal load. The help overlay is shown only while the "close_f" preference is empty.
     * closeHelpListener sets that preference to "y", so the guide appears on first launch only,
     * with the portrait or landscape image matching the current orientation.
     */
    public void init() {
        messageRow = (ViewGroup) rootView.findViewById(R.id.bt_message_rl);
        messageAreaLayout = (ViewGroup) rootView.findViewById(R.id.bt_messageArea_ll);
        contactsLayout = (ViewGroup) rootView.findViewById(R.id.contacts_ll);
        previousAreaLayout = (ViewGroup) rootView.findViewById(R.id.bt_prviewArea_ll);
        homeAreaLayout = (ViewGroup) rootView.findViewById(R.id.bt_homeArea_ll);
        nextAreaLayout = (ViewGroup) rootView.findViewById(R.id.bt_nextArea_ll);
        menuAreaLayout = (ViewGroup) rootView.findViewById(R.id.bt_menubookArea_ll);
        settingAreaLayout = (ViewGroup) rootView.findViewById(R.id.bt_settingArea_ll);

        quickGrid = (GridView) rootView.findViewById(R.id.grid_q);
        helpLayout = (ViewGroup) rootView.findViewById(R.id.help_layout);
        webview = (WebView) rootView.findViewById(R.id.webview_v);
        quickMenuLayout = (LinearLayout) rootView.findViewById(R.id.qmenue_lin);
        badgeView = (TextView) rootView.findViewById(R.id.img_count);
        closeHelpButton = (ImageButton) rootView.findViewById(R.id.close_help);

        updateDrawerSize();

        messageAreaLayout.setOnTouchListener(pressListener);
        contactsLayout.setOnTouchListener(pressListener);
        previousAreaLayout.setOnTouchListener(pressListener);
        homeAreaLayout.setOnTouchListener(pressListener);
        nextAreaLayout.setOnTouchListener(pressListener);
        menuAreaLayout.setOnTouchListener(pressListener);
        settingAreaLayout.setOnTouchListener(pressListener);

        messageAreaLayout.setOnClickListener(menuClickListener );
        contactsLayout.setOnClickListener(menuClickListener);
        previousAreaLayout.setOnClickListener(menuClickListener);
        homeAreaLayout.setOnClickListener(menuClickListener);
        nextAreaLayout.setOnClickListener(menuClickListener);
        menuAreaLayout.setOnClickListener(menuClickListener);
        settingAreaLayout.setOnClickListener(menuClickListener);

        // Lets a long press on the page reach onCreateContextMenu, which offers the file-download
        // item.
        registerForContextMenu(webview);
        isWebview("main");

        quickMenuLayout.setOnClickListener(menuClickListener);

        if ("".equals(CommonUtil.getPref(this, "close_f"))) {
            helpLayout.setVisibility(View.VISIBLE);
            int orientation = getResources().getConfiguration().orientation;

            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                helpLayout.setBackgroundResource(R.drawable.guide_p);
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                helpLayout.setBackgroundResource(R.drawable.guide_l);
            }

        } else {
            helpLayout.setVisibility(View.GONE);
        }

        closeHelpButton.setOnClickListener(closeHelpListener);


    }

    /**
     * Off-screen WebView. PortalWebViewClient.onLoadResource loads download URLs into it, so the
     * file goes through hiddenDownloadListener while the page in webview stays where it is.
     */
    WebView hiddenWebView;

    /**
     * The hidden WebView is set up on every call. Only the "main" argument configures the main
     * WebView, creates jsBridge and stores the cookie. Any other argument just reloads the same
     * login page with the existing client and bridge, so a "main" call must have come first.
     */
    public void isWebview(String urls) {
        hiddenWebView = (WebView) findViewById(R.id.hidden_wv);
        hiddenWebView.getSettings().setJavaScriptEnabled(true);
        hiddenWebView.setDownloadListener(hiddenDownloadListener);
        if (urls.equals("main")) {
            webview.removeAllViews();
            webview.getSettings().setJavaScriptEnabled(true);

            // Guarded because setMixedContentMode exists only from Lollipop. With NEVER_ALLOW, a
            // secure portal page will not load plain-http resources.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);


            webview.setFocusable(true);
            webview.setDownloadListener(downloadListener);
            webview.setWebChromeClient(chromeClient);
            webview.setVisibility(View.VISIBLE);
            webview.getSettings().setJavaScriptEnabled(true);
            webview.getSettings().setDomStorageEnabled(true);
            webview.getSettings().setDatabaseEnabled(true);
            jsBridge = new JsBridge(this);

            CommonUtil.getPref(this, "lang");
            String urls2 = "https://portal.campus.example/" + "/user/ssoLoginProcess.face?isApp=0";
            Yfunction.Log("urls : " + urls2);

            // The cookie string for the login URL is saved in the "cookie" preference before the
            // load. downloadFile later sends that preference as the Cookie header of
            // DownloadManager requests.
            cookieManager = CookieManager.getInstance();
            CommonUtil.setPref(this, "cookie", cookieManager.getCookie(urls2));

            webview.setWebViewClient(portalWebClient);
            // Page scripts reach JsBridge as window.app; its call and fnSendCookies methods are
            // the only entry points the page gets.
            webview.addJavascriptInterface(jsBridge, "app");
            webview.loadUrl(urls2);
        } else {
            CommonUtil.getPref(this, "lang");
            webview.removeAllViews();
            webview.setVisibility(View.VISIBLE);
            String urls2 = "https://portal.campus.example/" + "/user/ssoLoginProcess.face?isApp=0";
            Yfunction.Log("urls : " + urls2);

            webview.setWebViewClient(portalWebClient);
            webview.addJavascriptInterface(jsBridge, "app");
            webview.loadUrl(urls2);
        }
    }

    ViewGroup helpLayout;
    ImageButton closeHelpButton;
    View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            OnClickfrm(v);
        }
    };
    /**
     * Dispatches by view id. Every branch except the quick-menu toggle hides the quick menu first.
     * Message and setting switch Main_Tab to tab 0 or 1 only when another tab is showing, then
     * open the drawer. Back and forward install a fresh PortalWebViewClient after moving through
     * history. Home reruns isWebview("main"), which loads the login page again rather than
     * returning through history.
     */
    public void OnClickfrm(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.bt_messageArea_ll:
                quickMenuLayout.setVisibility(View.GONE);
                if (mFrag_tab.TAB_MENU != 0) {
                    mFrag_tab.ChangeTabView(0);
                }
                open();
                break;
            case R.id.bt_menubookArea_ll:

                Yfunction.Log("v.getVisibility()==View.VISIBLE " + (v.getVisibility() == View.VISIBLE));
                // Showing the menu calls toggleQuickMenu, which fetches the menu page the first
                // time and otherwise only rebuilds the grid. Hiding needs no further work.
                if (quickMenuLayout.getVisibility() == View.VISIBLE) {
                    quickMenuLayout.setVisibility(View.GONE);
                } else {
                    quickMenuLayout.setVisibility(View.VISIBLE);
                    toggleQuickMenu();
                }
                break;
            case R.id.bt_settingArea_ll:
                quickMenuLayout.setVisibility(View.GONE);
                if (mFrag_tab.TAB_MENU != 1) {
                    mFrag_tab.ChangeTabView(1);
                }
                open();
                break;
            case R.id.contacts_ll:
                quickMenuLayout.setVisibility(View.GONE);
                webview.loadUrl("https://portal.campus.example/portal/default/mobile/contact.page");
                break;
            case R.id.bt_prviewArea_ll:
                quickMenuLayout.setVisibility(View.GONE);
                if (webview.canGoBack()) {
                    webview.goBack();
                    webview.setWebViewClient(new PortalWebViewClient());
                }
                break;
            case R.id.bt_nextArea_ll:
                quickMenuLayout.setVisibility(View.GONE);
                if (webview.canGoForward()) {
                    webview.goForward();
                    webview.setWebViewClient(new PortalWebViewClient());
                }
                break;

            case R.id.bt_homeArea_ll:
                quickMenuLayout.setVisibility(View.GONE);
                isWebview("main");
                break;
            case R.id.qmenue_lin:
                quickMenuLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Does nothing until close() has created drawerLayout, which the first onResume triggers
     * through closeMenuHandler. The open flag must be set before openDrawer, because
     * drawerListener closes every drawer on a state change while the flag is false.
     */
    public void open() {
        if (drawerLayout == null)
            return;

        open = true;
        drawerLayout.openDrawer(rootView.findViewById(R.id.left_rl));
    }



    /**
     * Creates drawerLayout and attaches drawerListener on first use, so open() depends on this
     * having run once.
     */
    public void close() {
       if (drawerLayout == null) {
            drawerLayout = (DrawerLayout) rootView.findViewById(R.id.dl);
            drawerLayout.setDrawerListener(drawerListener);
        }
        Yfunction.Log("close!!!");
        drawerLayout.closeDrawers();
    }

    public void goMainAndCloseMenu() {
        close();
    }


    /**
     * A request is made only when CALL_PHONE is missing, and it then asks for the call and both
     * storage permissions together. If CALL_PHONE is already granted, nothing is requested even
     * when storage is not. Both branches send the same request; the rationale check only adds the
     * toast.
     */
    public void permissionALL() {
        // 파일, 전화 퍼미션
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_CONTACTS)) {
                Toast.makeText(this, "해당 앱을 이용하기 위해서 반드시 권한 설정해주세요.",
                        Toast.LENGTH_LONG).show();

                ActivityCompat.requestPermissions(this, new String[]{
                                Manifest.permission.CALL_PHONE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                        },
                        PERMISSIONS_ALL);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{
                                Manifest.permission.CALL_PHONE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                        },
                        PERMISSIONS_ALL);
            }
        }
    }

    /**
     * Set true only by a check that found both storage permissions granted, or by a granted
     * PERMISSIONS_EXTERNAL_STORAGE result. The download listeners read it right after
     * permissionExternalStorage returns, so a download that triggers the system dialog does not
     * start; the user must start it again after granting.
     */
    public boolean isStoragePermission = false;
    public boolean isCallPermission = false;
    /**
     * The three request codes are matched in onRequestPermissionsResult to decide which flag to
     * update and which message to show.
     */
    public static final int PERMISSIONS_EXTERNAL_STORAGE = 200;
    public static final int PERMISSIONS_CALL = 201;

    public static final int PERMISSIONS_ALL = 202;
    // 파일만 퍼미션
    public void permissionExternalStorage() {
        // Both write and read must already be granted for the flag to become true at once.
        // Otherwise the flag is set false and the system dialog is requested, and its answer
        // arrives later in onRequestPermissionsResult.
        int storagePermissionWrite = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        int storagePermissionRead = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);

        if (storagePermissionWrite != PackageManager.PERMISSION_GRANTED ||
                storagePermissionRead != PackageManager.PERMISSION_GRANTED) {
            isStoragePermission = false;
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_CONTACTS)) {
                Toast.makeText(this, "외부 저장소 사용이 필요합니다. 반드시 권한 설정해주세요.",
                        Toast.LENGTH_LONG).show();
                ActivityCompat.requestPermissions(this,
                        new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        },
                        PERMISSIONS_EXTERNAL_STORAGE);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        },
                        PERMISSIONS_EXTERNAL_STORAGE);
            }
        } else {
            isStoragePermission = true;
        }
    }

    public void permissionCall() {
        // Works like the storage check: isCallPermission is true at once only when CALL_PHONE is
        // already granted. Otherwise the flag is false and the grant arrives later through
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            isCallPermission = false;
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_CONTACTS)) {
                Toast.makeText(this, "전화 걸기 위해 필요합니다. 반드시 권한 설정해주세요.",
                        Toast.LENGTH_LONG).show();
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CALL_PHONE},
                        PERMISSIONS_CALL);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CALL_PHONE},
                        PERMISSIONS_CALL);
            }
        } else {
            isCallPermission = true;
        }
    }

    /**
     * Parses the JSON array string in msg.obj into MobileMenu items with Gson, replaces menuItems
     * and rebuilds the grid. A null, malformed or non-array payload is caught and leaves the old
     * list in place. It was created on the main thread, so showQuickMenu runs where views may be
     * touched.
     */
    Handler menuHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String jsonString = (String) msg.obj;
            try {
                Gson g = new Gson();
                JsonArray array = g.fromJson(jsonString, JsonArray.class);
                ArrayList<MobileMenu> readerList = new ArrayList<>();
                for (JsonElement js : array) {
                    Log.e("DEV", "element : " + js.toString());
                    readerList.add(new Gson().fromJson(js.toString(), MobileMenu.class));
                }
                menuItems = readerList;
                showQuickMenu();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Every download the hidden WebView starts goes to downloadFile once storage permission is
     * already held. The content type and length are not used; downloadFile works out the type from
     * the file name.
     */
    private DownloadListener hiddenDownloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
            permissionExternalStorage();
            if (isStoragePermission) {
                downloadFile(contentDisposition, url);
            }
        }
    };

    /**
     * The main WebView starts a download only when the URL contains both marker substrings. Any
     * other download started from the main page is dropped. Matching URLs loaded as resources are
     * usually sent to the hidden WebView by onLoadResource instead.
     */
    DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            if (url.indexOf("fileMngr?cmd=down") != -1 && url.indexOf("fileDownload4Req.face?") != -1) {

                permissionExternalStorage();
                if (isStoragePermission) {
                    downloadFile(contentDisposition, url);
                }
            }
        }
    };


    public void setDummyPush() {
        // 환영 메시지를 로컬 DB에 넣고 알림으로 보여준다
        Yfunction.Log("setDummyPush");
        // "firstDb" is written first, so closeHelpListener, which queues this only while that
        // preference is empty, never queues it again.
        CommonUtil.setPref(this, "firstDb", "true");

        String contentP = CommonUtil.getPref(getApplicationContext(), "content");
        String contentEngP = CommonUtil.getPref(getApplicationContext(), "contentEng");
        String idP = CommonUtil.getPrefID();

        DB_tb_msg_IBean dummyChatBean = new DB_tb_msg_IBean();
        dummyChatBean.setSeq("welcomeMsg");
        dummyChatBean.setSvcCd("U0011");
        dummyChatBean.setNotiCd("N0011");
        dummyChatBean.setTimestamp("" + Yfunction.getCurrentTime());
        dummyChatBean.setContent(contentP);
        dummyChatBean.setContentEng(contentEngP);
        dummyChatBean.setMsgYn("true");
        dummyChatBean.setDatetime("" + Yfunction.getCurrentTime2());
        dummyChatBean.setId_t(idP);
        dummyChatBean.setSender_kr("%EC%9D%BC%EB%B0%98%EA%B3%B5%EC%A7%80");
        dummyChatBean.setSenderNameEng("Portal Operator");
        dummyChatBean.setSenderNameKor("포탈운영자");
        dummyChatBean.setSenderOrgEng("Management Information Team");
        dummyChatBean.setCateEngName("PUSH Message");
        dummyChatBean.setCateKorName("PUSH 알림");
        dummyChatBean.setSender_en("Notice");
        // The unique key is the trimmed timestamp followed by the fixed seq, so welcome rows
        // inserted at different times get different keys.
        dummyChatBean.setUnicseq(dummyChatBean.getTimestamp().trim() + dummyChatBean.getSeq().trim());
        // Inserted through DBManager's "insertdata" transaction. refreshReceiveMsg then queries
        // the unread count, so badgeHandler shows the badge from the database result as well as
        // from the direct setVisibility below.
        DBManager.getInstance().call(1, "insertdata", new Object[]{dummyChatBean});

        refreshReceiveMsg();
        badgeView.setVisibility(View.VISIBLE);
        String msg = "n".equals(CommonUtil.getPref(getApplicationContext(), "lang")) ? Const.recive_Msg_en : Const.recive_Msg_ko;

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_layout,null);

        EllipsizingTextView text = (EllipsizingTextView) layout.findViewById(R.id.text);
        text.setMaxLines(2);
        text.setText(msg);

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.TOP, 0, 200);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();


        Intent qIntent = new Intent(getApplicationContext(), NewMain.class);
        // Posts the local notification under id 0, which removeNotiHandler clears. Removing
        // pending messages first makes repeated calls restart the three-second delay instead of
        // stacking removals.
        Noti.addNotification(getApplicationContext(), qIntent, 0, R.drawable.app_icon, msg, msg);

        // 노티 삭제
        removeNotiHandler.removeMessages(0);
        removeNotiHandler.sendEmptyMessageDelayed(0, 3000);

        refreshConnectingIcon();
    }


    CookieManager cookieManager;


    /**
     * Posted once from the first onResume. Through goMainAndCloseMenu and close it creates
     * drawerLayout and closes any drawer left open by the layout.
     */
    Handler closeMenuHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            goMainAndCloseMenu();

            return false;
        }
    });

    /**
     * Reused by onResume to register downloadReceiver for DownloadManager completion broadcasts.
     */
    IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

    /**
     * Launches PasswordActivity with request code 1234. SINGLE_TOP with CLEAR_TOP reuses an
     * existing PasswordActivity instead of stacking a second one. onActivityResult clears
     * background when the PIN screen does not return RESULT_OK.
     */
    Handler passwordHandler2 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Intent intent = new Intent(NewMain.this, PasswordActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 1234);

            return false;
        }
    });

    /**
     * Set by onResume when it launches the PIN screen, so the onPause that follows does not
     * schedule another background check; the next onResume resets it.
     */
    private boolean returningFromPin = false; // 핀 화면으로 넘어간 상태인지 여부

    /**
     * Used by the network error popup in onResume, so dismissing it closes the activity.
     */
    private DialogInterface.OnClickListener exitListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    };

    Handler removeNotiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Noti.removeNotification(getApplicationContext(), 0);
            return false;
        }
    });

    /**
     * Runs 300 ms after onPause. The answer from Yfunction.isBackgroundApp overwrites background,
     * including a true value already set by screenReceiver.
     */
    private Handler backgroundCheckHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            background = Yfunction.isBackgroundApp(NewMain.this);
            Yfunction.Log("isBackground check " + background);
            return false;
        }
    });
    /**
     * Stamped with Yfunction.getCurrentTime4 in onPause. onResume treats a gap of at most 1 in
     * that clock's unit as no real absence and clears background.
     */
    long pauseTime = 0;

    /**
     * Order here: stamp the time, schedule the background check only when PIN is on and the PIN
     * screen was not just launched, and drop downloadReceiver. Unregistering fails when onResume
     * returned before registering it; that exception is caught.
     */
    @Override
    protected void onPause() {
        super.onPause();
        pauseTime = Yfunction.getCurrentTime4();

        Yfunction.Log("onPause");
        if (!returningFromPin && "y".equals(CommonUtil.getPref(getApplicationContext(), "pin"))) {
            backgroundCheckHandler.removeMessages(0);
            backgroundCheckHandler.sendEmptyMessageDelayed(0, 300L);

        }
        try {
            unregisterReceiver(downloadReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        sleepMode = Main_Tab.SLEEP_MODE.NORMAL;
        // A missing or empty preference is stored as NORMAL. Any other text must be a SLEEP_MODE
        // constant name, because valueOf throws otherwise.
        String sleepModeString = CommonUtil.getPref(this, "SLEEP_MODE");
        if (sleepModeString == null || "".equals(sleepModeString)) {
            CommonUtil.setPref(this, "SLEEP_MODE", Main_Tab.SLEEP_MODE.NORMAL.toString());

        } else {
            sleepMode = Main_Tab.SLEEP_MODE.valueOf(sleepModeString);
        }

        // NORMAL skips the background service check. NIGHT_SLEEP starts the check only at night;
        // during the day it returns here, which also skips stopSync and the message refresh below.
        if (sleepMode != Main_Tab.SLEEP_MODE.NORMAL) {
            if (sleepMode == Main_Tab.SLEEP_MODE.NIGHT_SLEEP) {
                if (!Yfunction.isNight()) {
                    return;
                }
            }

            PotalApp.getAppContext().startCheckBackgroundApp();
        }

        CookieSyncManager.getInstance().stopSync();

        refreshReceiveMsg();
    }

    /**
     * Only grantResults[0] is read, so multi-permission requests follow their first entry:
     * CALL_PHONE for PERMISSIONS_ALL and write storage for PERMISSIONS_EXTERNAL_STORAGE. An empty
     * array from a cancelled request counts as denied. PERMISSIONS_ALL only shows a toast and
     * leaves both flags unchanged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case PERMISSIONS_ALL :
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    Toast.makeText(this, "해당 앱을 이용하기 위해서 반드시 권한 설정해주세요.", Toast.LENGTH_LONG).show();
                }
                return;


            case PERMISSIONS_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    isStoragePermission = true;

                } else {
                    isStoragePermission = false;

                    Toast.makeText(this, "외부 저장소 사용이 필요합니다. 반드시 권한 설정해주세요.", Toast.LENGTH_LONG).show();
                }
                return;
            }

            case PERMISSIONS_CALL: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    isCallPermission = true;
                } else {
                    isCallPermission = false;

                    Toast.makeText(this, "전화 걸기 위해 필요합니다. 반드시 권한 설정해주세요.", Toast.LENGTH_LONG).show();
                }
                return;

            }
        }
    }


    /**
     * Registered in onResume and removed in onPause, so only downloads that finish while the
     * activity is in front show the toast and open the system downloads list. If no app handles
     * that view, a chooser for the external Download folder is offered instead.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            context.getResources();

            if ("n".equals(CommonUtil.getPref(getApplicationContext(), "lang"))) {
                Toast.makeText(context, Const.download_oken, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, Const.download_okko, Toast.LENGTH_SHORT).show();
            }

            try {
                startActivity(new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS));
            } catch (Exception e) {
                Intent intentLocation = new Intent(Intent.ACTION_GET_CONTENT);
                intentLocation.setDataAndType(Uri.parse(Environment.getExternalStorageDirectory().getPath() + "/Download/"), "*/*");
                startActivity(Intent.createChooser(intentLocation, "Download"));
            }
        }
    };

    /**
     * The icon counts as connected only when PersistentService is running and reports
     * isConnecting. A stale isConnecting value is ignored while the service is stopped.
     */
    private Handler connectingHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean isConnected = false;
            boolean isrun = Yfunction.isRunningService(NewMain.this);
            if (isrun) {
                isConnected = PersistentService.isConnecting;
            }

            Yfunction.Log("isRunningService : " + isrun + "PersistentService.isConnecting : " + PersistentService.isConnecting);

            updateMessageIcon(isConnected);
            return false;
        }
    });

    /**
     * Skipped while PersistentService.ActivityInit is true; otherwise the service check is posted
     * to connectingHandler instead of run inline.
     */
    public void refreshConnectingIcon() {
        if (PersistentService.ActivityInit) {
            return;
        }
        Yfunction.Log("refreshConnectingIcon ");
        connectingHandler.sendEmptyMessage(0);
    }


    WebChromeClient chromeClient = new WebChromeClient() {

        // The three chooser methods below store a single-Uri callback and start an
        // ACTION_GET_CONTENT chooser with request code 1. onActivityResult answers that callback
        // once and clears it.
        @SuppressWarnings("unused")
        public void openFileBrowser(ValueCallback uploadMsg, String acceptType) {
            fileChooserCallback = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i,
                    "File Browser"), 1);
        }

        @SuppressWarnings("unused")
        public void openImageChooserWithParams(ValueCallback<Uri> uploadMsg,
                                               String acceptType, String capture) {
            fileChooserCallback = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i,
                    "File Chooser"), 1);
        }

        @SuppressWarnings("unused")
        public void openImageChooser(ValueCallback<Uri> uploadMsg) {
            fileChooserCallback = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i,
                    "File Chooser"), 1);
        }

        // Returning true stops WebView from showing its own alert. The dialog cannot be cancelled,
        // and only its positive button confirms, so the page script stays blocked until the user
        // presses it.
        @Override
        public boolean onJsAlert(WebView view, final String url, String message, final JsResult result) {
            Yfunction.Log("onJsAlert url : " + url);
            DialogInterface.OnClickListener oc = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        result.confirm();

                    }
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(NewMain.this);
            builder.setCancelable(false);
            builder.setMessage(message).setPositiveButton("확인", oc);
            Dialog dialog = builder.show();

            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            NewMain.this.setProgress(progress * 1000);
        }


        // Answers any earlier pending callback with null before storing the new one, so a second
        // chooser does not leave the first request waiting. Returning true tells WebView that the
        // app will deliver the result.
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            if (filePathCallbackLollipop != null) {
                filePathCallbackLollipop.onReceiveValue(null);
                filePathCallbackLollipop = null;
            }

            filePathCallbackLollipop = filePathCallback;
            NewMain.this.openFileChooser();

            return true;
        }
    };
    private class JsBridge {

        private Context context;

        private Gson gson= new GsonBuilder().setPrettyPrinting().create();


        public JsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface

        public void call(String id, String obj) {
            String str = "id " + id +
                    " - obj : " + obj;
            Yfunction.Log("web call : " + str);

            if ("gosite".equals(id)) {
                Yfunction.goSite(NewMain.this, obj);
            }
        }


        @JavascriptInterface
        public void fnSendCookies(String messageBody) {
            Log.e("DEV TAG", "NewMain fnSendCookies");

            SessionCookie sessionCookie = gson.fromJson(messageBody, SessionCookie.class);
            sessionCookie.savePreferece(getApplicationContext());

            Intent serviceIntent = new Intent(context, NewMain.class);
            startActivity(serviceIntent);
            finish();
        }
    }

    JsBridge jsBridge = null;

    /**
     * Unlike the older chooser methods, this one starts the picker without a chooser wrapper and
     * uses FILECHOOSER_LOLLIPOP_RESULTCODE, so the result goes to filePathCallbackLollipop.
     */
    private void openFileChooser() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");

        startActivityForResult(i, FILECHOOSER_LOLLIPOP_RESULTCODE);
    }



    private class PortalWebViewClient extends WebViewClient {

        @Override
        public void onLoadResource(WebView webView, String url) {
            if ((url.indexOf("fileMngr?cmd=preview") > 0) || (url.indexOf("filePreview4Req.face?") > 0)) {
                NewMain.webview.stopLoading();
                Intent intent = new Intent(NewMain.this, WebViewAct.class);
                intent.putExtra("site", url);
                startActivity(intent);
            } else if ((url.indexOf("fileMngr?cmd=down") > 0) || (url.indexOf("fileDownload4Req.face?") > 0)) {
                NewMain.this.hiddenWebView.loadUrl(url);
            } else {
                if (url.indexOf("campus.example") < 0) {
                    Yfunction.Log("onLoadResource url portal");
                    if (url.indexOf("search") < 0 && url.indexOf("mail") < 0 && url.indexOf("apps3") < 0 &&
                            url.indexOf("jpg") < 0 && url.indexOf("jpeg") < 0 && url.indexOf("gif") < 0 &&
                            url.indexOf("png") < 0 && url.indexOf("bmp") < 0) {
                        Yfunction.Log("onLoadResource url else");

                        webView.stopLoading();

                        String obSSO = CommonUtil.getPref(NewMain.this, "obSSO");
                        try {
                            url = URLEncoder.encode(url, "utf-8");
                            obSSO = URLEncoder.encode(obSSO, "utf-8");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String urls = "https://portal.campus.example/" + "/statics/link.jsp?u=" + url + "&c=" + obSSO;
                        Yfunction.Log("onLoadResource urlView : " + url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urls));
                        startActivity(intent);
                        return;
                    }
                } else {
                    super.onLoadResource(webView, url);
                }
            }
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            CookieManager.getInstance().flush();
            toggleQuickMenu();

        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Yfunction.Log("onPageStarted " + url);
        }


        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            showConnectionError(errorCode, description, failingUrl);
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUrlLoading(view, url);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            return handleUrlLoading(view, url);
        }

        /**
         * Returning true stops WebView from loading the URL itself. Every branch returns true
         * except portal hosts, which are loaded explicitly and return false. The order of checks
         * matters: tel and mailto come first. After them, any URL containing "search" gets
         * "&isApp=0" appended, so "…?q=a" becomes "…?q=a&isApp=0". Login, maintenance and host
         * routing follow.
         */
        public Boolean handleUrlLoading(WebView view, String url) {
            Yfunction.Log("shouldOverrideUrlLoading " + url);
            redirectCount++;

            // The dialer opens only if call permission is already held. A first tap only requests
            // the permission and must be repeated.
            if (url.startsWith("tel:")) {
                Yfunction.Log("shouldOverrideUrlLoading 1111");
                permissionCall();
                if (isCallPermission) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url)); // 전화걸기

                    startActivity(intent);
                }

            } else if (url.startsWith("mailto:")) {
                Yfunction.Log("shouldOverrideUrlLoading 2222");
                Uri uri = Uri.parse(url);
                Intent mailintent = new Intent(Intent.ACTION_SENDTO, uri);
                startActivity(mailintent);
            } else if (url.indexOf("search") >= 0) {
                Yfunction.Log("shouldOverrideUrlLoading 3333");
                String urls = url + "&isApp=0";
                Yfunction.Log("urls : " + urls);
                view.loadUrl(urls);
            } else if (url.indexOf(".campus.example/login.ps") >= 0) {
                Yfunction.Log("shouldOverrideUrlLoading 4444");
                loadingDialog = ProgressDialog.show(NewMain.this, "", "Please waiting...");
                loadingDialog.setCancelable(true);
                NetworkManager.getInstance().requestLogin(loginListener,NewMain.this);
            } else if (url.indexOf("wmaintenance.html") >= 0) {
                Yfunction.Log("shouldOverrideUrlLoading 5555");
                String notifyTitle = "n".equals(CommonUtil.getPref(NewMain.this, "lang")) ? Const.Maintenance_en : Const.Maintenance_ko;
                // The dialog logs the TCP service out when one exists and then finishes the
                // activity, so a maintenance page ends the session.
                DialogUtils.notify(NewMain.this, notifyTitle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if(PersistentService.Service_TCP != null){
                            PersistentService.Service_TCP.logout();
                        }
                        finish();
                    }
                });
            } else {
                String host = Uri.parse(url).getHost();
                // Only a host that contains "portal" and ends with either accepted domain suffix
                // stays in the WebView. A null host, such as from a malformed URL, falls to the
                // external branches.
                if (host != null && host.indexOf("portal") >= 0 && (host.endsWith(".campus.example") || host.endsWith(".vallavo.ac.kr"))) {
                    Yfunction.Log("shouldOverrideUrlLoading 7777");
                    view.loadUrl(url);
                    return false;
                } else {
                    Yfunction.Log("shouldOverrideUrlLoading 6666");
                    if (url.indexOf("search") >= 0) {
                        String urls2 = url + "&isApp=0";
                        Yfunction.Log("load url " + urls2);
                        view.loadUrl(urls2);
                    } else if (url.indexOf("apps3") >= 0) {
                        Yfunction.Log("load url " + url);
                        view.loadUrl(url);
                    } else if (url.indexOf("board.") >= 0) {
                        // Adds isApp=0 with the right separator. For example, ".../list" becomes
                        // ".../list?isApp=0" and ".../list?p=2" becomes ".../list?p=2&isApp=0".
                        String urls2;
                        int idxQM = url.indexOf("?");
                        if (idxQM > -1) {
                            urls2 = url + "&isApp=0";
                        } else {
                            urls2 = url + "?isApp=0";
                        }

                        Yfunction.Log("load url " + urls2);
                        view.loadUrl(urls2);
                    } else {
                        // Takes the stored "evSSO" value and six more session values and
                        // URL-encodes each along with the target URL. They go to the portal link
                        // page as u, c and c1 to c6, which opens in the external browser. If
                        // encoding fails, the values stay as they were.
                        String obSSO = CommonUtil.getPref(NewMain.this, "evSSO");
                        String uid = CommonUtil.getPref(NewMain.this, "InitechEamUID_V42");
                        String uip = CommonUtil.getPref(NewMain.this, "InitechEamUIP_V42");
                        String ulat = CommonUtil.getPref(NewMain.this, "InitechEamULAT_V42");
                        String utoa = CommonUtil.getPref(NewMain.this, "InitechEamUTOA_V42");
                        String upid = CommonUtil.getPref(NewMain.this, "InitechEamUPID_V42");
                        String uhmac = CommonUtil.getPref(NewMain.this, "InitechEamUHMAC_V42");
                        try {
                            url = URLEncoder.encode(url, "utf-8");
                            obSSO = URLEncoder.encode(obSSO, "utf-8");
                            uid = URLEncoder.encode(uid, "utf-8");
                            uip = URLEncoder.encode(uip, "utf-8");
                            ulat = URLEncoder.encode(ulat, "utf-8");
                            utoa = URLEncoder.encode(utoa, "utf-8");
                            upid = URLEncoder.encode(upid, "utf-8");
                            uhmac = URLEncoder.encode(uhmac, "utf-8");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        String urls = "https://portal.campus.example/"+"/statics/link.jsp?u=" + url + "&c=" + obSSO + "&c1=" + uid + "&c2=" + uip + "&c3=" + ulat + "&c4=" + utoa + "&c5=" + upid + "&c6=" + uhmac;
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urls));
                        startActivity(intent);
                    }
                }
            }
            return true;
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // only the page itself failing is a connection failure; a missing image or script is not
            if (request.isForMainFrame()) {
                showConnectionError(error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
            }
        }


        /**
         * Only the listed error codes, from host lookup through too many requests, show the dialog
         * that finishes the activity on OK. Any other code, such as ERROR_UNKNOWN, is only logged.
         */
        private void showConnectionError(int errorCode, String description, String failingUrl) {
            Yfunction.Log("web view errorCode" + errorCode + " - description : " + description + " - failingUrl : " + failingUrl);

            switch (errorCode) {
                case ERROR_TOO_MANY_REQUESTS://-15
                case ERROR_FILE_NOT_FOUND://-14
                case ERROR_FILE://-13
                case ERROR_BAD_URL://-12
                case ERROR_FAILED_SSL_HANDSHAKE://-11
                case ERROR_UNSUPPORTED_SCHEME://-10
                case ERROR_REDIRECT_LOOP://-9
                case ERROR_TIMEOUT://-8
                case ERROR_IO://-7
                case ERROR_CONNECT://-6
                case ERROR_PROXY_AUTHENTICATION://-5
                case ERROR_AUTHENTICATION://-4
                case ERROR_UNSUPPORTED_AUTH_SCHEME://-3
                case ERROR_HOST_LOOKUP://-2
                    DialogUtils.notify(NewMain.this,"서버로 연결 실패하였습니다.",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    break;
            }
        }

    }

    int redirectCount = 0;

    /**
     * The name starts as the URL's last path segment. It is replaced by the text after the last
     * "filename=" in Content-Disposition, cut at the next semicolon and with quotes removed. For
     * example, 'attachment; filename="a b.pdf"' gives "a b.pdf". baseFileName then removes any
     * directory part.
     */
    private void downloadFile(String contentDisposition, String url) {


        Yfunction.Log("downloadListener 1");
        MimeTypeMap mmt = MimeTypeMap.getSingleton();
        DownloadManager mm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        String fileName = null;
        Uri urlUri = Uri.parse(url);
        Yfunction.Log("downloadListener 2 " + url + " contentDisposition : " + contentDisposition);

        fileName = urlUri.getLastPathSegment();
        int fileNameIdx = contentDisposition.toLowerCase().lastIndexOf("filename=");
        if (fileNameIdx >= 0) {
            fileName = contentDisposition.substring(fileNameIdx + 9);
            int scIdx = fileName.lastIndexOf(";");
            if (scIdx > 0) {
                fileName = fileName.substring(0, scIdx);
            }
            fileName = fileName.replace("\"", "");
        }
        fileName = baseFileName(fileName);
        Yfunction.Log("downloadListener 3 " + url);

        // The extension is taken after the last dot, so "a b.pdf" looks up "pdf". A name with no
        // dot makes lastIndexOf return -1, and the whole name is looked up as an extension.
        String MimeType = mmt.getMimeTypeFromExtension(fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase());
        DownloadManager.Request r1 = new DownloadManager.Request(urlUri);

        // Sends the session cookie saved by isWebview so the portal's file endpoint sees the
        // logged-in user.
        r1.addRequestHeader("Cookie", CommonUtil.getPref(this, "cookie"));

        r1.setTitle(fileName);
        r1.setDescription(url);
        r1.setMimeType(MimeType);
        // Saves into the public Downloads directory under the cleaned name. The directory is
        // created before enqueue in case it does not exist yet.
        r1.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
        Yfunction.Log("downloadListener 4 " + url);

        mm.enqueue(r1);

        Yfunction.Log("downloadListener 5 " + url);
    }


    /**
     * Keeps only the text after the last slash or backslash, so "../x/a.pdf" gives "a.pdf". A bare
     * "." or ".." becomes "_" or "__", so the result never names the directory itself or its
     * parent. Null stays null.
     */
    private static String baseFileName(String name) {
        if (name == null) {
            return null;
        }
        String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        if (".".equals(base) || "..".equals(base)) {
            base = base.replace('.', '_');
        }
        return base;
    }

    WebView.HitTestResult hitTestResult = null;

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        hitTestResult = webview.getHitTestResult();
        Yfunction.Log("onCreateContextMenu : " + webview.getHitTestResult());
        if (hitTestResult.getExtra() == null) {
            return;
        }
        if (hitTestResult.getExtra().indexOf("fileMngr") >= 0) {
            menu.setHeaderTitle("Option");
            menu.add(0, 1, 0, "DownLoadURL");
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        super.onContextItemSelected(item);
        if (item.getItemId() == 1) {
            String url = hitTestResult.getExtra();
            Yfunction.Log("url : " + url);
            webview.loadUrl(url);

        }
        return true;
    }

    /**
     * Cleared by backPressResetHandler two seconds after the first press, which gives a two-second
     * window for the second press to exit.
     */
    boolean backPressedOnce = false;
    Handler backPressResetHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            backPressedOnce = false;
        }
    };

    /**
     * Loads the SSO logout URL through the static webview 1500 ms after onBackPressed has finished
     * the activity.
     */
    private Handler logoutHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            String url = "https://portalsso.campus.example/user/logout?destination=https://portalsso.campus.example/logoutProcess.ps?returnURL=https://portal.campus.example/";
            webview.loadUrl(url);

            return false;
        }
    });

    @Override
    public void onBackPressed() {
        if(quickMenuLayout.getVisibility() == View.VISIBLE) {
            quickMenuLayout.performClick();
        } else {
            if (backPressedOnce == false) {
                if ("n".equals(CommonUtil.getPref(this, "lang"))) {
                    Toast.makeText(NewMain.this, "Pressing the Back button to shut down.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(NewMain.this, "'뒤로'버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT).show();
                }
                backPressedOnce = true;
                backPressResetHandler.sendEmptyMessageDelayed(0, 2000);
            } else {
                finish();
                logoutHandler.sendEmptyMessageDelayed(0, 1500);
            }
        }
    }

    NetworkEventListener loginListener = new NetworkEventListener(false) {
        @Override
        public void onResponse(Enum i_id, Object o) {
            dismissLoading();

            if (i_id == NetworkManager.REQ_ID.LOGIN) {
                Yfunction.Log("response : " + o);
                if ((Boolean) o) {
                    // 로그인 성공시
                    rootView.findViewById(R.id.bt_homeArea_ll).performClick();

                }
            }
        }
    };


    /**
     * Dismiss can fail if the dialog's window is already gone, so the exception is caught and
     * logged.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // cookieManager is set only by isWebview("main"). Session cookies are removed, so a fresh
        // instance must log in again through the SSO page.
        super.onDestroy();
        cookieManager.removeSessionCookie();
        instance = null;
        Yfunction.Log("new menu onDestroy");
        try {
            unregisterReceiver(screenReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (firstResume) {
            closeMenuHandler.sendEmptyMessage(0);
            firstResume = false;
        }
        Yfunction.Log("생명 newmain oresume");
        Yfunction.Log("(Yfunction.getCurrentTime4()-time) " + (Yfunction.getCurrentTime4() - pauseTime));
        instance = this;
        if (Yfunction.isNetworkAvailable(this) == false) {
            Yfunction.showNetworkErrorPopup(this, exitListener);
            return;
        }

        {
            if (Yfunction.isRunningService(getApplicationContext()) == true && PersistentService.isConnecting == true) {
                PotalApp.getAppContext().stopCheckBackgroundApp();
            } else {
                // 서비스 꺼진 상태면 서비스 실행시키기.
                Log.e("DEV_TAG", "!Yfunction.isRunningService(getApplicationContext()) || !PersistentService.isConnecting");
                startService(new Intent(getApplicationContext(), PersistentService.class));
            }
        }
        // Paired with the unregister in onPause, so completion toasts only appear while the
        // activity is in front.
        registerReceiver(downloadReceiver, filter);
        refreshConnectingIcon();
        dismissLoading();

        // For example, a pause and resume within the same clock unit, a gap of 0 or 1, clears
        // background, so a quick interruption does not force the PIN screen.
        if ((Yfunction.getCurrentTime4() - pauseTime) <= 1) {
            background = false;
        }

        returningFromPin = false;
        // The PIN screen is shown only when PIN is "y" and background was set. returningFromPin
        // stops the onPause caused by the launch from scheduling another check, and the early
        // return skips the log below.
        if ("y".equals(CommonUtil.getPref(getApplicationContext(), "pin")) == true && background) {
            returningFromPin = true;
            background = false;
            passwordHandler2.sendEmptyMessage(0);
            return;
        }

        Yfunction.Log(
                "Yfunction.isRunningService(getApplicationContext()) : " + Yfunction.isRunningService(getApplicationContext())
                        + " - PersistentService.isConnecting " + PersistentService.isConnecting);
    }


    boolean initDone = false;

    DBManager.DBSyncListener2 dbSyncListener = new DBManager.DBSyncListener2() {
        @Override
        public Object onRequestJob(int i_id, String transationName, Object i_data) {
            if (transationName.equals("selectGetNewMsg")) {
                ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) i_data;
                String newMsg = "" + list.get(0).get("newMsg");

                Message msg = Message.obtain();
                msg.obj = newMsg;

                badgeHandler.sendMessage(msg);

                Yfunction.refreshBadge(newMsg);

            }
            return null;
        }
    };


    Handler badgeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (badgeView == null) {
                return false;
            }
            String newMsgCount = "" + msg.obj;

            if (newMsgCount == null || "0".equals(newMsgCount)) {
                badgeView.setVisibility(View.GONE);
            } else {
                badgeView.setVisibility(View.VISIBLE);
            }

            return false;
        }
    });

    public void refreshReceiveMsg() {
        // Only queues the query. The count arrives later through dbSyncListener, which initScreen
        // registers with DBManager.
        DBManager.getInstance().call(3, "selectGetNewMsg", null);
    }


    private void initScreen() {
        // The DB listener is set before refreshReceiveMsg runs at the end, so the first unread
        // count reaches this activity. init must run after changeLanguageBtn only because both
        // read views from rootView, which is already inflated.
        registerScreenReceiver();
        DBManager.getInstance().setListener(dbSyncListener);

        changeLanguageBtn();
        Const.Main_Act = 1;

        init();

        initDone = false;
        webInitialized = false;
        refreshReceiveMsg();
    }


    private void registerScreenReceiver() {
        // Screen on and off are broadcast only to receivers registered in code, which is why this
        // is done at runtime rather than in a manifest.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        try {
            registerReceiver(screenReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private View inflateLayout(int resource) {
        return ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resource, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);
        activityResulted = true;
        Yfunction.Log("act onActivityResult");
        if (requestCode == 1) {

            if (fileChooserCallback == null)
                return;
            Uri result = intent == null || resultCode != RESULT_OK ? null
                    : intent.getData();
            fileChooserCallback.onReceiveValue(result);
            fileChooserCallback = null;
        }

        if (requestCode == FILECHOOSER_LOLLIPOP_RESULTCODE) {
            if (resultCode == RESULT_OK) {
                filePathCallbackLollipop.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                filePathCallbackLollipop = null;
            } else {
                filePathCallbackLollipop.onReceiveValue(null);
                filePathCallbackLollipop = null;
            }
        }


        if (requestCode == ReqAct_Detail_Msg) {
            if (resultCode == RESULT_OK) {
                goMainAndCloseMenu();
            }
        } else if (requestCode == 1234) {
            if (resultCode != RESULT_OK) {
                background = false;
            }
        }
    }

    private ValueCallback<Uri> fileChooserCallback;

    @Override
    protected void onStart() {
        super.onStart();
        instance = this;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {


        return super.onTouchEvent(ev);
    }


    public boolean open = false;
    /**
     * Sizes the quick menu to 70% of both display measures and the drawer to 90% of metrics[0] and
     * the full height minus Yfunction.getIndi. For example, 1080 by 1920 gives a 756 by 1344 quick
     * menu and a 972-wide drawer. It runs in init and again on rotation.
     */
    private void updateDrawerSize() {
        final ViewGroup menu_rl = (ViewGroup) rootView.findViewById(R.id.qmenuArea_ll);
        final ViewGroup left_rl = (ViewGroup) rootView.findViewById(R.id.left_rl);

        menu_rl.setVisibility(View.VISIBLE);
        int[] metrics = Yfunction.getDisplayMetrics(this);
        int real_height = metrics[1] - Yfunction.getIndi(this);

        menu_rl.getLayoutParams().width = (int) (metrics[0] * 0.7f);
        menu_rl.getLayoutParams().height = (int) (metrics[1] * 0.7f);
        left_rl.getLayoutParams().width = (int) (metrics[0] * 0.9f);
        left_rl.getLayoutParams().height = real_height;
    }
    /**
     * 드로어 레이아웃 리스너
     */
    DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {

        // While open is false, any state change closes every drawer. A user swipe is therefore
        // pulled back, and only open(), which sets the flag first, keeps a drawer open.
        // onDrawerClosed resets the flag.
        @Override
        public void onDrawerStateChanged(int arg0) {
            if (open == false) {
                drawerLayout.closeDrawers();
            }
        }

        @Override
        public void onDrawerSlide(View arg0, float arg1) {

        }

        @Override
        public void onDrawerOpened(View arg0) {
            refreshConnectingIcon();
        }

        @Override
        public void onDrawerClosed(View arg0) {
            open = false;
            refreshConnectingIcon();
        }
    };

    /**
     * Connected shows the normal message drawables and makes Main_Tab's black_list view clickable.
     * Disconnected switches to the alternate drawables and makes that view not clickable. The
     * tab's views are skipped when they are null.
     */
    private void updateMessageIcon(boolean isConnected) {
        ViewGroup rel = (ViewGroup) rootView.findViewById(R.id.bt_message_rl);
        View imageView = null;
        View imageView2 = null;

        if(mFrag_tab != null) {
            imageView = Main_Tab.msg_im_bg != null ? Main_Tab.msg_im_bg : null;
            imageView2 = mFrag_tab.black_list != null ? mFrag_tab.black_list : null;
        }

        if (isConnected) {
            Yfunction.Log("1멀쩡한 아이콘");
            rel.setBackgroundResource(R.drawable.message_bt_selector);
            if (imageView != null) {
                imageView.setBackgroundResource(R.drawable.bg_tab_icon_message);
            }

            // 블랙리스트
            if (imageView2 != null) {
                imageView2.setClickable(true);
                imageView2.setBackgroundResource(R.drawable.setting_btb_selector);
            }
        } else {
            Yfunction.Log("1장애 아이콘");
            rel.setBackgroundResource(R.drawable.message_bt_unre_selector);
            rel.requestLayout();
            if (imageView != null){
                imageView.setBackgroundResource(R.drawable.icon_tab_unre);
            }

            if (imageView2 != null) {
                imageView2.setClickable(false);
                imageView2.setBackgroundResource(R.drawable.bt_b_ov);
            }
        }
    }

    public void receipt(String input1, String input2, String input3) {
        // The payload is the header field, a literal 'A', the seed field, the tail field and
        // input3 joined in that order. CommonUtil.strCharsetBytes is given byte lengths of 32, 256
        // and 8 for the three fields. The bytes and their length go to erbreceipt, and its result
        // is only logged.
        receiptHeader = CommonUtil.strCharsetBytes(input1, 32, Charset.forName("UTF-8"));
        receiptTail = CommonUtil.strCharsetBytes(input2, 8, Charset.forName("UTF-8"));
        byte[] input4 = CommonUtil.strCharsetBytes(receiptSeed, 256, Charset.forName("UTF-8"));
        String input5 = new String(receiptHeader) + 'A' + new String(input4) + new String(receiptTail) + input3;
        Yfunction.Log("Main 수신받음 보냄 receipt ~ ");
        int result = PersistentService.getERBAPIsInstance().erbreceipt(input5.getBytes(), input5.getBytes().length, 1);
        Yfunction.Log("Main 메세지 수신 : " + result);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // When this is called, the activity was not recreated, so the drawer is resized for the
        // new dimensions. The guide image is swapped only while the help overlay is visible.
        super.onConfigurationChanged(newConfig);
        Yfunction.Log("생명 onConfigurationChanged");
        Yfunction.Log("newConfig.orientation : " + newConfig.orientation);

        updateDrawerSize();
        if (helpLayout.getVisibility() == View.VISIBLE) {
            // Checks the orientation of the screen
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                Yfunction.Log("ORIENTATION_LANDSCAPE");
                helpLayout.setBackgroundResource(R.drawable.guide_l);
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                Yfunction.Log("ORIENTATION_PORTRAIT");
                helpLayout.setBackgroundResource(R.drawable.guide_p);
            }
        }
    }


    /**
     * Hides the guide and stores "close_f" as "y" so init never shows it again. On the first
     * close, while "firstDb" is empty, the welcome message is queued through dummyPushHandler.
     */
    View.OnClickListener closeHelpListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            helpLayout.setVisibility(View.GONE);

            CommonUtil.setPref(NewMain.this, "close_f", "y");

            if ("".equals(CommonUtil.getPref(NewMain.this, "firstDb"))) {
                dummyPushHandler.sendEmptyMessage(0);
            }
        }
    };

    /**
     * Runs setDummyPush as a posted message rather than inside the click, so the insert, toast and
     * notification happen after the click handling finishes.
     */
    Handler dummyPushHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            setDummyPush();
            return false;
        }
    });

    boolean activityResulted = false;

    /**
     * Builds a new AdapterGrid each time. Each item's view tag holds its URL, and a tag not
     * starting with "http" is joined after the portal base. Clicks go through handleUrlLoading, so
     * menu links follow the same routing as page links. A second notifyDataSetChanged is posted
     * 500 ms later.
     */
    private void showQuickMenu() {

        final AdapterGrid adapter = new AdapterGrid(this, menuItems);
        quickGrid.setAdapter(adapter);

        quickGrid.setOnItemClickListener((parent, clickView, position, id) -> {
            String url = (String) clickView.getTag();
            if (url.startsWith("http")) {
                portalWebClient.handleUrlLoading(webview, url);
                Yfunction.Log("load url " + url);
            } else {
                portalWebClient.handleUrlLoading(webview, "https://portal.campus.example/" + url);
                Yfunction.Log("load url " + url);
            }

            Yfunction.Log("AdapterGrid lick :load url " + url);

            quickMenuLayout.setVisibility(View.GONE);
        });

        mainHandler.postDelayed(adapter::notifyDataSetChanged, 500);
    }


    /**
     * The portal page's body text is a JSON array, so Jsoup keeps only the text before Gson parses
     * it. A malformed payload throws inside getHtml before the UI post, and menuItems stays as it
     * was.
     */
    public class MyJavascriptInterface {
        @JavascriptInterface
        public void getHtml(String html) {
            String jsonString = Jsoup.parse(html).text();
            Gson g = new Gson();
            JsonArray array = g.fromJson(jsonString, JsonArray.class);
            ArrayList<MobileMenu> readerList = new ArrayList<>();
            for (JsonElement js : array) {
                readerList.add(new Gson().fromJson(js.toString(), MobileMenu.class));
            }
            // the page calls this on a binder thread; the grid is the UI thread's
            runOnUiThread(() -> {
                menuItems = readerList;
                showQuickMenu();
            });
        }
    }

    /**
     * web 메뉴 불러오기.
     */
    private void loadMenuList() {
        // Creates a new off-screen WebView on every call. When the page finishes, a script passes
        // the whole document HTML to window.Android.getHtml, which is MyJavascriptInterface.
        WebView wv = new WebView(this);
        wv.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                view.loadUrl("javascript:window.Android.getHtml(document.getElementsByTagName('html')[0].innerHTML);");
            }
        });
        wv.getSettings().setJavaScriptEnabled(true);
        wv.addJavascriptInterface(new MyJavascriptInterface(), "Android");
        wv.loadUrl("https://portal.campus.example/link/mobile/mobileList.face");
    }

    /**
     * Created on the main thread, so the delayed notifyDataSetChanged in showQuickMenu runs there.
     */
    private Handler mainHandler = new Handler();

    /**
     * One shared client, so isWebview and showQuickMenu route URLs through the same
     * handleUrlLoading rules; back and forward install their own new instances.
     */
    PortalWebViewClient portalWebClient = new PortalWebViewClient();

    /**
     * Called when the quick menu is shown and after every page load. While menuItems is empty,
     * each call starts another fetch; once items exist, it only rebuilds the grid.
     */
    private void toggleQuickMenu() {
        if (menuItems.isEmpty()) {
            loadMenuList();
        } else {
            showQuickMenu();
        }
    }


}
