/*
 * Parses fixed-width byte responses from the messaging server and turns them into maps, database
 * rows, receipts or a saved file. Every response starts with a common header: a 32-byte code at 0,
 * a 1-byte return code at 32 and an 80-byte message at 33, with method-specific fields from byte
 * 113. getData walks a variable-length list of JSON messages and stores ordinary ones through
 * DBManager. For notice A0000 it instead sends a receipt and clears the stored login preferences.
 * returnFile copies the file body out of the response, writes it under external storage only when
 * the name stays inside the folder, and then opens it.
 */
package kr.ac.vallavo.portal.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;

import kr.ac.vallavo.portal.NewMain;
import kr.ac.vallavo.portal.common.yutil.DBManager;
import kr.ac.vallavo.portal.common.yutil.Yfunction;
import kr.ac.vallavo.portal.common.yutil.protocol.ibean.DB_tb_msg_IBean;
import kr.ac.vallavo.portal.service.PersistentService;

import org.apache.commons.codec.binary.Base64;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class Construct_GetPakage {

	/**
	 * Reads a 5-digit count at byte 113, then that many fixed 102-byte records starting at byte
	 * 118: a 5-byte notice code, a 1-byte reject flag and a 96-byte name, all kept untrimmed. For
	 * record i=2 the code starts at 102*2+118=322. Any parse or bounds error is printed and the
	 * records read so far are returned, so a bad count gives an empty or short list rather than an
	 * exception.
	 */
	public static ArrayList<HashMap> getBlakList(Context context, byte [] b,
			String mode) {

		ArrayList<HashMap> rtn_map = new ArrayList<HashMap>();
		PersistentService.getERBAPIsInstance();
		try {

			int rcv_cnt = Integer.parseInt(new String(b, 113, 5, "UTF-8"));

			for(int i=0; i< rcv_cnt; i++){

				HashMap<String, String> r_map = new HashMap<String, String>();


				r_map.put("noti_cd",
						new String(b, 102*i+118, 5, "UTF-8"));
				r_map.put("reject_yn",
						new String(b, 102*i+123, 1, "UTF-8"));
				r_map.put("noti_name",
						new String(b, 102*i+124, 96, "UTF-8"));

				rtn_map.add(r_map);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return rtn_map;

	}



	/**
	 * Only the header fields go into the returned map; each message record is either stored in the
	 * local table or, for A0000, acted on at once. Records vary in length: an 8-byte date, a
	 * 10-byte seq, a 4-byte type, a 10-digit length, then that many bytes of JSON, so each
	 * record's start depends on every length before it.
	 */
	public static  HashMap<String, String> getData(Context context, byte [] b) {

		HashMap<String, String> r_map = new HashMap<String, String>();
		try {

			String userInfo = CommonUtil.getPrefID();
			
			String regid = CommonUtil.getPref(context, "regId");

			String code = new String(b, 0, 32, "UTF-8");
			r_map.put("code", code);

			String rtn_cd = new String(b, 32, 1, "UTF-8");
			r_map.put("rtn_cd", rtn_cd);

			String rtn_msg = new String(b, 33, 80, "UTF-8");
			r_map.put("rtn_msg", rtn_msg);

			int rcv_cnt = Integer.parseInt(new String(b, 113, 5, "UTF-8"));
			Yfunction.Log("서비스 GetNewMsg_Down 다운 getData totle : "+ rcv_cnt);
			// recordOffset is the current record's distance from byte 118. After a record with a
			// 200-byte body it grows by 8+10+4+10+200=232, so the next date is read at 350.
			int recordOffset = 0;
			int typeOffset = 0;

			for(int i=0; i< rcv_cnt; i++){

				String date = new String(b, 118+recordOffset, 8, "UTF-8");

				String seq = new String(b, 126+recordOffset, 10, "UTF-8");

				typeOffset = typeOffset+136;

				String type = new String(b, typeOffset, 4, "UTF-8"); // 메세지 타입


				String msg_len = new String(b, 140+recordOffset, 10, "UTF-8"); // 메세지 길이

				int msg = Integer.parseInt(msg_len);

				String rcv_str = new String(b, 150+recordOffset, msg, "UTF-8");

				typeOffset = 10+4+8+10+msg;
				recordOffset = recordOffset+10+4+8+10+msg;

				// The body is a JSON object whose string values are Base64 text. svcCd, timestamp,
				// notiCd, notiKorNm and notiEngNm are decoded directly, so a missing one throws
				// and ends the whole batch through the outer catch. The other fields go through
				// Yfunction.getJsonToDecodeBase64String, hence the null checks before each trim.
				JSONObject data_Object = (JSONObject)JSONValue.parse(rcv_str);

				String svc_cd = new String(Base64.decodeBase64(((String) data_Object.get("svcCd")).getBytes()));
				String timestamp = new String(Base64.decodeBase64(((String) data_Object.get("timestamp")).getBytes()));
				String notiCd = new String(Base64.decodeBase64(((String) data_Object.get("notiCd")).getBytes()));
				String content = Yfunction.getJsonToDecodeBase64String(data_Object, "content")+".";
				String noti_kr = new String(Base64.decodeBase64(((String) data_Object.get("notiKorNm")).getBytes()));
				String noti_en = new String(Base64.decodeBase64(((String) data_Object.get("notiEngNm")).getBytes()));
				// String concatenation turns a missing file key into the text "null", which is why
				// the URL is later tested against that literal.
				String strUrl = "" + data_Object.get("file");

				String linkEng = Yfunction.getJsonToDecodeBase64String(data_Object, "linkEng");
				String link = Yfunction.getJsonToDecodeBase64String(data_Object, "link");
				String senderOrgKor = Yfunction.getJsonToDecodeBase64String(data_Object, "senderOrgKor");
				String senderNameEng = Yfunction.getJsonToDecodeBase64String(data_Object, "senderNameEng");
				String senderId = Yfunction.getJsonToDecodeBase64String(data_Object, "senderId");
				if(senderId!=null) senderId =  senderId.trim();
				String contentEng = Yfunction.getJsonToDecodeBase64String(data_Object, "contentEng");
				String senderNameKor = Yfunction.getJsonToDecodeBase64String(data_Object, "senderNameKor");
				String cateId = Yfunction.getJsonToDecodeBase64String(data_Object, "cateId");
				String senderOrgEng = Yfunction.getJsonToDecodeBase64String(data_Object, "senderOrgEng");
				String cateKorName = Yfunction.getJsonToDecodeBase64String(data_Object, "cateKorName");
				String cateEngName = Yfunction.getJsonToDecodeBase64String(data_Object, "cateEngName");
				if(cateId!=null) cateId =  cateId.trim();
				if(senderOrgEng!=null) senderOrgEng = senderOrgEng.trim();
				if(cateKorName!=null) cateKorName = cateKorName.trim();
				if(cateEngName!=null) cateEngName = cateEngName.trim();

				noti_kr = noti_kr.trim();
				noti_en = noti_en.trim();
				if(linkEng!=null) linkEng = linkEng.trim();
				if(link!=null) link = link.trim();
				if(senderOrgKor!=null) senderOrgKor = senderOrgKor.trim();
				if(senderNameEng!=null) senderNameEng = senderNameEng.trim();
				if(contentEng!=null) contentEng = contentEng.trim();
				if(senderNameKor!=null) senderNameKor = senderNameKor.trim();

				svc_cd =  svc_cd.trim();
				timestamp =  timestamp.trim();
				notiCd =  notiCd.trim();
				if(content!=null) content = content.trim();

				// The sender names and the Korean content are stored URL-encoded as UTF-8, while
				// the other text fields are stored as decoded.
				String 	noti_kr2 = URLEncoder.encode( noti_kr , "utf-8");
				String 	noti_en2 = URLEncoder.encode( noti_en , "utf-8");
				String 	content2 = URLEncoder.encode( content , "utf-8");

				Yfunction.Log("getData svc_cd : "+svc_cd+" - timestamp : "+timestamp+" - notiCd : "+notiCd+" - contents : "+content
						+" - Sender_ko : "+noti_kr+" - Sender_en : "+noti_en+" - strUrl : "+strUrl
						+" - samples : "+noti_kr2);

				// A0000: acknowledge and reset the stored login state
				if("A0000".equals(notiCd)) {

					// Acknowledges this record to the server with the user ID, this record's date
					// and seq, and the registration id read at the start.
					receipt(userInfo, date, seq, regid);
					
					// Both branches clear the same preferences, including the saved id and
					// password. When the main screen is live it is also finished and its static
					// reference dropped, so later code sees it as gone.
					if(NewMain.instance != null) {

			            CommonUtil.setPref(context, "first", "");
			            CommonUtil.setPref(context, "rtn_init", "");
						CommonUtil.setPref(context, "user_init", "");
			            CommonUtil.setPref(context, "pre_notre", "");    

			            CommonUtil.setPref(context, "login", "");
			            CommonUtil.setPref(context, "id", "");
			            CommonUtil.setPref(context, "pw", "");

			            NewMain.instance.finish();
			            NewMain.instance = null;

					}else {
						
			            CommonUtil.setPref(context, "first", "");
			            CommonUtil.setPref(context, "rtn_init", "");
						CommonUtil.setPref(context, "user_init", "");
			            CommonUtil.setPref(context, "pre_notre", "");    

			            CommonUtil.setPref(context, "login", "");
			            CommonUtil.setPref(context, "id", "");
			            CommonUtil.setPref(context, "pw", "");
						
					}

				} else {

					DB_tb_msg_IBean iBean = new DB_tb_msg_IBean();
					iBean.setSeq(seq);
					iBean.setSvcCd(svc_cd);
					iBean.setTimestamp(timestamp);
					// The unique key is the timestamp text followed by the seq text; timestamp
					// 1700 and seq 0000000012 give 17000000000012.
					iBean.setUnicseq("" + timestamp + seq);

					iBean.setNotiCd(notiCd);
					iBean.setSenderId(senderId);
					iBean.setCateId(cateId);
					iBean.setDatetime(date);
					
					iBean.setId_t(userInfo);

					iBean.setLink(link);
					iBean.setLinkEng(linkEng);

					iBean.setSender_kr(noti_kr2);
					iBean.setSender_en(noti_en2);

					iBean.setSenderNameEng(senderNameEng);
					iBean.setSenderNameKor(senderNameKor);

					iBean.setContent(content2);
					iBean.setContentEng(contentEng);

					iBean.setSenderOrgKor(senderOrgKor);
					iBean.setSenderOrgEng(senderOrgEng);

					iBean.setCateKorName(cateKorName);
					iBean.setCateEngName(cateEngName);
					
					
					iBean.setMsgYn("true");
					iBean.setUrl("");

					// Each Korean/English pair falls back to its partner when it is empty or the
					// text "null". The second test of a pair copies the local variable, not the
					// bean field, so if both sides are empty both stay empty. For sender names and
					// content the test runs on the URL-encoded values, and an empty string encodes
					// to empty.
					if("".equals(link) || link == null || "null".equals(link)) {
						iBean.setLink(linkEng);
					}

					if("".equals(linkEng) || linkEng == null || "null".equals(linkEng)) {
						iBean.setLinkEng(link);
					}

					if("".equals(noti_kr2) || noti_kr2 == null || "null".equals(noti_kr2)) {
						iBean.setSender_kr(noti_en2);
					}

					if("".equals(noti_en2) || noti_en2 == null || "null".equals(noti_en2)) {
						iBean.setSender_en(noti_kr2);
					}

					if("".equals(senderNameEng) || senderNameEng == null || "null".equals(senderNameEng)) {
						iBean.setSenderNameEng(senderNameKor);
					}

					if("".equals(senderNameKor) || senderNameKor == null || "null".equals(senderNameKor)) {
						iBean.setSenderNameKor(senderNameEng);
					}

					if("".equals(content2) || content2 == null || "null".equals(content2)) {
						iBean.setContent(contentEng);
					}

					if("".equals(contentEng) || contentEng == null || "null".equals(contentEng)) {
						iBean.setContentEng(content2);
					}

					if("".equals(senderOrgKor) || senderOrgKor == null || "null".equals(senderOrgKor)) {
						iBean.setSenderOrgKor(senderOrgEng);
					}

					if("".equals(senderOrgEng) || senderOrgEng == null || "null".equals(senderOrgEng)) {
						iBean.setSenderOrgEng(senderOrgKor);
					}

					if("".equals(cateKorName) || cateKorName == null || "null".equals(cateKorName)) {
						iBean.setCateKorName(cateEngName);
					}

					if("".equals(cateEngName) || cateEngName == null || "null".equals(cateEngName)) {
						iBean.setCateEngName(cateKorName);
					}

					// The URL stays empty unless the file key was present, in which case its
					// Base64 text is decoded.
					if(!"null".equals(strUrl)) {
						iBean.setUrl(new String(Base64.decodeBase64(strUrl.getBytes())));
					}

					// Each non-A0000 record is handed to DBManager's insertNotReceiveData call as
					// one bean.
					DBManager.getInstance().call(5, "insertNotReceiveData", new Object[] {iBean});

				}

			}
			
			// pre_notre keeps a running total of received records across calls, with an empty
			// value meaning none yet: a stored 3 and a batch of 2 leave 5. The count includes
			// A0000 records, and since A0000 empties pre_notre in the loop, such a batch restarts
			// the total at its own count. An exception in the loop skips this update.
			String pre_notre = CommonUtil.getPref(context, "pre_notre");
			String svalue = "";    
			if("".equals(pre_notre)){       
				svalue = rcv_cnt+"";       
				CommonUtil.setPref(context, "pre_notre", svalue);    
			} else {        
				int temp = Integer.parseInt(pre_notre);       
				svalue = (rcv_cnt+temp)+"";        
				CommonUtil.setPref(context, "pre_notre", svalue);    
			}

		} catch (Exception e) {
			e.printStackTrace();
			Yfunction.Log("서비스 GetNewMsg_Down 다운 getData 실패");
		}

		return r_map;

	}

	/**
	 * Reads the common header plus a 32-byte id at 113 and a 1-byte flag at 145, all untrimmed; a
	 * short buffer leaves only the fields read before the error.
	 */
	public static HashMap<String, String> getLogin(byte [] b) {

		HashMap<String, String> r_map = new HashMap<String, String>();
		try {
			String code = new String(b, 0, 32, "UTF-8");
			r_map.put("code", code);

			String rtn_cd = new String(b, 32, 1, "UTF-8");
			r_map.put("rtn_cd", rtn_cd);

			String rtn_msg = new String(b, 33, 80, "UTF-8");
			r_map.put("rtn_msg", rtn_msg);

			String id = new String(b, 113, 32, "UTF-8");
			r_map.put("id", id);

			String flag = new String(b, 145, 1, "UTF-8");
			r_map.put("flag", flag);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return r_map;

	}

	/**
	 * Returns the header and the 5-byte count at 113 as raw text, so callers trim and parse it
	 * themselves.
	 */
	public static HashMap<String, String> getMSGCNT(Context context, byte [] b) {

		HashMap<String, String> r_map = new HashMap<String, String>();
		try {
			String code = new String(b, 0, 32, "UTF-8");
			r_map.put("code", code);

			String rtn_cd = new String(b, 32, 1, "UTF-8");
			r_map.put("rtn_cd", rtn_cd);

			String rtn_msg = new String(b, 33, 80, "UTF-8");
			r_map.put("rtn_msg", rtn_msg);

			String cnt = new String(b, 113, 5, "UTF-8");
			r_map.put("cnt", cnt);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return r_map;

	}



	/**
	 * Splits a bare 42-byte message header with no common header in front: date, seq, subseq, type
	 * and a 10-digit body length, all as untrimmed strings.
	 */
	public static  HashMap<String, String> getMsg(byte [] b) {

		HashMap<String, String> r_map = new HashMap<String, String>();
		try {
			String date = new String(b, 0, 8, "UTF-8");
			r_map.put("date", date);

			String seq = new String(b, 8, 10, "UTF-8");
			r_map.put("seq", seq);

			String subseq = new String(b, 18, 10, "UTF-8");
			r_map.put("subseq", subseq);

			String type = new String(b, 28, 4, "UTF-8");
			r_map.put("type", type);

			String msg_len = new String(b, 32, 10, "UTF-8");
			r_map.put("msg_len", msg_len);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return r_map;
	}
	
	/**
	 * Builds the acknowledgement frame from the ID fixed to 32 bytes, the letter A, the
	 * registration id fixed to 256 bytes, the date fixed to 8 bytes and the seq as is. It then
	 * sends the frame's bytes and byte length through the ERB API and logs the result.
	 */
	public static void receipt(String id, String date, String seq, String regid){

			byte[] fromID = CommonUtil.strCharsetBytes(id, 32, Charset.forName("UTF-8"));// ID
			byte[] rcv_date = CommonUtil.strCharsetBytes(date, 8, Charset.forName("UTF-8"));
			byte[] regId = CommonUtil.strCharsetBytes(regid, 256, Charset.forName("UTF-8"));

			String tot_str = ""+new String(fromID)+"A"+new String(regId)+new String(rcv_date)+seq;

			Yfunction.Log("Const \uc218\uc2e0\ubc1b\uc74c \ubcf4\ub0c4 receipt ~ ");

			Yfunction.Log("receipt 메세지 수신 : "+PersistentService.getERBAPIsInstance().erbreceipt(
					tot_str.getBytes(), tot_str.getBytes().length, 1));

	}

	/**
	 * Must run where dialogs can be shown, and every exit path dismisses the progress dialog. On
	 * return code 0 the 8-digit length at 113 gives how many bytes to copy from offset 121, so a
	 * length of 1500 copies bytes 121 to 1620. Any other code, a name that resolves outside the
	 * folder, or an exception shows the same failure toast.
	 */
	public static void returnFile(Context context, byte [] b, String filename) {

		HashMap<String, String> r_map = new HashMap<String, String>();
		ProgressDialog dialog = null;
		try {
			// show loading dialog
			dialog = ProgressDialog.show(context, "", "Loading..");

			String code = new String(b, 0, 32, "UTF-8");
			r_map.put("code", code);

			String rtn_cd = new String(b, 32, 1, "UTF-8");
			r_map.put("rtn_cd", rtn_cd);

			String rtn_msg = new String(b, 33, 80, "UTF-8");
			r_map.put("rtn_msg", rtn_msg);

			String size = new String(b, 113, 8, "UTF-8");
			r_map.put("size", size);

			if("0".equals(rtn_cd)) {

				int rcv_cnt = Integer.parseInt(new String(b, 113, 8, "UTF-8")); // 파일 길이

				int offset=121;
				byte[] fileBytes = new byte[rcv_cnt];
				for(int i=0; i<rcv_cnt; i++){

					fileBytes[i] =b[offset];
					offset++;
				}



				// save the file
				File direct = new File(Environment.getExternalStorageDirectory() + "/vallavo" );
				if(!direct.exists() )	direct.mkdir();

				File temp = new File(direct, filename);

				if(!isInsideFolder(direct, temp)) {
					if(dialog.isShowing()) dialog.dismiss();
					Toast.makeText(context, "파일을 다운로드 할 수 없습니다.", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// An existing file with the same name is kept and opened instead of being
				// overwritten.
				if(!temp.exists()) {
					try (FileOutputStream fos = new FileOutputStream( temp )) {
						fos.write(fileBytes);
					}
				}

				// dismiss loading dialog
				if(dialog.isShowing()) dialog.dismiss();

				//open local file
				CommonUtil.viewFile(context, direct.getPath(), filename);

			} else {
				if(dialog.isShowing()) dialog.dismiss();
				Toast.makeText(context, "파일을 다운로드 할 수 없습니다.", Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
			if(dialog != null && dialog.isShowing()) dialog.dismiss();
			Toast.makeText(context, "파일을 다운로드 할 수 없습니다.", Toast.LENGTH_SHORT).show();
		}


	}

	/**
	 * Canonical paths resolve .. segments and symbolic links, so a name like ../x ends up outside
	 * base and fails. Appending the separator stops a sibling such as vallavo2 from matching
	 * vallavo, and the folder itself does not count as inside.
	 */
	private static boolean isInsideFolder(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.startsWith(basePath + File.separator);
	}

	
}
