/*
 * Loads update rows on a background thread and shows them through UpdatesListAdapter. The URL
 * comes from ConfigurationManager and is built from the device id. The worker hands its result to
 * the main thread by posting updatesReady through the Handler, which passes the rows to the
 * adapter and hides the progress bar. On any of the four caught exception types it posts error
 * instead, which hides the bar and shows a toast.
 */
package com.zalralor.app_854;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.DataRow;
import com.zalralor.models.EmptyPlistException;
import com.zalralor.models.UpdatesDataModel;
import com.zalralor.xml.PlistReaderException;

import java.io.IOException;
import java.util.ArrayList;

import org.xml.sax.SAXException;

public class UpdatesList extends MoroListActivity {

	public static final String TAG = UpdatesList.class.getName();
	
	private ConfigurationManager confMan;
	private String deviceId;
	private UpdatesListAdapter listAdapter;
	private ProgressBar progress;
	/**
	 * Created along with the activity on the main thread, so runnables posted from the worker run
	 * there, where views may be changed.
	 */
	private Handler handler = new Handler();
	private ArrayList<DataRow> items = new ArrayList<DataRow>();
	/**
	 * The adapter's setItems stores this list object itself rather than a copy.
	 */
	private Runnable updatesReady = new Runnable() {
		public void run() {
			listAdapter.setItems(items);
			progress.setVisibility(View.GONE);
		}
	};
	/**
	 * On an error the progress bar is hidden and the user told.
	 */
	private Runnable error = new Runnable() {
		public void run() {
			progress.setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), R.string.error_msg_no_app_data, Toast.LENGTH_SHORT).show();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.list);
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		// The device id is used only to build the updates URL.
		deviceId = tm.getDeviceId();
		confMan = ConfigurationManager.getConfig(getApplicationContext());
		progress = (ProgressBar)findViewById(R.id.progress);
		
		listAdapter = new UpdatesListAdapter(this);
		// The progress bar shows while the list is empty, until a load ends.
		getListView().setEmptyView(progress);
		// The adapter is also the click handler, so a tap opens the screen that matches the
		// update's type.
		getListView().setOnItemClickListener(listAdapter);
		getListView().setDivider(ThemeManager.getListDivider(confMan.getListSeparatorColor()));
        getListView().setDividerHeight(1);
		getListView().setSelector(ThemeManager.getTransparentDrawable());
		getListView().setDrawingCacheEnabled(true);
		
		setListAdapter(listAdapter);
		// The load runs once for each onCreate; onResume does not reload.
		getUpdates();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDataReady(Object data) {
	}

	@Override
	public void onDataError(Exception e) {
	}
	
	private void getUpdates() {
		progress.setVisibility(View.VISIBLE);
		Thread t = new Thread() {
			public void run() {
				try {
					String url = confMan.getUpdatesUrl(deviceId);
					UpdatesDataModel dataModel = new UpdatesDataModel(url, UpdatesList.this);
					// The list is reassigned on the worker thread and only read on the main thread
					// after this post, so updatesReady sees the new rows.
					items = dataModel.getUpdates(null);
					handler.post(updatesReady);
				} catch (PlistReaderException e) {
					handler.post(error);
				} catch (IOException e) {
					handler.post(error);
				} catch (SAXException e) {
					handler.post(error);
				} catch (EmptyPlistException e) {
					handler.post(error);
				}
			}
		};
		t.start();
	}
	
}
