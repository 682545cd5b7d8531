/*
 * Static helpers shared by the app's screens. Most preference methods read and write the private
 * "info" file through PotalApp's application context and commit synchronously; getPref and setPref
 * ignore the Context they are given. The stored id and password pass through KisaSeedCBC on the
 * way in and out. The rest covers input checks, an appended log file, a bitmap cache sized from
 * the heap, screen size, stream and fixed-width byte conversion, and opening a local file in
 * another app chosen by its extension.
 */
package kr.ac.vallavo.portal.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kr.ac.vallavo.portal.PotalApp;
import kr.ac.vallavo.portal.common.yutil.KisaSeedCBC;

public class CommonUtil {
    /**
     * Bound to the main looper, so viewFile's toast runs on the UI thread even when called from
     * another thread.
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static boolean IsInputText(Context c, EditText ed, String msg) {
        // Only an empty field fails, since a field of spaces counts as input. On failure the
        // message is shown through DialogUtils.notify.
        if ("".equals("" + ed.getText())) {
            DialogUtils.notify(c, msg, null);
            return false;
        }
        return true;
    }

    public static void WriteLog(String s) {
        String FILE_ROOT = Environment.getExternalStorageDirectory() + "/Portal";
        File file = new File(FILE_ROOT);
        try {
            if (!file.exists()) {
                file.mkdir();
                File file2 = new File(file.getAbsoluteFile(), "logv2.txt");
                FileOutputStream fout = new FileOutputStream(file2);
                fout.flush();
                fout.close();
            }

            // Each call appends to log.txt by seeking to its end before writing.
            RandomAccessFile rafile = new RandomAccessFile(FILE_ROOT
                    + "/log.txt", "rw");
            rafile.seek(rafile.length());

            s = "\r\n시간: " + new SimpleDateFormat().format(System.currentTimeMillis()) + "\r\n" + s;
            // Encoding to KSC5601 and rebuilding the string as ISO-8859-1 maps each byte to one
            // char below 256. writeBytes keeps only the low byte of each char, so the KSC5601
            // bytes are written unchanged.
            rafile.writeBytes(new String(s.getBytes("KSC5601"), "8859_1"));
            rafile.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean allRemovePref() {
        SharedPreferences pref = PotalApp.getAppContext().getSharedPreferences("info", Context.MODE_PRIVATE);
        // Clears every key in the file, including the stored id and password and the lang and pin
        // flags.
        return pref.edit().clear().commit();
    }

    public static Bitmap getBitmapFromMemCache(String key, LruCache mMemoryCache) {
        return (Bitmap) mMemoryCache.get(key);
    }

    public static Set<String> getBlackList(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            SharedPreferences pref = context.getSharedPreferences("info",
                    Context.MODE_PRIVATE);
            // Returns null when nothing is stored; the returned set must not be modified (see
            // setBlackList).
            return pref.getStringSet("blacklist", null);
        } else {
            return null;
        }
    }

    /*
     * Get file extension
     */
    public static String getExtension(String str) {
        // Returns the text after the last dot, so "a.tar.gz" gives "gz". With no dot, lastIndexOf
        // gives -1, so the whole string comes back.
        return str.substring(str.lastIndexOf(".") + 1, str.length());
    }

    public static LruCache getLru(Context context) {
        // getMemoryClass is the per-app heap limit in megabytes, so the cache gets an eighth of it
        // in bytes: a 256 MB class gives 33554432.
        final int maxMemory = (((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() * 1024 * 1024) / 8;

        return new LruCache<String, Bitmap>(maxMemory) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in bytes rather than number
                // of items.
                return bitmap.getByteCount();
            }
        };
    }

    public static String getPref(Context c, String key) {
        SharedPreferences pref = PotalApp.getAppContext().getSharedPreferences("info", Context.MODE_PRIVATE);
        // A missing key yields the empty string, never null.
        return pref.getString(key, "");
    }

    public static String getPrefID() {
        SharedPreferences pref = PotalApp.getAppContext().getSharedPreferences("info", Context.MODE_PRIVATE);
        String id = KisaSeedCBC.decrypt(pref.getString("id", ""));
        // A null from decrypt is returned as an empty string, so callers never get null.
        return id != null ? id : "";
    }

    public static String getPrefPw() {
        SharedPreferences pref = PotalApp.getAppContext().getSharedPreferences("info", Context.MODE_PRIVATE);
        String pw = KisaSeedCBC.decrypt(pref.getString("pw", ""));
        return pw != null ? pw : "";
    }

    public static int getResourceId(Context c, Object name) {
        // Returns 0 when no string resource has that name. name must be a String.
        return c.getResources().getIdentifier((String) name, "string", c.getPackageName());
    }

    public static String getTime() {
        long mNow = System.currentTimeMillis();
        Date mReDate = new Date(mNow);
        SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String mParshTime = mFormat.format(mReDate);

        return mParshTime;
    }

