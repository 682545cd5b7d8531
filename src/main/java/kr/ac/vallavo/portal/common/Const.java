/*
 * Holds app-wide configuration for a push-messaging portal client: the push broker host, port and
 * timeouts, portal and SSO addresses built by joining base URLs, and paired Korean and English UI
 * messages. Many fields are public, static and non-final (t_test, GoodCookie, black_data, str, pa,
 * currentAct, Main_Act and the message strings), so any caller can read or overwrite them with no
 * synchronization. Three static helpers build a yyyyMMddHHmmss timestamp, read the device
 * identifier from TelephonyManager, and create the JSON body for a C005 message-receipt request.
 */
package kr.ac.vallavo.portal.common;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 
 * <pre>
 * <b>설명:</b>
 *   * PUSH REG REST에 필요한 변수과 함수를 정의한 공통 클래스
 *   
 * </pre>
 */
public class Const {
    /**
     * Non-final, so unlike GAEBAL this flag can be switched at runtime; it starts false.
     */
    public static boolean t_test = false;


    /**
     * Raw HashMap list that stays null until some caller assigns it, so reading it before that
     * throws NullPointerException.
     */
    public static ArrayList<HashMap> GoodCookie;

    // 개발모드시 true 설정
    public static final boolean GAEBAL = false;


    /**
     * Bare host name with no scheme or trailing slash, used together with port below rather than
     * as a URL.
     */
    public static String broker = "pushmsg.vallavo.ac.kr";
    public static int port = 2101;
    /**
     * Both timeouts are non-final and can be changed at runtime; the second is twice the first.
     */
    public static int pushServerTimeOut = 15;
    public static int pushServerTimeOut2 = 30;
    public static int Main_Act = 0;

    /**
     * Both base URLs end in a slash, so every path appended to them below starts without one.
     */
    public static final String BASE_URL = "https://portal.vallavo.ac.kr/";
    public static final String BASE_LOGIN_URL = "https://portalsso.vallavo.ac.kr/";
    /**
     * Scheme-less host plus slash, used only as the value of the returnURL parameter in loginUrl.
     */
    public static final String BASE_DOMAIN = "portal.vallavo.ac.kr/";

    public static final String OFFCIE_BOARD_DOMAIN = "board.vallavo.ac.kr";

    public static final String VERSION = Const.BASE_URL + "version.html";

    public static final String NotiListConfig = Const.BASE_URL
        + "push/app/updateNoticeUser.do";
    public static final String NotiList = Const.BASE_URL
        + "push/app/selectNoctieUser.do";

    // 학교 공지사항
    public static final String Get_Noti_All = Const.BASE_URL + "push/app/selectRegFlg.do";

    /**
     * The returned address is not URL-encoded, and because no '&' follows, the query parameter
     * returnURL takes the whole tail "portal.vallavo.ac.kr/user/ssoLoginProcess.face?isApp=0",
     * including the inner "?isApp=0".
     */
    public final static String loginUrl = Const.BASE_LOGIN_URL + "ssoProcess2.ps?"
        + "returnURL=" + Const.BASE_DOMAIN + "user/ssoLoginProcess.face?isApp=0";

    /**
     * The same SSO endpoint as loginUrl but with no query string.
     */
    public final static String urlPath = Const.BASE_LOGIN_URL
        + "ssoProcess2.ps";

    public static final String ENG_MODE = "n";
    public static final int s2 = 1;
    /**
     * Nests two redirects, destination and then returnURL, with full hosts written out instead of
     * built from BASE_URL or BASE_LOGIN_URL, so changing those constants does not change this
     * address.
     */
    public final static String logout = Const.BASE_LOGIN_URL
        + "user/logout?destination=https://portalsso.vallavo.ac.kr/logoutProcess.ps?returnURL=https://portal.vallavo.ac.kr/";

    public final static String Contacts = Const.BASE_URL
        + "portal/default/mobile/contact.page";



    public final static String DummySeq = "welcomeMsg";

