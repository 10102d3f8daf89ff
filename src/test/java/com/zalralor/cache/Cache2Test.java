/*
 * Robolectric test that two getFeed calls on the shared Cache2 instance, issued back to back for
 * the band and music feeds, each deliver a model of their own type to their own listener.
 */
package com.zalralor.cache;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalralor.app_854.Host;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.models.BandDataModel;
import com.zalralor.models.MusicDataModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Cache2Test {

	/**
	 * Holds whatever arrives last, a model from onDataReady or the exception from the one-argument
	 * onDataError. The field is volatile, so a value written from a callback thread is seen by the
	 * polling test.
	 */
	private static class Listener implements OnDataReadyListener {
		volatile Object data;

		public void onDataReady(Object data) {
			this.data = data;
		}

		public void onDataError(Exception e) {
			this.data = e;
		}

		/**
		 * This overload stores nothing, so an error reported through it leaves data null and the
		 * wait does not end on it.
		 */
		public void onDataError(Exception e, String type) {
		}
	}

	@Test
	public void twoFeedsAskedForAtOnceEachReachTheirOwnListener() throws Exception {
		Host.start();
		Context app = RuntimeEnvironment.getApplication();
		ConfigurationManager confMan = ConfigurationManager.getConfig(app);
		Listener band = new Listener();
		Listener music = new Listener();
		Cache2.getInstance().getFeed(confMan.getBandUrl(Host.DEVICE_ID), app, false, "Band", band);
		Cache2.getInstance().getFeed(confMan.getMusicUrl(Host.DEVICE_ID), app, false, "Play List", music);
		Host.waitFor(() -> band.data != null && music.data != null);
		// The instanceof check also fails if an exception was stored instead of a model.
		assertTrue(band.data instanceof BandDataModel);
		assertTrue(music.data instanceof MusicDataModel);
	}
}
