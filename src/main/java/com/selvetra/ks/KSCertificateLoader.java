package com.selvetra.ks;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * 공동인증서를 관리하는 객체이다. 인증서 디렉토리를 준비하고 저장된 Root, CA, 사용자 인증서
 * 목록을 불러오는 메소드들을 구현한다.
 * 
 */

public class KSCertificateLoader implements CertPaths {

	// KSCertificate 객체를 반환
	private static KSCertificate loadCertificate(String dnFilter) {
		// Returns null when dnFilter has no signCert.der or KSCertificate rejects it, so callers
		// must null-check before adding.
		String certPath = "";
		KSCertificate retCert = null;

		certPath = dnFilter + "/signCert.der";

		if (new File(certPath).exists()) {

			byte[] signCert = null;

			// 인증서 load
			try {
				// If reading fails, signCert stays null and is still handed to the constructor.
				// Its KSException is then printed and the method returns null.
				signCert = KSUtil.readFile(certPath);
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			// 인증서 객체를 만들어 리스트에 추가
			try {
				// The key-path argument is the four-character text "null", not a null reference,
				// so CA certificates built here carry that text as their key path.
				retCert = new KSCertificate(signCert, dnFilter, certPath,
						"null");
			} catch (KSException e) {
				e.printStackTrace();
			}

		}
		return retCert;
	}

	// 하위 디렉토리마다 signCert.der/signPri.key 로 인증서 객체를 만들어 리스트로 반환
	private static Vector loadUserCertificates(String dnFilter) {
		// Each entry under dnFilter is taken as one certificate folder holding signCert.der and
		// signPri.key. Only signCert.der is read here, and the key file's existence is not
		// checked.
		File userCertsPath = new File(dnFilter);
		KSCertificate retCert = null;
		String certPath = "", keyPath = "";
		Vector certLists = new Vector();

		// A missing directory yields an empty list, not null.
		if (userCertsPath.exists()) {

			String[] certList = userCertsPath.list(); // 디렉토리 내 파일 목록 리스트
														// 취득

			int nSize = certList.length;
			for (int i = 0; i < nSize; i++) {
				String userCertsPath_child = dnFilter + "/" + certList[i];

				// A failure on one entry is printed and skipped so the remaining folders still
				// load. Plain files in dnFilter fail here the same way.
				try {
					certPath = userCertsPath_child + "/signCert.der";
					keyPath = userCertsPath_child + "/signPri.key";

					byte[] signCert = null;

					signCert = KSUtil.readFile(certPath);

					// 인증서 객체를 만들어 리스트에 추가
					retCert = new KSCertificate(signCert,
							userCertsPath_child, certPath, keyPath);

					certLists.addElement(retCert);

				} catch (Exception ex) {
					System.out.println(ex);
				}
			}
		}
		return certLists; // 인증서 경로상 인증서 객체 리스트를 반환
	}

	/**
	 * 외부 저장소에 NPKI(각 CA 별 폴더와 USER 폴더), GPKI(class1, class2) 디렉토리를
	 * 생성하고, CA 인증서가 없으면 Assets 디렉토리에서 복사한다.
	 */
	public static void initCertDirectories(Context mContext) {

		// Per CA the order is: folder, then the USER folder for user certificates, then
		// signCert.der copied from assets only if absent, so an existing file is never
		// overwritten. KISA gets no USER folder, so user lookups find nothing under it.
		File tCheck = new File(BASE_PATH + "/NPKI");

		// 디렉토리 생성
		if (!tCheck.exists())
			tCheck.mkdirs();

		/*
		 * KISA 인증서 찾기
		 * ===========================================================
		 */
		tCheck = new File(BASE_PATH + "/NPKI/KISA");

		// 디렉토리 생성
		if (!tCheck.exists()) {
			tCheck.mkdirs();

		}
		// ==============================================================================
		tCheck = new File(BASE_PATH + "/NPKI/KISA/signCert.der");
		// 인증서가 없으면 asset 디렉토리에 있는 인증서를 복사
		if (!tCheck.exists()) {
			copyAssetCertificate(mContext, BASE_PATH, "NPKI/KISA");
		}

		// ===================================================================
		// yessign
		// ==================================================================

		tCheck = new File(BASE_PATH + "/NPKI/yessign");

		// 디렉토리 생성
		if (!tCheck.exists())
			tCheck.mkdirs();

		// USER 디렉토리 생성
		tCheck = new File(BASE_PATH + "/NPKI/yessign/USER");

		if (!tCheck.exists()) {
			tCheck.mkdirs();
		}
		// 해당 인증서 파일 Exists Check...
		tCheck = new File(BASE_PATH + "/NPKI/yessign/signCert.der");

		// 인증서가 없으면 asset 디렉토리에 있는 인증서를 복사
		if (!tCheck.exists()) {
			copyAssetCertificate(mContext, BASE_PATH, "NPKI/yessign");
		}

		// SignKorea 인증서 찾기
		// ====================================================================================

		tCheck = new File(BASE_PATH + "/NPKI/SignKorea");

		// 디렉토리 생성
		if (!tCheck.exists())
			tCheck.mkdirs();

		// USER 디렉토리 생성
		tCheck = new File(BASE_PATH + "/NPKI/SignKorea/USER");

		if (!tCheck.exists()) {
			tCheck.mkdirs();
		}

		// 해당 signCert.der Exists Check...
		tCheck = new File(BASE_PATH + "/NPKI/SignKorea/signCert.der");

		// 인증서가 없으면 asset 디렉토리에 있는 인증서를 복사
		if (!tCheck.exists()) {
			copyAssetCertificate(mContext, BASE_PATH, "NPKI/SignKorea");
		}

		// KICA 인증서 찾기
		// ====================================================================================

		tCheck = new File(BASE_PATH + "/NPKI/KICA");

		// 디렉토리 생성
		if (!tCheck.exists())
			tCheck.mkdirs();

		// USER 디렉토리 생성
		tCheck = new File(BASE_PATH + "/NPKI/KICA/USER");

		if (!tCheck.exists()) {
			tCheck.mkdirs();
		}

		// 해당 인증서 파일 Exists Check...
		tCheck = new File(BASE_PATH + "/NPKI/KICA/signCert.der");

		// 인증서가 없으면 asset 디렉토리에 있는 인증서를 복사
		if (!tCheck.exists()) {
			copyAssetCertificate(mContext, BASE_PATH, "NPKI/KICA");
		}

		// CrossCert 인증서 찾기
		// ==============================================================================

		tCheck = new File(BASE_PATH + "/NPKI/CrossCert");

		// 디렉토리 생성
		if (!tCheck.exists())
			tCheck.mkdirs();

		// USER 디렉토리 생성
		tCheck = new File(BASE_PATH + "/NPKI/CrossCert/USER");

		if (!tCheck.exists()) {
			tCheck.mkdirs();
		}

		tCheck = new File(BASE_PATH + "/NPKI/CrossCert/signCert.der");
		// 인증서가 없으면 asset 디렉토리에 있는 인증서를 복사
		if (!tCheck.exists()) {
			copyAssetCertificate(mContext, BASE_PATH, "NPKI/CrossCert");
		}

		tCheck = new File(BASE_PATH + "/NPKI/TradeSign");

		// 디렉토리 생성
		if (!tCheck.exists())
			tCheck.mkdirs();

		// USER 디렉토리 생성
		tCheck = new File(BASE_PATH + "/NPKI/TradeSign/USER");

		if (!tCheck.exists()) {
			tCheck.mkdirs();
		}

		tCheck = new File(BASE_PATH + "/NPKI/TradeSign/signCert.der");
		// 인증서가 없으면 asset 디렉토리에 있는 인증서를 복사
		if (!tCheck.exists()) {
			copyAssetCertificate(mContext, BASE_PATH, "NPKI/TradeSign");
		}

		tCheck = new File(BASE_PATH + "/NPKI/NCASign");

		// 디렉토리 생성
		if (!tCheck.exists())
			tCheck.mkdirs();

		// USER 디렉토리 생성
		tCheck = new File(BASE_PATH + "/NPKI/NCASign/USER");

		if (!tCheck.exists()) {
			tCheck.mkdirs();
		}

		tCheck = new File(BASE_PATH + "/NPKI/NCASign/signCert.der");
		// 인증서가 없으면 asset 디렉토리에 있는 인증서를 복사
		if (!tCheck.exists()) {
			copyAssetCertificate(mContext, BASE_PATH, "NPKI/NCASign");
		}

		// GPKI user certificates are read only from class2 in this class. class1 is created but
		// never read here.
		tCheck = new File(BASE_PATH + "/GPKI");
		if (!tCheck.exists())
			tCheck.mkdirs();

		tCheck = new File(BASE_PATH + "/GPKI/Certificate");
		if (!tCheck.exists())
			tCheck.mkdirs();

		tCheck = new File(BASE_PATH + "/GPKI/Certificate/class1");
		if (!tCheck.exists())
			tCheck.mkdirs();

		tCheck = new File(BASE_PATH + "/GPKI/Certificate/class2");
		if (!tCheck.exists())
			tCheck.mkdirs();
	}

	// Assets 디렉토리에서 인증서 파일을 읽어 복사할 위치에 복사
	private static void copyAssetCertificate(Context mContext, String bpath,
			String certName) {
		// The asset path mirrors the target under bpath. For example, "NPKI/KICA" reads asset
		// NPKI/KICA/signCert.der and writes bpath/NPKI/KICA/signCert.der.
		AssetManager mAsset = mContext.getResources().getAssets();

		try (InputStream is = mAsset.open(certName + "/signCert.der")) {
			byte[] buffer = new byte[is.available()];

			is.read(buffer);
			KSUtil.saveFileAppend(bpath + "/" + certName + "/signCert.der",
					buffer, false);
		} catch (IOException e) {
			// On failure nothing is written, so the existence check in the init methods retries
			// the copy on the next call.
			e.printStackTrace();
		}
	}

	// 디렉토리 내 "_sig.cer" 파일마다 "_sig.key" 와 짝지어 인증서 객체 리스트를 반환
	private static Vector loadGpkiCertificates(String dnFilter) {
		File userCertsPath = new File(dnFilter);
		KSCertificate retCert = null;
		String certPath = "", keyPath = "";
		Vector certLists = new Vector();

		if (userCertsPath.exists()) {

			String[] certList = userCertsPath.list();
			int nSize = certList.length;
			for (int i = 0; i < nSize; i++) {

				// Any name containing "_sig.cer" matches, not only a suffix. Other files, such as
				// the key files, are ignored.
				if (certList[i].indexOf("_sig.cer") != -1) {
					certPath = dnFilter + "/" + certList[i];
					// replace changes every occurrence. For example, "user_sig.cer" gives the key
					// "user_sig.key" in the same folder.
					keyPath = certPath.replace("_sig.cer", "_sig.key");

					try {
						// All GPKI certificates share dnFilter as their directory, unlike NPKI
						// where each certificate has its own folder.
						byte[] signCert = null;
						signCert = KSUtil.readFile(certPath);
						// 인증서 객체를 만들어 리스트에 추가
						retCert = new KSCertificate(signCert, dnFilter,
								certPath, keyPath);
						certLists.addElement(retCert);
					} catch (Exception ex) {
						System.out.println(ex);
					}
				}
			}
		}
		return certLists; // 인증서 경로상 인증서 객체 리스트를 반환
	}

	/**
	 * Internal Path에 인증서 디렉토리를 만들고 CA 인증서를 복사한다.
	 * 
	 * @param mContext
	 *            Activity Context값
	 */

	public static void initPrivateCertDirectories(Context mContext) {
		// Every private path in this class repeats this "/data/data/" plus package-name prefix, so
		// a change here needs the same change in the list methods.
		String iPath = "/data/data/" + mContext.getPackageName(); // Internal
																	// Path

		// NPKI 디렉토리 존재 여부 체크
		File npkiPath = new File(iPath + "/NPKI");

		if (!npkiPath.exists()) {
			npkiPath.mkdirs(); // 디렉토리 생성
		}

		/*
		 * KISA 인증서 찾기
		 * ===========================================================
		 */
		File tCheck = new File(iPath + "/NPKI/KISA");

		if (!tCheck.exists()) {
			tCheck.mkdirs();
		}

		tCheck = new File(iPath + "/NPKI/KISA/signCert.der");
		// 인증서가 없으면 asset 디렉토리에 있는 인증서를 복사
		if (!tCheck.exists()) {
			copyAssetCertificate(mContext, iPath, "NPKI/KISA");
		}

		/*
		 * yessign
		 * ============================================================================
		 */

		// USER 디렉토리 생성
		tCheck = new File(iPath + "/NPKI/yessign/USER");

		if (!tCheck.exists()) {
			tCheck.mkdirs();
		}

		// 해당 인증서 파일 Exists Check...
		tCheck = new File(iPath + "/NPKI/yessign/signCert.der");

		// 인증서가 없으면 asset 디렉토리에 있는 인증서를 복사
		if (!tCheck.exists()) {
			copyAssetCertificate(mContext, iPath, "NPKI/yessign");
		}

		/*
		 * SignKorea
		 * ==========================================================================
		 */

		// USER 디렉토리 생성
		tCheck = new File(iPath + "/NPKI/SignKorea/USER");

		if (!tCheck.exists()) {
			tCheck.mkdirs();
		}

		// 해당 인증서 파일 Exists Check...
		tCheck = new File(iPath + "/NPKI/SignKorea/signCert.der");

		// 인증서가 없으면 asset 디렉토리에 있는 인증서를 복사
		if (!tCheck.exists()) {
			copyAssetCertificate(mContext, iPath, "NPKI/SignKorea");
		}

		// KICA 인증서 찾기
		// ====================================================================================

		// 디렉토리 생성
		tCheck = new File(iPath + "/NPKI/KICA");

		if (!tCheck.exists()) {
			tCheck.mkdirs();
		}
		// 해당 인증서 파일 Exists Check...
		tCheck = new File(iPath + "/NPKI/KICA/signCert.der");

		// 인증서가 없으면 asset 디렉토리에 있는 인증서를 복사
		if (!tCheck.exists()) {
			copyAssetCertificate(mContext, iPath, "NPKI/KICA");
		}

		// CrossCert 인증서
		// ==============================================================================

		tCheck = new File(iPath + "/NPKI/CrossCert");

		// 디렉토리 생성
		if (!tCheck.exists())
			tCheck.mkdirs();

		// 해당 인증서 파일 Exists Check...
		tCheck = new File(iPath + "/NPKI/CrossCert/signCert.der");

		// 인증서가 없으면 asset 디렉토리에 있는 인증서를 복사
		if (!tCheck.exists()) {
			copyAssetCertificate(mContext, iPath, "NPKI/CrossCert");
		}

		// TradeSign 인증서
		// ==============================================================================

		tCheck = new File(iPath + "/NPKI/TradeSign");

		// 디렉토리 생성
		if (!tCheck.exists())
			tCheck.mkdirs();

		// 해당 인증서 파일 Exists Check...
		tCheck = new File(iPath + "/NPKI/TradeSign/signCert.der");

		// 인증서가 없으면 asset 디렉토리에 있는 인증서를 복사
		if (!tCheck.exists()) {
			copyAssetCertificate(mContext, iPath, "NPKI/TradeSign");
		}

		// NCASign 인증서
		// =============================================================================

		tCheck = new File(iPath + "/NPKI/NCASign");

		// 디렉토리 생성
		if (!tCheck.exists())
			tCheck.mkdirs();

		// 해당 인증서 파일 Exists Check...
		tCheck = new File(iPath + "/NPKI/NCASign/signCert.der");

		// 인증서가 없으면 asset 디렉토리에 있는 인증서를 복사
		if (!tCheck.exists()) {
			copyAssetCertificate(mContext, iPath, "NPKI/NCASign");
		}

		// GPKI 디렉토리 생성
		String GpkiPath = "/data/data/" + mContext.getPackageName()
				+ "/GPKICertificate";
		tCheck = new File(GpkiPath + "/class1");

		if (!tCheck.exists()) {
			tCheck.mkdirs();
		}

		tCheck = new File(GpkiPath + "/class2");

		if (!tCheck.exists()) {
			tCheck.mkdirs();
		}
	}

	/**
	 * CA certificates are always loaded from the private tree, even when external storage is
	 * mounted, where the external copy is only prepared. Order is SignKorea, yessign, KICA,
	 * CrossCert, TradeSign, NCASign, and absent ones are skipped, so positions shift.
	 */
	public static Vector getCACertificateList(Context context) {
		KSCertificate tCert = null;
		Vector retList = new Vector();

		// Any storage state other than mounted uses only the private tree.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 외부
																		// 저장장치
																		// 확인

			initPrivateCertDirectories(context); // Private Directory에 인증서 디렉토리
													// 생성

			// SignKorea 인증서를 리스트에 추가
			tCert = loadCertificate("/data/data/" + context.getPackageName()
					+ "/NPKI/SignKorea");
			if (tCert != null)
				retList.addElement(tCert);

			// yessign 인증서 추가
			tCert = loadCertificate("/data/data/" + context.getPackageName()
					+ "/NPKI/yessign");
			if (tCert != null)
				retList.addElement(tCert);

			// KICA 인증서를 리스트에 추가
			tCert = loadCertificate("/data/data/" + context.getPackageName()
					+ "/NPKI/KICA");
			if (tCert != null)
				retList.addElement(tCert);

			// CrossCert 인증서
			tCert = loadCertificate("/data/data/" + context.getPackageName()
					+ "/NPKI/CrossCert");
			if (tCert != null)
				retList.addElement(tCert);

			// TradeSign 인증서
			tCert = loadCertificate("/data/data/" + context.getPackageName()
					+ "/NPKI/TradeSign");
			if (tCert != null)
				retList.addElement(tCert);

			// NCASign 인증서
			tCert = loadCertificate("/data/data/" + context.getPackageName()
					+ "/NPKI/NCASign");
			if (tCert != null)
				retList.addElement(tCert);

		} else {

			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				return retList;
			} else {
				initCertDirectories(context);
				initPrivateCertDirectories(context);

				String privatePath = "/data/data/" + context.getPackageName();

				tCert = loadCertificate(privatePath + "/NPKI/SignKorea");

				if (tCert != null)
					retList.addElement(tCert);

				tCert = loadCertificate(privatePath + "/NPKI/yessign");

				if (tCert != null)
					retList.addElement(tCert);

				tCert = loadCertificate(privatePath + "/NPKI/KICA");

				if (tCert != null)
					retList.addElement(tCert);

				tCert = loadCertificate(privatePath + "/NPKI/CrossCert");

				if (tCert != null)
					retList.addElement(tCert);

				tCert = loadCertificate(privatePath + "/NPKI/TradeSign");

				if (tCert != null)
					retList.addElement(tCert);

				// NCASign 인증서 추가

				tCert = loadCertificate(privatePath + "/NPKI/NCASign");
				if (tCert != null)
					retList.addElement(tCert);
			}
		}
		return retList;
	}

	/**
	 * Returns at most one certificate, the KISA root from the private tree.
	 */
	public static Vector getRootCertificateList(Context context) {
		KSCertificate tCert = null;
		Vector retList = new Vector();

		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // External
																		// Directory
																		// 파악

			initPrivateCertDirectories(context); // Private Directory에 인증서 디렉토리
													// 생성
			// KISA Root 인증서를 리스트에 추가
			tCert = loadCertificate("/data/data/" + context.getPackageName()
					+ "/NPKI/KISA");
			if (tCert != null) {
				retList.addElement(tCert);
			}
		} else {
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				return retList;
			} else {
				initCertDirectories(context);
				initPrivateCertDirectories(context);
				tCert = loadCertificate("/data/data/" + context.getPackageName()
						+ "/NPKI/KISA");
				if (tCert != null) {
					retList.addElement(tCert);
				}
			}
		}
		return retList;
	}

	// 사용자 인증서를 포함하는 벡터를 return
	public static Vector getUserCertificateList(Context context)
			throws KSException {
		// When storage is mounted, all external certificates come first and private ones after.
		// The index from getUserCertificate is a position in this order. File.list() gives no
		// ordering guarantee, so order within each tree follows the file system.
		Vector returnCerts = new Vector();
		Vector main_Lists = new Vector();
		Vector temp_Lists = new Vector();

		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			initPrivateCertDirectories(context); // Private Directory에 인증서 디렉토리
													// 생성
			File rPath = new File("/data/data/" + context.getPackageName()
					+ "/NPKI");
			// initPrivateCertDirectories has just created NPKI, so list() covers every CA folder
			// including KISA. Folders without USER contribute nothing.
			String[] fileName = rPath.list();

			for (int i = 0; i < fileName.length; i++) {
				String totalPath = "/data/data/" + context.getPackageName()
						+ "/NPKI/" + fileName[i] + "/USER";
				main_Lists = loadUserCertificates(totalPath);

				for (int j = 0; j < main_Lists.size(); j++) {
					returnCerts.addElement(main_Lists.elementAt(j));
				}
			}
		} else {
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				throw new KSException("Error : No Certificate Saving Place");
			} else {
				initCertDirectories(context);
				File filePath = new File(BASE_PATH + "/NPKI");
				String[] fileName = filePath.list();

				// null when the external folder can't be listed (no storage permission)
				for (int i = 0; fileName != null && i < fileName.length; i++) {
					String tempPath = BASE_PATH + "/NPKI/" + fileName[i]
							+ "/USER";

					temp_Lists = loadUserCertificates(tempPath);

					for (int j = 0; j < temp_Lists.size(); j++) {
						returnCerts
								.addElement(temp_Lists.elementAt(j));
					}
				}
				// The path is fixed before init runs, and list() is called after it, so the folder
				// exists by then.
				filePath = new File("/data/data/" + context.getPackageName()
						+ "/NPKI");
				initPrivateCertDirectories(context); // Private Directory에 인증서
														// 디렉토리 생성
				fileName = filePath.list();

				for (int i = 0; i < fileName.length; i++) {
					String totalPath = "/data/data/" + context.getPackageName()
							+ "/NPKI/" + fileName[i] + "/USER";
					main_Lists = loadUserCertificates(totalPath);

					for (int j = 0; j < main_Lists.size(); j++) {
						returnCerts
								.addElement(main_Lists.elementAt(j));
					}
				}
			}
		}
		return returnCerts;
	}

	/**
	 * Same as getUserCertificateList, with GPKI class2 certificates appended after each NPKI tree.
	 */
	public static Vector getUserCertificateListWithGpki(Context context)
			throws KSException {
		Vector returnCerts = new Vector();
		Vector main_Lists = new Vector();
		Vector temp_Lists = new Vector();
		Vector gpki_Lists = new Vector();

		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			initPrivateCertDirectories(context);
			File rPath = new File("/data/data/" + context.getPackageName()
					+ "/NPKI");
			String[] fileName = rPath.list();

			for (int i = 0; i < fileName.length; i++) {
				String totalPath = "/data/data/" + context.getPackageName()
						+ "/NPKI/" + fileName[i] + "/USER";
				main_Lists = loadUserCertificates(totalPath);

				for (int j = 0; j < main_Lists.size(); j++) {
					returnCerts.addElement(main_Lists.elementAt(j));
				}
			}

			String GpkiPath = "/data/data/" + context.getPackageName()
					+ "/GPKI/Certificate" + "/class2";
			gpki_Lists = loadGpkiCertificates(GpkiPath);

			for (int i = 0; i < gpki_Lists.size(); i++) {
				returnCerts.addElement(gpki_Lists.elementAt(i));
			}

		} else {
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				throw new KSException("Error : No Certificate Saving Place");
			} else {
				initCertDirectories(context);

				File filePath = new File(BASE_PATH + "/NPKI");
				String[] fileName = filePath.list();

				// null when the external folder can't be listed (no storage permission)
				for (int i = 0; fileName != null && i < fileName.length; i++) {
					String tempPath = BASE_PATH + "/NPKI/" + fileName[i]
							+ "/USER";

					temp_Lists = loadUserCertificates(tempPath);

					for (int j = 0; j < temp_Lists.size(); j++) {
						returnCerts
								.addElement(temp_Lists.elementAt(j));
					}
				}
				String GpkiPath2 = BASE_PATH + "/GPKI/Certificate/class2";
				gpki_Lists = loadGpkiCertificates(GpkiPath2);
				for (int i = 0; i < gpki_Lists.size(); i++) {
					returnCerts
							.addElement(gpki_Lists.elementAt(i));
				}

				filePath = new File("/data/data/" + context.getPackageName()
						+ "/NPKI");
				// Checked before initPrivateCertDirectories runs, so private certificates are
				// scanned only if the private NPKI tree already existed. initCertDirectories does
				// not create it.
				if (filePath.exists()) {

					initPrivateCertDirectories(context);
					fileName = filePath.list();

					for (int i = 0; i < fileName.length; i++) {
						String totalPath = "/data/data/"
								+ context.getPackageName()
								+ "/NPKI/" + fileName[i] + "/USER";
						main_Lists = loadUserCertificates(totalPath);

						for (int j = 0; j < main_Lists.size(); j++) {
							returnCerts
									.addElement(main_Lists.elementAt(j));
						}
					}
				}

				// This directory is not among those initPrivateCertDirectories creates, so it is
				// read only when present.
				String GpkiPath = "/data/data/" + context.getPackageName()
						+ "/GPKI/Certificate/class2";
				File filename = new File(GpkiPath);
				if (filename.exists()) {

					gpki_Lists = loadGpkiCertificates(GpkiPath);

					for (int i = 0; i < gpki_Lists.size(); i++) {
						returnCerts
								.addElement(gpki_Lists.elementAt(i));
					}
				}
			}
		}
		return returnCerts;
	}

	public static Vector getGpkiUserCertificateList(Context context)
			throws KSException {
		Vector retList = new Vector();
		// This fixed "/sdcard" path is independent of BASE_PATH and storage state. It is created
		// if missing, so the first call returns an empty list.
		File tDir = new File("/sdcard/GPKI/Certificate/class2");
		String tCertPath = "";

		if (!tDir.exists()) {
			tDir.mkdirs();
		}

		tCertPath = tDir.getPath();
		retList = loadGpkiCertificates(tCertPath);

		return retList;
	}

	// subject dn 과 일치하는 사용자 인증서의 인덱스를 반환, 없으면 -301
	public static int getUserCertificate(String subjectDn, Context applicaiton)
			throws UnsupportedEncodingException, KSException {
		// -301 is returned both for a null subjectDn and when nothing matches.
		int index = KSResult.FAIL_CERT_INVALID_INPUT;
		if (subjectDn == null)
			return index;
		Vector certs = KSCertificateLoader.getUserCertificateList(applicaiton);

		for (int i = 0; i < certs.size(); i++) {
			KSCertificate cert = (KSCertificate) certs.elementAt(i);
			// Comparison ignores case and surrounding whitespace. The first match in
			// getUserCertificateList order wins, so a certificate present in both trees resolves
			// to the external copy.
			if (cert.getSubjectDn().toLowerCase().trim()
					.equals(subjectDn.toLowerCase().trim())) {
				index = i;
				return index;
			}
		}
		return index;
	}
}
