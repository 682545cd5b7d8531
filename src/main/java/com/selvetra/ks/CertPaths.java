/*
 * The root path is read from Android's external storage once, when this interface is first
 * initialized.
 */
package com.selvetra.ks;

import android.os.Environment;

/**
 * Where the NPKI and GPKI certificate folders live: the root of external storage.
 */
public interface CertPaths {
	String BASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
}
