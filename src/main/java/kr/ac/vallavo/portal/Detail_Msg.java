/*
 * Shows one received message, passed in through intent extras, in a centered pop-up. The pop-up
 * holds the time, sender line, body, an optional site link and an optional attached file. The
 * "lang" preference "n" selects English fields, falling back to the Korean ones. Tapping the file
 * name starts a daemon thread: File_Down sends the request through Yfunction.erbcall, and
 * returnFile parses the fixed-width reply, saves the file and opens it. progressDialog is shared
 * between the UI and that thread.
 */
package kr.ac.vallavo.portal;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.H2OSystech.SmartBrokerAPIs.Flag;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import kr.ac.vallavo.portal.common.BaseActivity;
import kr.ac.vallavo.portal.common.CommonUtil;
import kr.ac.vallavo.portal.common.Const;
import kr.ac.vallavo.portal.common.yutil.DBManager;
import kr.ac.vallavo.portal.common.yutil.Yfunction;

public class Detail_Msg extends BaseActivity {

	ImageButton backButton;
	ImageButton closeButton;

	TextView contentView;
	TextView titleView;
	ImageView sendImageView;
	String lang;
	String date = "";
	String msgYn = "";
	String content = "";
	/**
	 * This result extra is set to true when a portal link was loaded into NewMain.webview instead
	 * of a browser.
	 */
	public static final String KEY_GOSITE = "FINAL";


	String notiCd = "";
	String url = "";
	String seq = "";
	String time = "";
	String unicseq = "";
	DBManager dbManager = null;
	String linkEng = "";
	String link = "";
	String senderOrgKor = "";
	String senderNameEng = "";
	String senderId = "";
	String contentEng = "";
	String senderNameKor = "";
	String cateId = "";
	String senderOrgEng = "";

	private void adjustLayout() {
		int[] size = Yfunction.getDisplayMetrics(this);
		int width, height;
		int statusbar;
		View rl = findViewById(R.id.back_rl);
		View rl_center = findViewById(R.id.center_rl);

		width = size[0];
		height = size[1];
		statusbar = Yfunction.getIndi(this);

		rl.getLayoutParams().width = width;
		// The outer layout fills the screen minus the height from Yfunction.getIndi, and the
		// content box takes 90% of each side.
		rl.getLayoutParams().height = height - statusbar;

		rl_center.getLayoutParams().width = (int) (width * 0.9f);
		rl_center.getLayoutParams().height = (int) (height * 0.9f);

		int paddingTop = (int) ((height - (rl_center.getLayoutParams().height)) / 2f);
		// The top padding is a quarter of the unused height. With height 2000 the box is 1800, so
		// the leftover 200 halves to 100 and then to 50.
		paddingTop = paddingTop / 2;
		rl.setPadding(0, paddingTop, 0, 0);

		rl_center.requestLayout();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rotation swaps width and height, so the sizes are recomputed.
		adjustLayout();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

		setContentView(R.layout.detail_msg);

		lang = CommonUtil.getPref(this, "lang");

		adjustLayout();

		// Static handle to the open screen, cleared by the close button.
		instace = this;

		intent = getIntent();
		// getExtras must be non-null. Any key missing from the extras leaves its field null
		// instead of the "" default.
		date = intent.getExtras().getString("date");
		msgYn = intent.getExtras().getString("msgYn");
		content = intent.getExtras().getString("content");
		notiCd = intent.getExtras().getString("notiCd");
		url = intent.getExtras().getString("url");
		seq = intent.getExtras().getString("seq");
		time = intent.getExtras().getString("time");
		unicseq = intent.getExtras().getString("unicseq");
		linkEng = intent.getExtras().getString("linkEng");
		link = intent.getExtras().getString("link");
		senderOrgKor = intent.getExtras().getString("senderOrgKor");
		senderNameEng = intent.getExtras().getString("senderNameEng");
		senderId = intent.getExtras().getString("senderId");
		contentEng = intent.getExtras().getString("contentEng");
		senderNameKor = intent.getExtras().getString("senderNameKor");
		cateId = intent.getExtras().getString("cateId");
		senderOrgEng = intent.getExtras().getString("senderOrgEng");

		init();
	}

	Intent intent;

