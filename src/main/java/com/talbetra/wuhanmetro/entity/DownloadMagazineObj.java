/*
 * Carries a magazine's link and its local file path, and hands both unchanged to file-server code
 * through the two common getters.
 */
package com.talbetra.wuhanmetro.entity;

import com.talbetra.wuhanmetro.util.CommonFileServerObject;

public class DownloadMagazineObj implements CommonFileServerObject {
String linkURL;
String filePath;

public DownloadMagazineObj(String linkURL, String filePath) {
	super();
	this.linkURL = linkURL;
	this.filePath = filePath;
}

@Override
public String commonTargetUrl() {
	return linkURL;
}

@Override
public String commonFilePath() {
	return filePath;
}

}
