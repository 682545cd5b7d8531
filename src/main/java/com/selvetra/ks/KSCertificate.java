/*
 * Records where a found certificate's files are, together with the owner name read from its DER
 * bytes at construction, so listing certificates needs no further parsing.
 */
package com.selvetra.ks;

/**
 * A certificate found in the certificate folders, with where its files are. An NPKI certificate
 * is addressed by its folder (signCert.der and signPri.key in it), a GPKI one by its *_sig.cer
 * file.
 */
public class KSCertificate {
	private final String dirPath;
	private final String certPath;
	private final String keyPath;
	private final String subjectDn;

	public KSCertificate(byte[] cert, String dirPath, String certPath, String keyPath) throws KSException {
		// The DER is parsed here, so bytes that KSX509Util cannot read can make the constructor
		// throw before any field is set.
		this.subjectDn = new KSX509Util(cert).getOwnerName();
		this.dirPath = dirPath;
		this.certPath = certPath;
		this.keyPath = keyPath;
	}

	/** The path KSUtil.makeCertFilePath and makeKeyFilePath take for this certificate. */
	public String getPath() {
		// A path ending in _sig.cer is returned as is; for every other certificate the folder is
		// returned.
		return certPath.endsWith("_sig.cer") ? certPath : dirPath;
	}

	public String getDirPath() {
		return dirPath;
	}

	public String getCertPath() {
		return certPath;
	}

	public String getKeyPath() {
		return keyPath;
	}

	public String getSubjectDn() {
		return subjectDn;
	}
}