    /**
     * Null until assigned elsewhere, like GoodCookie.
     */
    public static String[] black_data;
    public static String str = "";
    /**
     * Holds a boolean as text, so it must be compared with equals("false") and not with ==.
     */
    public static String pa = "false";

    public static String currentAct = "";

    /**
     * Labels come in Korean and English pairs; the _R_ variants use receive or not-receive wording
     * instead of on and off.
     */
    public static String ON_KR = "켜짐";
    public static String ON_R_KR = "수신";

    public static String ON_ENG = "ON";

    /**
     * Lowercase "off" with no lowercase "on" partner.
     */
    public static String OFF_S = "off";
    public static String OFF_ENG = "OFF";
    public static String OFF_KR = "꺼짐";
    public static String OFF_R_KR = "미수신";

    // if 한국 :ko, 영어 :en
    //Badge name
    public static String Badge = "kr.ac.vallavo.portal.Intro";

    public static String notRec_ko = "미수신 메시지 전송이 완료 되었습니다";
    public static String notRec_en = "The transmission of unread messages has been completed";

    // download
    public static String file_No_downEn = "The file cannot be downloaded";
    public static String file_No_downKo = "파일을 다운로드 할 수 없습니다";

    public static String file_down_ko = "파일 다운로드 실패입니다";
    public static String file_down_en = "Failed to download the file";

    public static String saved_okko = "저장 되었습니다";
    public static String saved_oken = "Saved";

    public static String download_oken = "Download completed";
    public static String download_okko = "다운로드가 완료 되었습니다";

    // login
    public static String DataReSet_KO = "앱을 초기화 하시겠습니까?";
    public static String DataReSet_EN = "Would you like to initialize the APP?";
    //password_error_ko
    public static String password_error_ko = "비밀번호가 틀렸습니다. 확인 후 다시 시도해 주시기 바랍니다";
    public static String password_error_en = "The password is incorrect. Please try again";

    public static String login_idko = "로그인에 실패하였습니다. 확인 후 다시 시도해 주시기 바랍니다";
    public static String login_iden = "Login has failed. Please try again after checking";

    //miss_MSG_KO
    public static String miss_MSG_KO = "미수신 메시지를 다운 받으시겠습니까?";
    public static String miss_MSG_EN = "Would you like to download unread messages?";

    //recive_Msg
    public static String recive_Msg_ko = "메시지가 도착했습니다";
    public static String recive_Msg_en = "Message has arrived";

    //gcm_recive_Msg
    public static String gcm_recive_Msg_ko = "(GCM) 메시지가 도착했습니다";
    public static String gcm_recive_Msg_en = "(GCM) Message has arrive";

    // login class
    public static String Login_ID_Enter_KO = "아이디를 입력해 주세요";
    public static String Login_ID_Enter_EN = "Please enter your user name";

    public static String Login_PW_Enter_KO = "비밀번호를 입력해 주세요";
    public static String Login_PW_Enter_EN = "Please enter your password";

    public static String Delete_MSGKO = "메시지를 전체 삭제 하시겠습니까?";
    public static String Delete_MSGEN = "Would you like to delete all messages?";

    public static String Delete_MSG_One_ko = "삭제하시겠습니까?";
    public static String Delete_MSG_One_en = "Would you like to delete?";


    //ST_Message
    public static String ST_Message_ko = "새 버전이 있습니다.\n새로운 버전을 업데이트 할 것을 권장합니다.";
    public static String ST_Message_en = "There is a new version\nWe recommed to update new version";

    public static String NetworkError_ko = "네트워크가 연결되어 있지 않습니다. WiFi 또는 모바일 네트워크 연결하고 다시 접속해 주세요.";
    public static String NetworkError_en = "Not connected to the network. Check WiFi or mobile network connection.";
    /**
     * Has no English partner and starts with a counter word, so the count must be put in front,
     * for example "3" + NotRecievedMsgKo.
     */
    public static String NotRecievedMsgKo = "개의 미수신 메시지가 존재 합니다. 메시지를 내려받겠습니까?";

