/*
 * Posts the user's feedback text to the web API with action SaveComment, together with the app
 * version, the Android release and the URL-encoded device model. The JSON reply's "msg" is always
 * shown as a toast. A "state" of 1 also closes the screen, while any other state leaves the text
 * in place so it can be sent again. A failed request shows a fixed failure toast.
 */
package com.talbetra.wuhanmetro.ui;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talbetra.util.JsonUtil;
import com.talbetra.util.OtherUtil;
import com.talbetra.wuhanmetro.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.URLEncoder;
import java.util.Map;

public class FeedBackActivity extends BaseActivity {

	@ViewId(value=R.id.submit)
	Button submit;
	@ViewId(value=R.id.content)
	EditText content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		setControl();
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AsyncHttpClient client = new AsyncHttpClient();
				RequestParams params = getRequestParams();
				Log.i("Tag", AsyncHttpClient.getUrlWithQueryString("http://www.metroapp.example/whdt/api.php", params));
				client.post(FeedBackActivity.this, "http://www.metroapp.example/whdt/api.php", params,
						new AsyncHttpResponseHandler() {
							
							@Override
							public void onSuccess(String content) {
								super.onSuccess(content);
								Map<String,String> map=JsonUtil.parserJsonToMap(content);
								
								// The state string is parsed to an int; 1 means accepted, and
								// every other value falls to default.
								switch (Integer.valueOf(map.get("state"))) {
								case 1:
									Toast.makeText(FeedBackActivity.this.getApplicationContext(), map.get("msg"), Toast.LENGTH_SHORT).show();
									finish();
									break;

								default:
									Toast.makeText(FeedBackActivity.this.getApplicationContext(), map.get("msg"), Toast.LENGTH_SHORT).show();
									break;
								}
							}
							
							@Override
							public void onFailure(Throwable error, String content) {
								Toast.makeText(getApplicationContext(), "提交失败", Toast.LENGTH_SHORT).show();
							}
						});
			}
		});
	}
	
	/**
	 * Building the device model can throw. In that case DeviceModel is left out, but the finally
	 * block still adds the other four keys, so the request is sent anyway.
	 */
	protected RequestParams getRequestParams(){
		RequestParams params = new RequestParams();
		try {
			Map<String, String> deviceInfo = OtherUtil.collectDeviceInfo(this);
			params.put("DeviceModel", URLEncoder.encode(deviceInfo.get("MODEL"),"UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			params.put("action", "SaveComment");
			params.put("Version", getString(R.string.app_version));
			params.put("Device", "Android "+Build.VERSION.RELEASE);
			// The comment is read when submit is clicked, and empty text is sent as is.
			params.put("Comment", content.getText().toString());
		}
		return params;
	}

}
