package com.zalralor.app_854;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.views.ThreadedImageView2;

/**
 * Full-screen view of one image. The image URL comes in the thumbnail extra (callers pass the
 * full-size image there). A non-empty title is shown under the image.
 */
public class ImagePreview extends MoroActivity {

	public static final String TAG = ImagePreview.class.getName();

	private ConfigurationManager confMan;
	private ThreadedImageView2 previewImage;
	private TextView titleTxt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_preview);

		confMan = ConfigurationManager.getConfig(getApplicationContext());

		RelativeLayout windowContainer = (RelativeLayout) findViewById(R.id.window_container);
		windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));

		Bundle extras = getIntent().getExtras();
		// getExtras() is null when the intent has no extras, so callers must always pass them.
		String url = extras.getString("com.zalralor.application.thumbnail");
		String title = extras.getString("com.zalralor.application.title");

		// Null sizes keep the image at its own size, scaled down to fit the screen; the view loads
		// it on a worker thread.
		previewImage = (ThreadedImageView2) findViewById(R.id.preview_image);
		previewImage.init(null, null, null, null);
		previewImage.setImageUrl(url);

		titleTxt = (TextView) findViewById(R.id.title);
		// A whitespace-only title counts as empty, and the title view keeps the visibility the
		// layout gives it.
		if (title != null && title.trim().length() > 0) {
			titleTxt.setText(title);
			titleTxt.setVisibility(View.VISIBLE);
		}
	}
}