	public void init() {
		closeButton = (ImageButton) findViewById(R.id.bt_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Before finishing, clears instace, puts notiCd into the static Const.str and sets
				// Const.t_test.
				instace = null;
				Const.str = notiCd;
				Const.t_test = true;
				finish();
			}
		});

		contentView = (TextView) findViewById(R.id.tv_content);

		try {
			URLDecoder.decode(content);
		} catch (Exception e) {
			e.printStackTrace();
		}
		titleView = (TextView) findViewById(R.id.tv_title);
		// The first 12 characters are read at fixed positions as year, month, day, hour and
		// minute; a shorter date string throws here.
		String year = date.substring(0, 4);
		String month = date.substring(4, 6);
		String day = date.substring(6, 8);
		String hour = date.substring(8, 10);
		String min = date.substring(10, 12);
		titleView.setText(year + "." + month + "." + day + " " + hour + ":" + min);
		String tmpLink = "";
		String msg = "";
		String infoMsg = "";

		ViewGroup fileBox = findViewById(R.id.file_box);
		ImageView fileLine = findViewById(R.id.file_lin);
		TextView urlMsgTv = findViewById(R.id.bt_url_msg);
		ImageView fileImg = findViewById(R.id.file_down);
		TextView gositeMsg = findViewById(R.id.gosite_tv);
		TextView infoTv = findViewById(R.id.info_tv);
		ViewGroup gositeBar = findViewById(R.id.gositeArea_ll);
		LinearLayout fileBar = findViewById(R.id.bottomArea_ll);
		LinearLayout infoBar = findViewById(R.id.infoArea_ll);

		urlMsgTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				progressDialog = ProgressDialog.show(Detail_Msg.this, "", "Loading..");
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						File_Down(time, seq, url);
					}
				});
				// As a daemon thread, the download does not keep the process alive if the app
				// exits during it.
				t.setDaemon(true);
				t.start();
			}
		});

		sendImageView = (ImageView) findViewById(R.id.im_send);


		String senderName = "";
		// In English mode the sender line drops the name when it is empty, and linkEng is
		// preferred over link when it is set.
		if ("n".equals(lang)) {
			senderName = senderNameEng;
			if ("".equals(senderName))        //값이 없을 경우 소속만 표기.
				infoMsg = senderOrgEng;
			else
				infoMsg = senderName + " | " + senderOrgEng;
			if (!"".equals(linkEng)) {
				tmpLink = linkEng;
			} else {
				tmpLink = link;
			}
			gositeMsg.setText("Go to the site");
			// 영문 내용이 없으면 기본 내용을 표시
			msg = !"".equals(contentEng) ? contentEng : content;
		} else {
			senderName = senderNameKor;
			if ("".equals(senderName)) {
				infoMsg = senderOrgKor;
			} else {
				infoMsg = senderName + " | " + senderOrgKor;
			}
			tmpLink = link;
			gositeMsg.setText("사이트 이동");
			msg = content;
		}


		if ("".equals(infoMsg)) {
			infoBar.setVisibility(View.GONE);
		} else
			infoBar.setVisibility(View.VISIBLE);
		if ("".equals(tmpLink)) {
			// INVISIBLE keeps the bar's space when there is no link, so the layout below does not
			// shift.
			gositeBar.setVisibility(View.INVISIBLE);
		} else {
			gositeBar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (NewMain.webview == null)
						return;
					// The target is link unless English mode has a non-empty linkEng, which is
					// re-read from the intent at tap time.
					linkEng = intent.getExtras().getString("linkEng");
					Yfunction.Log("linkEng : " + linkEng + " link : " + link);

					String targetUrl = link;
					if ("n".equals(lang) && !"".equals(linkEng))
						targetUrl = linkEng;
					// Addresses containing these host fragments open in NewMain.webview, and this
					// screen then closes with KEY_GOSITE. Other addresses open in an external
					// viewer, and the screen stays open.
					if ((targetUrl.indexOf("portal.vallavo.") > -1) || (targetUrl.indexOf("search.vallavo.") > -1) || (targetUrl.indexOf("board.vallavo.") > -1)) {
						NewMain.webview.loadUrl(targetUrl);
						Intent intent = new Intent();
						intent.putExtra(KEY_GOSITE, true);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						// A scheme is added only when "http" appears nowhere in the address.
						if (targetUrl.indexOf("http") <= -1) {
							targetUrl = "http://" + targetUrl;
						}
						Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
						startActivity(browse);
					}
				}
			});
		}

		if ("".equals(url)) {
			fileBox.setVisibility(View.INVISIBLE);
			fileImg.setVisibility(View.GONE);
			urlMsgTv.setVisibility(View.GONE);
		} else {
			fileBox.setVisibility(View.VISIBLE);
			fileImg.setVisibility(View.VISIBLE);
			urlMsgTv.setVisibility(View.VISIBLE);
			urlMsgTv.setText(url);
		}

		// The bottom bar disappears only when there is neither a file nor a link.
		if ("".equals(url + tmpLink)) {
			fileLine.setVisibility(View.GONE);
			fileBar.setVisibility(View.GONE);
		} else {
			fileLine.setVisibility(View.VISIBLE);
			fileBar.setVisibility(View.VISIBLE);
		}

		infoTv.setText(infoMsg);
		contentView.setText(decodeUrl(msg));
	}


	public void onBackBtnClicked(View view) {
		finish();
	}

	ProgressDialog progressDialog;
	public static Detail_Msg instace;
	Flag flag = new Flag();
	/**
	 * This single-element array lets Yfunction.erbcall hand a length back; File_Down first seeds
	 * it with the buffer size, 10240.
	 */
	int[] fileLength = new int[1];
	byte[] buffer = new byte[1024 * 10];
	byte[] fileData;

	public void File_Down(String time, String seq, String fileName) {
		fileLength[0] = buffer.length;
		flag.flag = 32L;
		flag.timeOut = Const.pushServerTimeOut;

		String sendStr = CommonUtil.getPrefID();
		byte[] sendByte = CommonUtil.strCharsetBytes(sendStr, 32, Charset.forName("UTF-8"));
		// Ten-digit zero-padded byte count of the name, so a 5-byte name gives "0000000005".
		// getBytes here uses the platform default charset, not UTF-8.
		String data_len = String.format("%010d", fileName.getBytes().length);
		// Request order: the ID converted with width 32, then time, seq, the length field and the
		// file name.
		sendStr = new String(sendByte) + time + seq + data_len + fileName;

		// 파일명을 전송합니다.
		byte[] sendFilenameByte = Yfunction.erbcall("FILEDOWN", sendStr, fileLength, flag);
		try {
			Thread.sleep(500);
			// After a half-second pause, a length of 0 ends the download. The dialog is dismissed
			// and the failure toast sent only while it is still showing.
			if ("0".equals("" + fileLength[0]) && progressDialog.isShowing()) {
				progressDialog.dismiss();
				toastHandler.sendEmptyMessage(0);
				return;
			}
			fileData = new byte[fileLength[0]];
			// The file is saved under seq followed by the name, so seq 12 and a.pdf give 12a.pdf.
			String tmpName = seq + fileName;
			returnFile(sendFilenameByte, tmpName);
		} catch (Exception ex) {

			ex.printStackTrace();
		}

	}

	public void returnFile(byte[] in_, String fileName) {
		String code;
		String rtn_cd;
		String rtn_msg;

		String size;
		int l = 113;
		Map<String, String> mHashMap = new HashMap<String, String>();
		try {
			int i, index, size2;
			final String lang = CommonUtil.getPref(Detail_Msg.this, "lang");
			// Reply header layout: bytes 0–31 code, byte 32 result code, bytes 33–112 message, and
			// bytes 113–120 the payload size as eight digits.
			code      = new String(in_ , 0 ,  32, "UTF-8");
			rtn_cd    = new String(in_ , 32 ,  1, "UTF-8");
			rtn_msg   = new String(in_ , 33 , 80, "UTF-8");
			size      = new String(in_ ,113 ,  8, "UTF-8");

			mHashMap.put("code",      code    );
			mHashMap.put("rtn_cd",    rtn_cd  );
			mHashMap.put("rtn_msg",   rtn_msg );
			mHashMap.put("size",      size    );

			// Any result code other than "0" dismisses the dialog and stops before the payload is
			// read.
			if(!"0".equals(rtn_cd)) {
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				// 다운로드 스레드에서 호출되므로 토스트는 UI 스레드에서 띄운다.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if("n".equals(lang))
							Toast.makeText(Detail_Msg.this, Const.file_down_en, Toast.LENGTH_SHORT).show();
						else
							Toast.makeText(Detail_Msg.this, Const.file_No_downKo, Toast.LENGTH_SHORT).show();
					}
				});
				return;
			}

			// l moves past the size field, 113 + 1 + 7 = 121, where the payload starts. A size of
			// "00000005" copies bytes 121 through 125.
			size2  = Integer.parseInt(new String(in_ , l ,  8, "UTF-8"));
			l++;
			l = l +7;

			index = 0;

			byte[] bytes = new byte[size2];
			for(i=l; i<l+size2; i++) {
				bytes[index] = in_[i];
				index++;
			}
			File dir = new File(Environment.getExternalStorageDirectory()+"/vallavo/");
			if(!dir.exists()){
				dir.mkdir();
			}
			File f = new File(dir, fileName);
			// A name whose resolved path leaves the vallavo directory, such as one containing
			// "../", only dismisses the dialog and writes nothing.
			if(!f.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				return;
			}
			// An existing file with this name is kept, not overwritten, and is still opened below.
			if(!f.exists()) {
				FileOutputStream fos = new FileOutputStream(f);
				fos.write(bytes);
				fos.close();
			}
			if(progressDialog.isShowing()){
				progressDialog.dismiss();
			}

			CommonUtil.viewFile(Detail_Msg.this, dir.getPath(), fileName);
		} catch(Exception ex) {
			ex.printStackTrace();
			// Any exception, such as a reply shorter than its header, ends with the failure toast,
			// but only while the dialog is showing.
			if(progressDialog.isShowing()){
				progressDialog.dismiss();
				toastHandler.sendEmptyMessage(0);
			}
		}
	}
	/**
	 * Created on the main thread while the activity is constructed, so messages sent from the
	 * download thread show the toast there.
	 */
	Handler toastHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if ("n".equals(CommonUtil.getPref(Detail_Msg.this, "lang")))
				Toast.makeText(Detail_Msg.this, Const.file_down_en, Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(Detail_Msg.this, Const.file_down_ko, Toast.LENGTH_SHORT).show();

		}
	};
	private String decodeUrl(String text) {
		String rtnStr = "";
		try {
			// Appending "" turns null into "null" before decoding. %XX sequences and '+' are
			// decoded, so "a%20b" gives "a b". A decoding failure returns the empty string.
			rtnStr = URLDecoder.decode(text + "", "utf-8");
		}catch (Exception e){
			e.printStackTrace();
		}
		return rtnStr;
	}
}
