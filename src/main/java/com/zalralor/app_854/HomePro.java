package com.zalralor.app_854;

import android.os.Bundle;

import com.zalralor.helpers.Utils;
import com.zalralor.views.MediaPlayerLayoutPro;

/**
 * Root screen for tier 2: the launcher grid of sections (R.id.launcher, which starts the sections
 * itself) over the pro player footer.
 */
public class HomePro extends MoroActivity {

	public static final String TAG = HomePro.class.getName();
	private MediaPlayerLayoutPro mediaPlayer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_pro);
		setTitle(Utils.getTitle("BandViewController", getApplicationContext()));
		// The layout must contain this view. onResume calls it without a null check.
		mediaPlayer = (MediaPlayerLayoutPro) findViewById(R.id.media_player);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The footer's play and next buttons need the streamer that attach sets.
		mediaPlayer.attach();
	}
}
