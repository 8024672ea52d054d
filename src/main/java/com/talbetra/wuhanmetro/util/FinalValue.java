/*
 * Directory for app files: a WuHanMetro folder under the external storage root.
 */
package com.talbetra.wuhanmetro.util;

import android.os.Environment;

import java.io.File;

public class FinalValue {

	public static final String MagazinePath  = 
			Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator+ "WuHanMetro";
}
