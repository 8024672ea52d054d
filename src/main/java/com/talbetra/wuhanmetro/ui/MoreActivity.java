/*
 * Shows a menu of three round buttons, each set up with a title, a subtitle and the activity class
 * it is tied to: recommended apps, about us and feedback.
 */
package com.talbetra.wuhanmetro.ui;

import android.os.Bundle;

import com.talbetra.wuhanmetro.R;
import com.talbetra.wuhanmetro.view.MoreRoundButton;

public class MoreActivity extends BaseActivity {
	@ViewId(R.id.appButton)
	MoreRoundButton appButton;
	@ViewId(R.id.aboutButton)
	MoreRoundButton aboutButton;
	@ViewId(R.id.feedbackButton)
	MoreRoundButton feedbackButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitivity_more);
		setControl();

			appButton.init("推荐应用", "更多应用，生活中的好帮手", AppActivity.class);
			aboutButton.init("关于我们", "想了解我们吗？请查看详细", AboutUsActivity.class);
			feedbackButton.init("问题反馈", "有何更好建议，欢迎您的反馈", FeedBackActivity.class);

	}
}
