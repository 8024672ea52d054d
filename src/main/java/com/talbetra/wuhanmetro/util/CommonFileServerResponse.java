/*
 * Receives one download's events in order: start, percentage progress, final response, then end.
 */
package com.talbetra.wuhanmetro.util;

import org.apache.http.HttpResponse;

public interface CommonFileServerResponse {
	public void commonDidStart();
	public void commonProcess(float pro, int tag); 
	public void commonBodySuccess(int tag, HttpResponse response);
	public void commonDidEnd();
}
