/*
 * Re-exports CertPaths.BASE_PATH, so both names always refer to the same string.
 */
package com.selvetra.ks;

/**
 * The certificate folders' root under the name KSCertificateManager uses (see CertPaths).
 */
public interface KSConstants {
	String basePath = CertPaths.BASE_PATH;
}