    public static boolean isTablet(Context context) {
        int screenLayout = context.getResources().getConfiguration().screenLayout;
        // Among the screen-size values 1 to 4, only xlarge (4) has that bit set, so large and
        // normal screens give false.
        if ((screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            return true;
        }
        return false;
    }

	public static byte[] readFromStream(InputStream in) {
		if (in == null)
			return null;
		// Reads in chunks of up to 5 MB until the end of the stream. A read error ends it, and what
		// was read so far comes back.
		byte [] data = new byte[5*1024*1024];
		// The result is copied out sized to what was read; the stream is left open for the caller
		// to close.
		ByteArrayOutputStream stream = new ByteArrayOutputStream(10*1024*1024);

		try {
			int read;
			while ((read = in.read(data)) != -1)
				stream.write(data, 0, read);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return stream.toByteArray();

	}

    public static boolean removePref(String key) {
        SharedPreferences pref = PotalApp.getAppContext().getSharedPreferences("info", Context.MODE_PRIVATE);
        // commit writes synchronously and returns false if the write failed.
        return pref.edit().remove(key).commit();

    }

    public static void setBlackList(Context context, String uri) {
        // Below Honeycomb the call stores nothing, matching getBlackList's null.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Uses the passed context rather than PotalApp, but the same "info" file.
            SharedPreferences pref = context.getSharedPreferences("info",
                    Context.MODE_PRIVATE);
            Set<String> set = pref.getStringSet("blacklist", null);
            if (set == null) {
                set = new HashSet<String>();
            } else {
                // The set returned by SharedPreferences must not be modified
                set = new HashSet<String>(set);
            }
            set.add(uri);
            SharedPreferences.Editor editor = pref.edit();
            editor.putStringSet("blacklist", set);
            editor.commit();
        }
    }

    public static void setPref(Context c, String key, String value) {
        SharedPreferences pref = PotalApp.getAppContext().getSharedPreferences("info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void setPrefID(String id) {
        // A null from encrypt is stored as an empty string, so the key is present after every
        // call.
        String encodedID = KisaSeedCBC.encrypt(id);
        SharedPreferences pref = PotalApp.getAppContext().getSharedPreferences("info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("id", encodedID != null ? encodedID : "");
        editor.commit();
    }

    public static void setPrefPw(String pw) {
        String encodedPW = KisaSeedCBC.encrypt(pw);
        SharedPreferences pref = PotalApp.getAppContext().getSharedPreferences("info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("pw", encodedPW != null ? encodedPW : "");
        editor.commit();
    }

	// 입력스트링이 배열크기보다 크면 java 가 오류를 발생시킴
	public static byte[] strCharsetBytes(String input, int outSize, Charset cs) {
		// Encodes with cs. The output is padded with spaces, e.g. "ab" with size 4 gives
		// 'a','b',' ',' '. Input longer than outSize throws IndexOutOfBoundsException.
		byte inputBytes[] = input.getBytes(cs);
		// Every encoded byte counts toward outSize, so a character taking two bytes in UTF-8, such
		// as "é", uses two slots.
		byte out[] = new byte[outSize];

		for (int i = 0; i < outSize; i++)
			out[i] = ' ';

		/*
		 * 스트링을 바이트 변환해서 byte의 값만을 모두 byte 배열로 전부다 이동
		 */
		System.arraycopy(inputBytes, 0, out, 0, inputBytes.length);

		return out;
	}

	/**
	 * Opens root/fileName with ACTION_VIEW in an app that handles its type, or shows a toast if
	 * none does. The type comes from the extension; an unlisted extension leaves the intent
	 * without data or type.
	 */
	public static void viewFile(final Context context, String root, final String fileName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

        File path = new File(root, fileName);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", path);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else uri = Uri.fromFile(path);

		String extension = getExtension(path.getAbsolutePath());

		if (extension.equalsIgnoreCase("mp3")) {
			intent.setDataAndType(uri, "audio/*");
		} else if (extension.equalsIgnoreCase("mp4")) {
			intent.setDataAndType(uri, "video/*");
		} else if (extension.equalsIgnoreCase("jpg")
				|| extension.equalsIgnoreCase("jpeg")
				|| extension.equalsIgnoreCase("gif")
				|| extension.equalsIgnoreCase("png")
				|| extension.equalsIgnoreCase("bmp")) {
            intent.setDataAndType(uri, "image/*");
		} else if(extension.equalsIgnoreCase("txt")){
            intent.setDataAndType(uri, "text/*");
		} else if(extension.equalsIgnoreCase("doc")
				|| extension.equalsIgnoreCase("docx")){
			intent.setDataAndType(uri, "application/msword");
		} else if (extension.equalsIgnoreCase("xls")
				|| extension.equalsIgnoreCase("xlsx")) {
			intent.setDataAndType(uri, "application/vnd.ms-excel");
		} else if (extension.equalsIgnoreCase("ppt")
				|| extension.equalsIgnoreCase("pptx")) {
			intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
		} else if (extension.equalsIgnoreCase("pdf")) {
            intent.setDataAndType(uri, "application/pdf");
		} else if(extension.equalsIgnoreCase("hwp")){
            intent.setDataAndType(uri, "application/haansofthwp");
		}

		// Checks for a handler first, since startActivity with no matching activity throws
		// ActivityNotFoundException.
		List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.GET_META_DATA);
		if (list.size() == 0) {

			CommonUtil.mainHandler.postDelayed(new Runnable() {
				public void run() {
					Toast.makeText(context, fileName + "을 확인할 수 있는 앱이 설치되지 않았습니다.",
							Toast.LENGTH_SHORT).show();
				}
			}, 0);

		} else {
            // Needed because the Context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
