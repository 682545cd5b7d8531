/*
 * Manages certificate and private-key files on the device and checks a certificate against a
 * revocation (CRL) server. Most operations come in two overloads: one reads the paths stored in a
 * KSCertificate, the other derives them from a string through KSUtil or uses the string directly
 * as a directory. The save methods parse the certificate for issuer and owner, choose app-internal
 * storage when external storage isn't mounted, build a directory per issuer, and check that it
 * stays under its base before writing. Password, random and user checks go to a new KSPkcs8Util on
 * each call. The static libPath is set by the libInitialize variants before the native singleton
 * is obtained.
 */
package com.selvetra.ks;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class KSCertificateManager implements KSConstants {

	/**
	 * Null until a libInitialize variant runs; the no-argument variant resets it to null.
	 */
	public static String libPath = null;

	/**
	 * One handshake round on the given socket: the client's init message is sent, the server's
	 * reply is fed to keyFinal, and that status is returned as is. Callers treat a negative status
	 * as failure, and the same client and socket must be reused for the encrypt step that follows.
	 */
	private static int exchangeKeys(KSSocket socket, KSClient client) throws Exception {

		byte br[] = client.keyInit();
		socket.transmit(br, (byte) 0x01);

		br = socket.receive();
		int iStatus = client.keyFinal(br);

		return iStatus;
	}

	/**
	 * Builds and creates the per-user certificate directory under KSConstants.basePath. The
	 * government issuer gets a fixed path that ignores userName; any other issuer, listed or not,
	 * gets NPKI/<issuer>/USER/<userName>.
	 */
	private static String getExternalCertDir(String issuer, String userName,
			Context context) {
		String dir = "";
		if (issuer.equals("yessign"))
			dir = KSConstants.basePath + "/" + "NPKI" + "/"
					+ "yessign" + "/" + "USER" + "/" + userName;
		else if (issuer.equals("SignKorea"))
			dir = KSConstants.basePath + "/" + "NPKI" + "/"
					+ "SignKorea" + "/" + "USER" + "/" + userName;
		else if (issuer.equals("KICA"))
			dir = KSConstants.basePath + "/" + "NPKI" + "/"
					+ "KICA" + "/" + "USER" + "/" + userName;
		else if (issuer.equals("CrossCert"))
			dir = KSConstants.basePath + "/" + "NPKI" + "/"
					+ "CrossCert" + "/" + "USER" + "/" + userName;
		else if (issuer.equals("TradeSign"))
			dir = KSConstants.basePath + "/" + "NPKI" + "/"
					+ "TradeSign" + "/" + "USER" + "/" + userName;
		else if (issuer.equals("NCASign"))
			dir = KSConstants.basePath + "/" + "NPKI" + "/"
					+ "NCASign" + "/" + "USER" + "/" + userName;
		else if (issuer.equals("Government of Korea"))
			dir = KSConstants.basePath + "/" + "GPKI" + "/"
					+ "Certificate" + "/" + "class2";
		else
			dir = KSConstants.basePath + "/" + "NPKI" + "/"
					+ issuer + "/" + "USER" + "/" + userName;

		// The path check is skipped for the government issuer because its path has no
		// caller-supplied parts. For the others, an issuer or userName such as ".." that resolves
		// outside NPKI throws IllegalArgumentException before any directory is created.
		if (!issuer.equals("Government of Korea"))
			checkCertDir(KSConstants.basePath + "/" + "NPKI", dir);

		File file = new File(dir);
		// mkdirs result is ignored, so a directory that can't be created shows up only later, when
		// a file write fails.
		file.mkdirs();
		return dir;
	}

	/**
	 * Returns the same directory shapes as getExternalCertDir, created on demand.
	 */
	private static String getInternalCertDir(String issuer, String userName,
			Context context) {
		// Same layout as the external tree, but rooted in the app's /data/data directory.
		String dir = "";
		if (issuer.equals("yessign"))
			dir = "/data/data/" + context.getPackageName() + "/" + "NPKI" + "/"
					+ "yessign" + "/" + "USER" + "/" + userName;
		else if (issuer.equals("SignKorea"))
			dir = "/data/data/" + context.getPackageName() + "/" + "NPKI" + "/"
					+ "SignKorea" + "/" + "USER" + "/" + userName;
		else if (issuer.equals("KICA"))
			dir = "/data/data/" + context.getPackageName() + "/" + "NPKI" + "/"
					+ "KICA" + "/" + "USER" + "/" + userName;
		else if (issuer.equals("CrossCert"))
			dir = "/data/data/" + context.getPackageName() + "/" + "NPKI" + "/"
					+ "CrossCert" + "/" + "USER" + "/" + userName;
		else if (issuer.equals("TradeSign"))
			dir = "/data/data/" + context.getPackageName() + "/" + "NPKI" + "/"
					+ "TradeSign" + "/" + "USER" + "/" + userName;
		else if (issuer.equals("NCASign"))
			dir = "/data/data/" + context.getPackageName() + "/" + "NPKI" + "/"
					+ "NCASign" + "/" + "USER" + "/" + userName;
		else if (issuer.equals("Government of Korea"))
			dir = "/data/data/" + context.getPackageName() + "/" + "GPKI" + "/" + "Certificate" + "/" + "class2";
		else
			dir = "/data/data/" + context.getPackageName() + "/" + "NPKI" + "/"
					+ issuer + "/" + "USER" + "/" + userName;

		// As in the external case, only the NPKI paths are confined, here to the app's own NPKI
		// root.
		if (!issuer.equals("Government of Korea"))
			checkCertDir("/data/data/" + context.getPackageName() + "/"
					+ "NPKI", dir);

		File file = new File(dir);
		file.mkdirs();
		return dir;
	}

	/**
	 * Requires the canonical form of path to lie strictly inside baseDir. The separator in the
	 * prefix test rejects a path equal to the base itself and a sibling such as /a/NPKI2 when the
	 * base is /a/NPKI. Canonicalisation resolves "..", so /a/NPKI/../x becomes /a/x and is
	 * rejected.
	 */
	private static void checkCertDir(String baseDir, String path) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			if (!target.startsWith(base + File.separator))
				throw new IllegalArgumentException(path);
		} catch (IOException e) {
			// An I/O failure while resolving either path is reported the same way as an escape, so
			// callers see one exception type.
			throw new IllegalArgumentException(path);
		}
	}

	/**
	 * Delegates to KSPkcs8Util using the key file path held by the certificate object; the int
	 * result is passed through unchanged.
	 */
	public static int changePwd(KSCertificate ksCertificate, String oldPwd,
			String newPwd) {

		String keyFilePath = ksCertificate.getKeyPath();

		KSPkcs8Util pkcs8Util = new KSPkcs8Util();

		return pkcs8Util.changePwd(keyFilePath, oldPwd, newPwd);
	}

	/**
	 * Same as the KSCertificate overload, except the key file path comes from
	 * KSUtil.makeKeyFilePath(cn).
	 */
	public static int changePwd(String cn, String oldPwd, String newPwd) {

		String keyFilePath = KSUtil.makeKeyFilePath(cn);

		KSPkcs8Util pkcs8Util = new KSPkcs8Util();

		return pkcs8Util.changePwd(keyFilePath, oldPwd, newPwd);
	}

	/**
	 * True or false comes straight from KSPkcs8Util.checkPwd for this certificate's key file.
	 */
	public static boolean checkPwd(KSCertificate ksCertificate, String pwd) {

		String keyFilePath = ksCertificate.getKeyPath();

		KSPkcs8Util pkcs8Util = new KSPkcs8Util();

		return pkcs8Util.checkPwd(keyFilePath, pwd);
	}

	public static boolean checkPwd(String cn, String pwd) {

		String keyFilePath = KSUtil.makeKeyFilePath(cn);

		KSPkcs8Util pkcs8Util = new KSPkcs8Util();

		return pkcs8Util.checkPwd(keyFilePath, pwd);
	}

	/**
	 * Runs the revocation check in fixed steps: read the certificate, connect, handshake, send,
	 * receive. Each step that fails returns its own KSResult string, so the caller can tell where
	 * it stopped.
	 */
	public static String crlVerify(KSCertificate ksCertificate,
			String crlServer, int crlPort) {
		KSClient client = new KSClient();

		String certFilePath = ksCertificate.getCertPath();

		byte[] cert = null;
		byte[] transMsg = null;
		byte[] receiveMsg = null;

		try {
			cert = KSUtil.readFile(certFilePath);
		} catch (IOException e) {
			return KSResult.FAIL_CRL_READ_CERT;
		}

		KSSocket socket = null;
		try {
			socket = new KSSocket(crlServer, crlPort);
		} catch (KSSocketException e) {
			return KSResult.FAIL_CRL_CONNECT_SERVER;
		}

		try {
			int iStatus = exchangeKeys(socket, client);
			// A RETRY status gets exactly one more exchange on the same socket and client; any
			// other negative status, or a second failure, ends the check. With status -5, for
			// example, the result is FAIL_CRL_HANDSHAKE followed by "[-5]".
			if (iStatus < 0) {
				if (iStatus == KSClient.RETRY) {
					iStatus = exchangeKeys(socket, client);
					if (iStatus < 0)
						return KSResult.FAIL_CRL_HANDSHAKE + "[" + iStatus + "]";
				} else
					return KSResult.FAIL_CRL_HANDSHAKE + "[" + iStatus + "]";
			}
		} catch (Exception e) {
			// An exception during the handshake returns the bare constant, without a bracketed
			// status.
			return KSResult.FAIL_CRL_HANDSHAKE;
		}

		try {
			// Prefixes the DER bytes with their length as two big-endian bytes: a 1234-byte
			// certificate (0x04D2) gets 0x04 then 0xD2. Only the low 16 bits of the length are
			// kept, so lengths above 65535 wrap.
			transMsg = new byte[cert.length + 2];
			transMsg[0] = (byte) ((cert.length >>> 8) & 0xFF);
			transMsg[1] = (byte) ((cert.length >>> 0) & 0xFF);
			System.arraycopy(cert, 0, transMsg, 2, cert.length);

			// Encryption uses the key state set up by exchangeKeys, so it must come after a
			// successful handshake.
			transMsg = client.encrypt(transMsg);

			socket.transmit(transMsg, (byte) 0xF0);
		} catch (Exception e) {
			return KSResult.FAIL_CRL_SEND_SERVER;
		}

		try {
			receiveMsg = socket.receive();
		} catch (Exception e) {
			return KSResult.FAIL_CRL_RECV_SERVER;
		}

		// Only whether a reply is present decides the outcome: any non-null reply means the
		// certificate is reported invalid, and a null reply means it is reported valid.
		if (receiveMsg != null)
			return KSResult.FAIL_CRL_INVALID_CERT;
		else
			return KSResult.SUCC_CRL_VALID_CERT;
	}

	/**
	 * Same steps and result strings as the KSCertificate overload, reading the certificate from
	 * KSUtil.makeCertFilePath(cn).
	 */
	public static String crlVerify(String cn, String crlServer, int crlPort) {
		KSClient client = new KSClient();

		String certFilePath = KSUtil.makeCertFilePath(cn);

		byte[] cert = null;
		byte[] transMsg = null;
		byte[] receiveMsg = null;

		try {
			cert = KSUtil.readFile(certFilePath);
		} catch (IOException e) {
			return KSResult.FAIL_CRL_READ_CERT;
		}

		KSSocket socket = null;
		try {
			socket = new KSSocket(crlServer, crlPort);
		} catch (KSSocketException e) {
			return KSResult.FAIL_CRL_CONNECT_SERVER;
		}

		try {
			int iStatus = exchangeKeys(socket, client);
			if (iStatus < 0) {
				if (iStatus == KSClient.RETRY) {
					iStatus = exchangeKeys(socket, client);
					if (iStatus < 0)
						return KSResult.FAIL_CRL_HANDSHAKE + "[" + iStatus + "]";
				} else
					return KSResult.FAIL_CRL_HANDSHAKE + "[" + iStatus + "]";
			}
		} catch (Exception e) {
			return KSResult.FAIL_CRL_HANDSHAKE;
		}

		try {
			transMsg = new byte[cert.length + 2];
			transMsg[0] = (byte) ((cert.length >>> 8) & 0xFF);
			transMsg[1] = (byte) ((cert.length >>> 0) & 0xFF);
			System.arraycopy(cert, 0, transMsg, 2, cert.length);

			transMsg = client.encrypt(transMsg);

			socket.transmit(transMsg, (byte) 0xF0);
		} catch (Exception e) {
			return KSResult.FAIL_CRL_SEND_SERVER;
		}

		try {
			receiveMsg = socket.receive();
		} catch (Exception e) {
			return KSResult.FAIL_CRL_RECV_SERVER;
		}

		if (receiveMsg != null)
			return KSResult.FAIL_CRL_INVALID_CERT;
		else
			return KSResult.SUCC_CRL_VALID_CERT;
	}

	/**
	 * Deletes the certificate file, then the key file, then tries the directory. An empty or null
	 * path fails before anything is touched.
	 */
	public static int deleteCert(KSCertificate ksCertificate) {

		String certFilePath = ksCertificate.getCertPath();
		String keyFilePath = ksCertificate.getKeyPath();
		String certDirPath = ksCertificate.getDirPath();

		if (certFilePath == null || certFilePath.equals("")
				|| keyFilePath == null || keyFilePath.equals("")
				|| certDirPath == null || certDirPath.equals(""))
			return KSResult.FAIL_CERT_DELETE;

		File file = null;

		file = new File(certFilePath);
		// When this delete fails, nothing has been removed yet.
		if (!file.delete())
			return KSResult.FAIL_CERT_DELETE;

		file = new File(keyFilePath);
		// By this point the certificate file is already gone, so a distinct code tells the caller
		// that only the key file remains.
		if (!file.delete())
			return -303;

		file = new File(certDirPath);
		// File.delete removes only an empty directory, so the directory stays if other files such
		// as kmCert.der remain. That outcome doesn't change the success return.
		if (file.exists())
			file.delete();

		return 0;
	}

	/**
	 * Same order as the object overload, with paths derived from cn, and cn itself is the path
	 * tried as the final directory.
	 */
	public static int deleteCert(String cn) {

		String certFilePath = null;
		String keyFilePath = null;

		if (cn == null || cn.equals(""))
			return KSResult.FAIL_CERT_DELETE;

		certFilePath = KSUtil.makeCertFilePath(cn);
		keyFilePath = KSUtil.makeKeyFilePath(cn);

		File file = null;

		file = new File(certFilePath);
		if (!file.delete())
			return KSResult.FAIL_CERT_DELETE;

		file = new File(keyFilePath);
		if (!file.delete())
			return -303;

		file = new File(cn);
		if (file.exists())
			file.delete();
		return 0;
	}

	/**
	 * Returns the raw file bytes, or null when reading throws IOException.
	 */
	public static byte[] getCert(KSCertificate ksCertificate) {

		String certFilePath = ksCertificate.getCertPath();
		byte[] certFile = null;

		try {
			certFile = KSUtil.readFile(certFilePath);
		} catch (IOException e) {
			return null;
		}

		return certFile;
	}

	public static byte[] getCert(String cn) {

		String certFilePath = KSUtil.makeCertFilePath(cn);
		byte[] certFile = null;

		try {
			certFile = KSUtil.readFile(certFilePath);
		} catch (IOException e) {
			return null;
		}

		return certFile;
	}

	/**
	 * Reads kmCert.der from the certificate's directory; null on a read error.
	 */
	public static byte[] getKmCert(KSCertificate ksCertificate) {

		byte[] certFile = null;

		String certDirPath = ksCertificate.getDirPath();
		String certFilePath = certDirPath + "/kmCert.der";

		try {
			certFile = KSUtil.readFile(certFilePath);
		} catch (IOException e) {
			return null;
		}
		if (certFile == null)
			return null;

		return certFile;
	}

	/**
	 * Here cn is used directly as the directory path, not passed through KSUtil.
	 */
	public static byte[] getKmCert(String cn) {

		byte[] certFile = null;
		String certFilePath = cn;
		certFilePath += "/kmCert.der";

		try {
			certFile = KSUtil.readFile(certFilePath);
		} catch (IOException e) {
			return null;
		}
		if (certFile == null)
			return null;

		return certFile;
	}

	/**
	 * Reads kmPri.key next to the certificate; null on a read error.
	 */
	public static byte[] getKmPri(KSCertificate ksCertificate) {

		String certDirPath = ksCertificate.getDirPath();

		String certFilePath = certDirPath + "/kmPri.key";

		byte[] certFile = null;

		try {
			certFile = KSUtil.readFile(certFilePath);
		} catch (IOException e) {
			return null;
		}

		return certFile;
	}

	/**
	 * As with getKmCert(String), cn is taken as the directory that holds kmPri.key.
	 */
	public static byte[] getKmPri(String cn) {

		String certFilePath = cn;

		byte[] certFile = null;

		try {
			certFile = KSUtil.readFile(certFilePath + "/kmPri.key");

		} catch (IOException e) {
			return null;
		}

		return certFile;
	}

	/**
	 * Reads the key file named by getKeyPath; null on a read error.
	 */
	public static byte[] getPri(KSCertificate ksCertificate) {

		String certFilePath = ksCertificate.getKeyPath();
		byte[] certFile = null;

		try {
			certFile = KSUtil.readFile(certFilePath);
		} catch (IOException e) {
			return null;
		}

		return certFile;
	}

	public static byte[] getPri(String cn) {

		String certFilePath = KSUtil.makeKeyFilePath(cn);
		byte[] certFile = null;

		try {
			certFile = KSUtil.readFile(certFilePath);
		} catch (IOException e) {
			return null;
		}

		return certFile;
	}

	/**
	 * KSPkcs8Util is given the key path and password and returns the bytes it extracts, unchanged.
	 */
	public static byte[] getRandom(KSCertificate ksCertificate, String pwd) {

		String keyFilePath = ksCertificate.getKeyPath();

		KSPkcs8Util pkcs8Util = new KSPkcs8Util();

		return pkcs8Util.getRandom(keyFilePath, pwd);
	}

	public static byte[] getRandom(String cn, String pwd) {

		String keyFilePath = KSUtil.makeKeyFilePath(cn);

		KSPkcs8Util pkcs8Util = new KSPkcs8Util();

		return pkcs8Util.getRandom(keyFilePath, pwd);
	}

	/**
	 * Clears libPath before getting the native singleton, and reports SYSTEM_NATIVE_INIT_SUCC
	 * without checking any file.
	 */
	public static int libInitialize() {
		libPath = null;
		KSNative.getInstance();

		return KSResult.SYSTEM_NATIVE_INIT_SUCC;
	}

	public static int libInitialize(Context context) {
		// libPath is assigned before the existence check, so it stays set to this path even when
		// FAIL_NOT_EXIST_LIBRARY is returned.
		libPath = "/data/data/" + context.getPackageName()
				+ "/lib/libKeySharp_Android_Core.so";

		File file = new File(libPath);
		if (!file.exists())
			return KSResult.FAIL_NOT_EXIST_LIBRARY;

		KSNative.getInstance();

		return KSResult.APP_NATIVE_INIT_SUCC;
	}

	public static int libInitialize(String libDirPath) {
		String libFilePath = libDirPath + "/libKeySharp_Android_Core.so";

		File file = new File(libFilePath);
		if (!file.exists())
			return KSResult.FAIL_NOT_EXIST_LIBRARY;

		// Unlike the Context variant, libPath changes only after the file is found, so on failure
		// it keeps its previous value.
		libPath = libFilePath;

		KSNative.getInstance();

		return KSResult.PATH_NATIVE_INIT_SUCC;
	}

	/**
	 * Returns false only when the certificate can't be parsed. Any failure while choosing the
	 * directory or writing, including a path rejected by checkCertDir, is turned into a bare
	 * IOException.
	 */
	public static boolean saveCertAndKey(byte[] cert, byte[] priKey,
			Context context) throws IOException {

		KSX509Util x509 = null;
		try {
			x509 = new KSX509Util(cert);
		} catch (KSException e) {
			e.printStackTrace();
			return false;
		}

		String issuer = new String(x509.certInfo.getIssuer());
		String orgDir = x509.getOwnerName();

		// The serial number names the files only for the government issuer, whose directory is
		// shared rather than per user.
		String serial = new String(x509.certInfo.getSerialNumber());

		// App-internal storage is used whenever external storage isn't in the mounted state;
		// otherwise the directories on external storage are used.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			try {
				KSCertificateLoader.initPrivateCertDirectories(context);
				String certDir = getInternalCertDir(issuer, orgDir, context);

				if (issuer.equals("Government of Korea")) {
					// Confines the serial-based file name to certDir, so a serial containing path
					// segments such as ".." throws before anything is written.
					checkCertDir(certDir, certDir + "/" + serial + "_sig.cer");
					KSUtil.saveFileAppend(certDir + "/" + serial + "_sig.cer",
							cert, false);
					KSUtil.saveFileAppend(certDir + "/" + serial + "_sig.key",
							priKey, false);
				} else {
					// Other issuers use fixed file names in a directory per owner, so saving again
					// for the same owner targets the same files.
					KSUtil.saveFileAppend(certDir + "/signCert.der", cert,
							false);
					KSUtil.saveFileAppend(certDir + "/signPri.key", priKey,
							false);
				}
			} catch (Exception e) {
				e.printStackTrace();

				throw new IOException();
			}
		} else if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			try {
				KSCertificateLoader.initCertDirectories(context);
				String certDir = getExternalCertDir(issuer, orgDir, context);

				if (issuer.equals("Government of Korea")) {
					checkCertDir(certDir, certDir + "/" + serial + "_sig.cer");
					KSUtil.saveFileAppend(certDir + "/" + serial + "_sig.cer",
							cert, false);
					KSUtil.saveFileAppend(certDir + "/" + serial + "_sig.key",
							priKey, false);
				} else {
					KSUtil.saveFileAppend(certDir + "/signCert.der", cert,
							false);
					KSUtil.saveFileAppend(certDir + "/signPri.key", priKey,
							false);
				}

			} catch (Exception e) {
				e.printStackTrace();

				throw new IOException();
			}
		}

		return true;
	}

	/**
	 * Stores the certificate and key as kmCert.der and kmPri.key, which getKmCert and getKmPri
	 * read back. Unlike saveCertAndKey, there is no separate file naming for the government
	 * issuer.
	 */
	public static boolean saveCertAndKey_Km(byte[] cert, byte[] priKey,
			Context context) throws IOException {

		KSX509Util x509 = null;
		try {
			x509 = new KSX509Util(cert);
		} catch (KSException e) {
			e.printStackTrace();
			return false;
		}

		String issuer = new String(x509.certInfo.getIssuer());
		String orgDir = x509.getOwnerName();

		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			try {
				KSCertificateLoader.initPrivateCertDirectories(context);
				String certDir = getInternalCertDir(issuer, orgDir, context);

				KSUtil.saveFileAppend(certDir + "/kmCert.der", cert, false);
				KSUtil.saveFileAppend(certDir + "/kmPri.key", priKey, false);
			} catch (Exception e) {
				e.printStackTrace();

				throw new IOException();
			}

		} else if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			try {

				KSCertificateLoader.initCertDirectories(context);
				String certDir = getExternalCertDir(issuer, orgDir, context);

				KSUtil.saveFileAppend(certDir + "/kmCert.der", cert, false);
				KSUtil.saveFileAppend(certDir + "/kmPri.key", priKey, false);
			} catch (Exception e) {
				e.printStackTrace();

				throw new IOException();
			}
		}

		return true;
	}

	/**
	 * Only sigCert is parsed; its issuer and owner choose the directory for all four files. The km
	 * pair is therefore stored under the signing certificate's owner.
	 */
	public static boolean saveCertAndKey_Sign_Km(byte[] sigCert,
			byte[] sigPubKey, byte[] kmCert, byte[] kmPubKey, Context context)
			throws IOException {

		KSX509Util x509 = null;
		try {
			x509 = new KSX509Util(sigCert);
		} catch (KSException e) {
			e.printStackTrace();
			return false;
		}

		String issuer = new String(x509.certInfo.getIssuer());
		String orgDir = x509.getOwnerName();

		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			try {
				KSCertificateLoader.initPrivateCertDirectories(context);
				String certDir = getInternalCertDir(issuer, orgDir, context);

				// The four writes run in order with no rollback, so an exception partway through
				// leaves the earlier files in place while the caller gets IOException.
				KSUtil.saveFileAppend(certDir + "/signCert.der", sigCert, false);
				KSUtil.saveFileAppend(certDir + "/signPri.key", sigPubKey,
						false);
				KSUtil.saveFileAppend(certDir + "/kmCert.der", kmCert, false);
				KSUtil.saveFileAppend(certDir + "/kmPri.key", kmPubKey, false);

			} catch (Exception e) {
				e.printStackTrace();

				throw new IOException();
			}
		} else if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			try {
				KSCertificateLoader.initCertDirectories(context);
				String certDir = getExternalCertDir(issuer, orgDir, context);

				KSUtil.saveFileAppend(certDir + "/signCert.der", sigCert, false);
				KSUtil.saveFileAppend(certDir + "/signPri.key", sigPubKey,
						false);
				KSUtil.saveFileAppend(certDir + "/kmCert.der", kmCert, false);
				KSUtil.saveFileAppend(certDir + "/kmPri.key", kmPubKey, false);
			} catch (Exception e) {
				e.printStackTrace();

				throw new IOException();
			}
		}
		return true;
	}

	/**
	 * Passes both the certificate and key paths, plus userId and pwd, to KSPkcs8Util and returns
	 * its code unchanged.
	 */
	public static int userVerify(KSCertificate ksCertificate, String userId,
			String pwd) {

		String certFilePath = ksCertificate.getCertPath();
		String keyFilePath = ksCertificate.getKeyPath();

		KSPkcs8Util pkcs8Util = new KSPkcs8Util();

		return pkcs8Util.userVerify(certFilePath, keyFilePath, userId, pwd);
	}

	/**
	 * Same check, with both paths derived from cn through KSUtil.
	 */
	public static int userVerify(String cn, String userId, String pwd) {

		String certFilePath = KSUtil.makeCertFilePath(cn);
		String keyFilePath = KSUtil.makeKeyFilePath(cn);

		KSPkcs8Util pkcs8Util = new KSPkcs8Util();

		return pkcs8Util.userVerify(certFilePath, keyFilePath, userId, pwd);
	}
}
