/*
 * Static Android helpers shared across the portal: logging, timestamps as numbers, device and
 * display facts, JSON mapping, network, process and service checks, the night-mode window, the
 * launcher badge and dialogs. Several helpers read preferences through the application context
 * rather than the context they are given. isNight builds on getCurrentTime1, and getDevInfo builds
 * on getVersionName. showNetworkErrorPopup picks its texts by language and hands them to
 * showPopup.
 */
package kr.ac.vallavo.portal.common.yutil;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.H2OSystech.SmartBrokerAPIs.Flag;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import kr.ac.vallavo.portal.PotalApp;
import kr.ac.vallavo.portal.common.CommonUtil;
import kr.ac.vallavo.portal.common.Const;
import kr.ac.vallavo.portal.common.LogEx;
import kr.ac.vallavo.portal.common.SessionCookie;
import kr.ac.vallavo.portal.service.PersistentService;

import org.apache.commons.codec.binary.Base64;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.simple.JSONObject;

public class Yfunction{
	public static boolean GaeBal;
	
	/**
	 * Every message is written at debug level under one fixed tag.
	 */
	public static void Log(String str){
		Log.d("asdf", str);
	}
	
	/**
	 * Erb인터페이스 콜
	 */
	public static byte[] erbcall(String code, String sendLens, int[] length, Flag flag){
		Yfunction.Log("erbcall code : "+code+" sendLens : "+sendLens);
		byte[] result = null;
		try {
			// The length argument is the byte count of sendLens in the platform default charset.
			// If the call throws, result stays null, the logging below then fails and is caught,
			// and null is returned.
			result = PersistentService.getERBAPIsInstance().erbcall(code.getBytes(), sendLens.getBytes(), sendLens.getBytes().length, length, flag);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			Yfunction.Log("erbcall result : "+new String(result, "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static long getCurrentTime(){
		Date date = new Date();
		// The digits run from year to second, so comparing two returned longs matches
		// chronological order.
		return Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmss").format(date));
	}
	
	public static long getCurrentTime1(){
		Date date = new Date();
		// Leading zeros are lost in the parse: 09:05 becomes 905 and 21:30 becomes 2130, which is
		// the scale isNight compares against.
		return Long.parseLong(new SimpleDateFormat("HHmm").format(date));
	}

	public static long getCurrentTime2() {
		Date date = new Date();
		return Long.parseLong(new SimpleDateFormat("yyyyMMdd").format(date));
	}
	
	public static String getCurrentTime3() {
		Date date = new Date();
		return new SimpleDateFormat("yyyy/MM/dd/HH:mm").format(date);
	}
	
	public static int getCurrentTime4() {
		Date date = new Date();
		// Seconds of the current minute, 0 to 59.
		return Integer.parseInt(new SimpleDateFormat("ss").format(date));
	}

	@SuppressWarnings("deprecation")
	public static String getDevInfo() {
		String osversion = Build.VERSION.RELEASE;
		String devicename = Build.MODEL;
		String subVer = getVersionName(PotalApp.getAppContext());
	    try { 
	    	// Only the device name is URL-encoded. If UTF-8 is reported as unsupported, the
	    	// platform-default encoder is used instead.
	    	devicename = java.net.URLEncoder.encode(devicename, "utf-8"); 
	    } catch (UnsupportedEncodingException e) { 
	    	devicename = java.net.URLEncoder.encode(devicename); 
	    }
		
		// The result begins with '&' so it can be appended to an existing query string. appVersion
		// reads "null" when getVersionName finds no package info.
		return "&osType=Android&osVersion="+osversion+"&appVersion="+subVer+"&device="+devicename;
	}

	public static int[] getDisplayMetrics(Activity ac){
		DisplayMetrics metrics = new DisplayMetrics();
		ac.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int deviceWidth = metrics.widthPixels;
		int deviceHeight = metrics.heightPixels;
		// Raw pixel size of the default display, width first and height second.
		return new int[]{deviceWidth, deviceHeight};
	}

	public static int getDp(Context context, float dim){
		// float dim(dimension) 기존에 pixel로 계산됐던 값들을 dp 값으로 바꿔줌
		return Math.round(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dim, PotalApp.getAppContext().getResources().getDisplayMetrics()));
	}
	
	public static int getIndi(Context c) {
		int result = 0;
	    // The framework's status bar height dimen is looked up by name. If it is not found, the
	    // method returns 0.
	    int resourceId = c.getResources().getIdentifier("status_bar_height", "dimen", "android");
	    if (resourceId > 0) {
	        result = c.getResources().getDimensionPixelSize(resourceId);
	    }
	    return result;
	}
	
	public static <T> T getJsonStringToObject(String json, Class<T> clazz){
		ObjectMapper mapper = new ObjectMapper();
		T obj = null;
		try{
			// Any parse or mapping failure is printed and null is returned.
			obj = mapper.readValue(json, clazz);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	public static String getJsonToDecodeBase64String(JSONObject json, String key){
		String result = "";
		// The stored value must be a String holding Base64. The decoded bytes are read with the
		// default charset, and a missing key returns "".
		if(json.containsKey(key)){
			result = new String(Base64.decodeBase64(((String)json.get(key)).getBytes()));
		}
		return result;
	}

	public static String getObjectToJsonString(Object obj){
		ObjectMapper mapper = new ObjectMapper();
		String json = "";
		try{
			// An empty string is returned when serialization fails.
			json = mapper.writeValueAsString(obj);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	public static String getVersionName(Context ctx) {
		String version = null;
		try{
			PackageManager pm = ctx.getPackageManager();
			PackageInfo info = pm.getPackageInfo(ctx.getPackageName(), 0);
			version = info.versionName;
		}catch(PackageManager.NameNotFoundException e){ }
		// Returns null if the package cannot be found.
		return version;
	}

	public static void goSite(Context ctx, String url){
		String uri = url;

		if(uri.indexOf("http") <= -1){
			uri = "http://" + uri;
		}

		ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
	}

	/**
	 * 백그라운드 체크
	 */
	public static boolean isBackgroundApp(Context context){
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> services = activityManager.getRunningTasks(1);
		// The app counts as backgrounded when the top activity of the frontmost task belongs to
		// another package prefix.
		boolean isBack = !services.get(0).topActivity.getClassName().startsWith("kr.ac.vallavo.portal");

		return isBack;
	}
	
	/**
	 * 계정이 있는지 체크
	 */
	public static boolean isExistAccount(Context ctx){
		// An account is taken to exist exactly when the stored SSO cookie is non-empty.
		return !TextUtils.isEmpty(SessionCookie.getSessionCookie(ctx).getEvSSOCookie());
	}
	
	public static boolean isNetworkAvailable(Context ctx){
		boolean isCheck = false;
		
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wimax = cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
		boolean isWimax = false;
		if (wimax != null) {
            isWimax = wimax.isConnectedOrConnecting();
		}
		boolean isMobile = false;
		if(mobile != null){
			isMobile = mobile.isConnectedOrConnecting();
		}
		boolean isWifi = false;
		if(wifi != null){
			isWifi = wifi.isConnectedOrConnecting();
		}
		// Connecting counts as available. A network type the device lacks returns null info and
		// counts as false.
		if(isWimax || isMobile || isWifi){
			isCheck = true;
		}
		
		return isCheck;
	}

	/**
	 * 야간모드인지 체크
	 */
	public static boolean isNight(){
		long curTime = getCurrentTime1();
		String onTime = CommonUtil.getPref(PotalApp.getAppContext(), "onTime");
		String offTime = CommonUtil.getPref(PotalApp.getAppContext(), "offTime");
		int on = 900;
		int off = 2100;

		// Preferences hold "HH:mm"; removing the colon turns "07:30" into 730. Without a colon,
		// the 9:00 and 21:00 defaults stay in place.
		if(onTime.indexOf(":") > -1) on = Integer.parseInt(onTime.replace(":", ""));
		if(offTime.indexOf(":") > -1) off = Integer.parseInt(offTime.replace(":", ""));

		// Both bounds are exclusive: at 21:00 (2100) this is not night, at 21:01 (2101) it is, and
		// at 08:59 (859) it is night again.
		boolean isCheck = curTime < on || curTime > off;
		return isCheck;
	}

	/**
	 * Running process 체크
	 */
	public static boolean isRunningProcess(Context context){
		boolean isCheck = false;
		String packageName = PotalApp.getAppContext().getPackageName();
		ActivityManager am = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> yRAP = am.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo rap : yRAP) {
			Yfunction.Log("rap.processName : "+rap.processName);
			// The process name must equal the package name exactly, so processes named with a ":"
			// suffix do not match.
			if(rap.processName.equals(packageName)) {
				isCheck = true;
				break;
			}
		}
		return isCheck;
	}

	/**
	 * Running Service 상태 체크
	 */
	public static boolean isRunningService(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service, so none are cut off before the
		// class-name match.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (PersistentService.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	public static boolean isTablet(Context context) {
		// Among the size values 1 to 4, only extra-large (4) keeps bit 4 set, so large screens
		// return false.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	public static void refreshBadge(String count){
		// Null or empty means zero. Any other non-numeric text throws NumberFormatException from
		// parseInt, which this method does not catch.
		if(count == null || "".equals(count)) count = "0";

		int badgeCount = Integer.parseInt(count);
		Yfunction.Log("refreshBadge count : "+badgeCount);

		// A broadcast naming this package and the Const.Badge class, for launchers that listen for
		// this badge action.
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", badgeCount);
		intent.putExtra("badge_count_package_name", PotalApp.getAppContext().getPackageName());
		intent.putExtra("badge_count_class_name", Const.Badge);

		PotalApp.getAppContext().sendBroadcast(intent);
	}

	public static void showMemory(){
		// Byte counts are divided by 1048576 so that every logged figure is in MiB.
		float nativeHeapFreeSize = android.os.Debug.getNativeHeapFreeSize() / 1048576F;
		float nativeHeapAllocatedSize = android.os.Debug.getNativeHeapAllocatedSize() / 1048576F;
		float nativeHeapSize = android.os.Debug.getNativeHeapSize() / 1048576F;

		float freeMemory = Runtime.getRuntime().freeMemory() / 1048576F;
		float maxMemory = Runtime.getRuntime().maxMemory() / 1048576F;
		float totalMemory = Runtime.getRuntime().totalMemory() / 1048576F;

		LogEx.i(Yfunction.class.getSimpleName(), "====================================================");
		LogEx.i(Yfunction.class.getSimpleName(), "VM maxMemory : " + maxMemory + ", totalMemory : " + totalMemory + ", freeMemory : " + freeMemory);
		LogEx.i(Yfunction.class.getSimpleName(), "Native heap : " + nativeHeapSize + ", alloc : " + nativeHeapAllocatedSize + ", free : " + nativeHeapFreeSize);
		LogEx.i(Yfunction.class.getSimpleName(), "====================================================");
	}

	public static void showNetworkErrorPopup(Context ctx, DialogInterface.OnClickListener event){
		String message = Const.NetworkError_ko;
		String posBtn = Const.Confirm_ko;
		// Only the exact preference value "n" switches to the English texts; any other value keeps
		// the Korean ones.
		if("n".equals(CommonUtil.getPref(PotalApp.getAppContext(), "lang"))) {
			message = Const.NetworkError_en;
			posBtn = Const.Confirm_en;
		}

		showPopup(ctx, null, message, new String[]{posBtn}, event);
	}

	public static AlertDialog showPopup(Context ctx, String title, String message, String[] btnMsg, DialogInterface.OnClickListener event){
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		// Only an empty string suppresses the title.
		if(!"".equals(title)){
			builder.setTitle(title);
		}
		builder.setMessage(message);
		// A second label adds a negative button. The same listener serves both buttons, so it must
		// tell them apart by the button id it receives. btnMsg must hold at least one label.
		if(btnMsg != null && btnMsg.length > 1){
			builder.setNegativeButton(btnMsg[1], event);
		}
		builder.setPositiveButton(btnMsg[0], event);
		AlertDialog dialog = builder.show();
		// Applied after show() so the displayed window spans the full screen width while keeping
		// its content height.
		dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		return dialog;
	}
}