    public static String Maintenance_ko = "보다 안정적이며 보다 빠른 속도의 서비스를 위해 현재 서버를 점검 중 입니다.\n불편하시더라도 잠시 기다려 주시기 바랍니다.";
    public static String Maintenance_en = "VALLAVO Portal is currently under maintenance to provide better quality of services.\n" +
            "We will be back soon.";


    public static String Pin_Setting_ko = "비밀번호를 먼저 설정해 주셔야합니다";
    public static String Pin_Setting_en = "You must set up a password first";

    public static String Pin_SettingTitle_ko = "암호를 입력해주세요";

    public static String pin_SettingTitle_en = "Please enter your password(Lock pin)";

    public static String Pin_Title_1_ko = "잠금 기능이 활성화 되었습니다. 암호를 입력해 주세요";
    public static String Pin_Title_1_en = "The locking function has been activated.\n" +
            "Please enter your password";

    public static String Pin_Title_2_ko = "잠금 기능 해제 방법  설정 > 잠금 기능 활성화 OFF";
    public static String Pin_Title_2_en = "Locking function revocation method configuration → locking function activation OFF";



    public static String Pin_Setting_Re_ko = "확인을 위해 한번 더 입력해 주세요";
    public static String Pin_Setting_Re_en = "Please enter it once more for verification";

    public static String Pin_Error_MSG_ko = "암호가 일치하지 않습니다.\n처음부터 다시 시도해주세요";
    public static String Pin_Error_MSG_en = "The password entered does not match the registered password. \n" +
            "Please try again from the beginning";

    public static String Black_List_Message_ko = "긴급공지 메시지는 수신 설정 여부와 상관없이 항상 수신 됩니다";
    public static String Black_List_Message_en = "Emergency notification messages are always received";


    public static String Confirm_ko = "확인";
    public static String Confirm_en = "OK";

    public static String Setting_Black_title_ko = "수신거부 목록";
    public static String Setting_Black_title_en = "Receipt Rejection List";

    // 현재 시각을 yyyyMMddHHmmss 형식의 문자열로 반환
    public static String DateTime(Context context) {
        // The clock is read once into a single Date so that all six parts come from the same
        // instant; each part uses its own formatter in the default locale and time zone, and
        // context is not used.
        long currentTimeMillis = System.currentTimeMillis();
        Date date = new Date(currentTimeMillis);
        SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
        SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
        SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
        SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
        SimpleDateFormat minuteFormat = new SimpleDateFormat("mm");
        SimpleDateFormat secondFormat = new SimpleDateFormat("ss");
        String year = yearFormat.format(date);
        String month = monthFormat.format(date);
        String day = dayFormat.format(date);
        String hour = hourFormat.format(date);
        String minute = minuteFormat.format(date);
        String second = secondFormat.format(date);
        // Each part is zero-padded, so hour 14, minute 5, second 9 end the result with "140509",
        // and a four-digit year gives a 14-character string.
        return year + month + day + hour + minute + second;
    }

    /**
     * Looks up the telephony service on every call instead of caching it, and returns whatever its
     * getDeviceId gives.
     */
    public static String getDeviceId(Context context) {
        // getDeviceId needs the READ_PHONE_STATE permission and throws SecurityException without it.
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    }

    // 메시지 수신 확인(C005) 요청용 JSON 문자열 생성
    public static String recv_msg(Context context, String s) {
        // Builds {"id":..., "msgSeq":s, "msgCode":"C005"}, where id comes from
        // CommonUtil.getPrefID(), and context is not used; with org.json, passing a null s removes
        // the msgSeq key instead of storing null.
        try {
            JSONObject object = new JSONObject();
            object.put("id", CommonUtil.getPrefID());
            object.put("msgSeq", s);
            object.put("msgCode", "C005");
            return object.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a JSONException from put, is printed and turned into an empty
            // string, so callers must treat "" as "no request body".
            return "";
        }
    }

}
