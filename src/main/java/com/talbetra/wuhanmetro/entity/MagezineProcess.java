package com.talbetra.wuhanmetro.entity;

import android.view.View;
import android.widget.ProgressBar;

import com.talbetra.wuhanmetro.util.CommonFileServerResponse;
import com.talbetra.wuhanmetro.view.MagazineView;

import org.apache.http.HttpResponse;

/**
 * Drives a MagazineView's progress bar from file server callbacks, and marks the view as
 * downloaded once the bar reaches 100.
 */
public class MagezineProcess implements CommonFileServerResponse {
ProgressBar progressBar;
MagazineView magazineview;

public MagezineProcess(MagazineView mView) {
	progressBar = mView.progressbar;
	magazineview = mView;
}

@Override
public void commonDidStart() {

}

@Override
public void commonProcess(float percent, int uploadBodyIndex) {
	// Sets the progress to the reported percent of the file downloaded so far, truncated to int.
	progressBar.setProgress((int) percent);
	// Completion is detected when progress equals 100. The view then shows the downloaded label,
	// hides the bar, sets isDown and calls the finish callback if one is set.
	if (progressBar.getProgress() == 100) {
		magazineview.stateTextView.setVisibility(View.VISIBLE);
		magazineview.stateTextView.setText("已下载");
		progressBar.setVisibility(View.INVISIBLE);
		magazineview.isDown = true;
		if (magazineview.getDownLoadFinishCallBack() != null) {
			magazineview.getDownLoadFinishCallBack().downLoadFinish(magazineview);
		}
	}

}

@Override
public void commonBodySuccess(int uploadBodyIndex, HttpResponse response) {

}

@Override
public void commonDidEnd() {
	// A download that ended short of 100, such as one that failed, leaves the magazine not
	// downloaded: the bar goes and the label shows again, so it can be tapped once more.
	if (!magazineview.isDown) {
		progressBar.setVisibility(View.INVISIBLE);
		magazineview.stateTextView.setVisibility(View.VISIBLE);
	}
}

}
