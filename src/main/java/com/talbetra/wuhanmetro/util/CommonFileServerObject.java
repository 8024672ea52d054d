/*
 * Supplies a download's source URL and the local file path it is written to.
 */
package com.talbetra.wuhanmetro.util;

public interface CommonFileServerObject{
	public String commonTargetUrl();
	public String commonFilePath();
}
