/*
 * Runs queued downloads with at most maxRequestCount active at once. elementArray is kept so that
 * its first processRequestCount entries are the running ones and the rest wait. Each request
 * becomes a DownloadElement keyed by its response object and tag, and only its first URL is handed
 * to a DownloadAsyncTask. The task's callbacks report progress and completion to the response
 * object, then remove the element and start the next waiting one.
 */
package com.talbetra.wuhanmetro.util;

import java.util.ArrayList;

import org.apache.http.HttpResponse;

public class DownloadProcessManager {
	public int maxRequestCount = 2;
	int processRequestCount = 0;
	private ArrayList<DownloadElement> elementArray = new ArrayList<DownloadProcessManager.DownloadElement>();
	
	public void requestDownload(ArrayList<CommonFileServerObject> array, CommonFileServerResponse respond, int tag){
		DownloadElement tempElement = new DownloadElement(respond, array, tag);
		int elementIndex = elementIndex(tempElement);
		// A matching key among the running entries means the same request is already in progress,
		// so it is ignored; a matching waiting entry is moved to the end instead.
		if (elementIndex < processRequestCount && elementIndex != -1)
			return;
		
		if (elementIndex != -1){
			elementArray.remove(elementIndex);
		}
		elementArray.add(tempElement);
		if (processRequestCount < maxRequestCount){
			// A free slot means nothing is waiting, so index processRequestCount is the element
			// just appended.
			startDownload(processRequestCount);
			processRequestCount++;
		}
	}
	
	private int elementIndex(DownloadElement element){
		for (int i = 0; i < elementArray.size(); i++){
			DownloadElement tempElement = elementArray.get(i);
			
			if (tempElement.elementKey .equals(element.elementKey) ){
				return i;
			}
		}
		return -1;
	}
	
	
	private void startDownload(int elementIndex) {
		DownloadElement element = elementArray.get(elementIndex);
		element.requestObject.commonDidStart();
		
		DownloadAsyncTask dt = new DownloadAsyncTask(this, element);
		dt.tag = elementIndex;
		dt.execute(element.downloadArray.get(0));
	}
	
	private void finishCurrentElementUploadRequest(
			DownloadElement finishElement) {
		finishElement.requestObject.commonDidEnd();
		elementArray.remove(finishElement);
		processRequestCount--;
		//Remove request while requesting, use new request of last position as start the request 
		if (elementArray.size() >= maxRequestCount) {
			// With max 2, A and B running and C waiting, finishing A shifts B to index 0 and C to
			// index 1, so index 1 starts C.
			startDownload(maxRequestCount-1);
			processRequestCount++;
		}
	}
	
	
	public void didDownloadPercentBytes(DownloadAsyncTask task, float percent, DownloadElement downElement){
		downElement.requestObject.commonProcess(percent, 0);
	}
	
	public void didDownloadFile(DownloadAsyncTask task, HttpResponse response, DownloadElement downElement){
		downElement.requestObject.commonBodySuccess(0, response); 
		finishCurrentElementUploadRequest(downElement);
	}
	
	class DownloadElement{
		public CommonFileServerResponse requestObject;
		public ArrayList<CommonFileServerObject> downloadArray;
		public int elementtag;
		public String elementKey;
		public Boolean continueDownload;
		
		public DownloadElement(CommonFileServerResponse respond, ArrayList<CommonFileServerObject> array, int tag){
			requestObject = respond;
			downloadArray = array;
			elementtag = tag;
			elementKey = generateElementKey(requestObject, elementtag);
			continueDownload = true;
		}
		
		/**
		 * The key is respondObject.toString() followed by the tag in hex, so tag 255 appends "ff".
		 */
		public String generateElementKey(Object respondObject, int tag){
			String temp = respondObject.toString();
			temp += String.format("%x", tag);
			return temp;
		}
	}
	
}
