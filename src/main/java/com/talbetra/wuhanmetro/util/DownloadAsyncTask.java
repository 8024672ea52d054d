/*
 * Downloads one file on a background thread and reports to a DownloadProcessManager. The URL body
 * is streamed in 1024-byte chunks into the target path, and each chunk publishes a whole-number
 * percentage. Completion and cancellation both reach didDownloadFile on the main thread, which
 * lets the manager start the next waiting download.
 */
package com.talbetra.wuhanmetro.util;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpResponse;

public class DownloadAsyncTask extends AsyncTask<CommonFileServerObject, Integer, HttpResponse> {

	DownloadProcessManager downloadManager;
	DownloadProcessManager.DownloadElement element;
	public int tag;
	
	public DownloadAsyncTask(DownloadProcessManager _manager, DownloadProcessManager.DownloadElement _element){
		downloadManager = _manager;
		element = _element;
	}
	
	@Override
	protected HttpResponse doInBackground(CommonFileServerObject... params) {
		CommonFileServerObject dObject = params[0];
		try {
			URL url = new URL(dObject.commonTargetUrl());
			URLConnection connection = url.openConnection();
			connection.connect();
			// The length comes from this first connection, while the bytes themselves are read
			// through a second stream opened by url.openStream().
			int fileLength = connection.getContentLength();
			InputStream input = new BufferedInputStream(url.openStream());
			OutputStream output = new FileOutputStream(dObject.commonFilePath());

			byte data[] = new byte[1024];
			long total = 0;
			int count ;
			while ((count = input.read(data)) != -1) {
				// total is a long, so total * 100 cannot overflow on large files; 512 of 2048
				// bytes gives 25.
				total += count;
				// publishing the progress....
				publishProgress((int) (total * 100 / fileLength));
				output.write(data, 0, count);
			}

			output.flush();
			output.close();
			input.close();
		} catch (Exception e) {
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... percent) {
		downloadManager.didDownloadPercentBytes(this, percent[0].intValue(), element);
	}

	@Override
	protected void onPostExecute(HttpResponse result) {
		downloadManager.didDownloadFile(this, result, element);
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		// Cancellation also goes through didDownloadFile, with a null response, so the manager
		// still frees the slot and starts the next entry.
		downloadManager.didDownloadFile(this, null, element);
	}
}
