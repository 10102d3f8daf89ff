package com.zalralor.app_854;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PhotosFanWallTest {

	@Before
	public void start() throws Exception {
		Host.start();
	}

	/** Taps the More tile at position and returns the screen it opens. */
	private static <T extends android.app.Activity> T moreTile(int position) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), More.class);
		i.putExtra("com.zalralor.application.activityIndex", 4);
		More more = Host.open(i);
		((GridView) more.findViewById(R.id.grid)).performItemClick(null, position, position);
		return Host.open(Host.nextStarted());
	}

	/** Picks the item of the dialog on top. */
	private static void choose(int item) {
		Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(d).clickOnItem(item);
	}

	@Test
	public void thePhotoGridOpensTheGalleryWhoseBarSharesThePhotoShown() throws Exception {
		Photos photos = moreTile(3);
		GridView grid = (GridView) photos.findViewById(R.id.photos_grid);
		Host.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		grid.performItemClick(null, 1, 1);
		Intent opened = Host.nextStarted();
		assertEquals(1, opened.getIntExtra("com.zalralor.application.selectedIndex", -1));
		PhotosGallery gallery = Host.open(opened);
		LinearLayout bar = (LinearLayout) gallery.findViewById(R.id.comments_bottom_tabs_container);
		Host.waitFor(() -> bar.getChildCount() == 1);
		Gallery swipe = (Gallery) gallery.findViewById(R.id.gallery);
		assertEquals(1, swipe.getSelectedItemPosition());
		swipe.setSelection(0);
		Host.waitFor(() -> true);
		bar.findViewById(com.zalralor.userActions.UserActionsTabs.BUTTON_SHARE.hashCode()).performClick();
		choose(1);
		choose(1);
		Intent chooser = Host.nextStarted();
		assertEquals("Zalralor On stage in Brighton", String.valueOf(chooser.getCharSequenceExtra(Intent.EXTRA_TITLE)));
	}
}
