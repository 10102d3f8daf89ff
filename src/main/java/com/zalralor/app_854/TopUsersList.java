/*
 * Ranked list of top users fetched through Cache2 with a URL keyed by this device's ID. onCreate
 * themes the list, installs the adapter, makes this activity the click listener and requests the
 * feed. Each data callback posts dataReady, which hides both spinners and passes the items field
 * to the adapter on the UI thread. A tap reads the row through the adapter and opens
 * TopUserPreviewTab with that user's device ID and nickname as extras.
 */
package com.zalralor.app_854;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.DataRow;
import com.zalralor.models.TopUsersDataModel;
import com.zalralor.views.ThreadedImageView2;

import java.util.ArrayList;

/**
 * The ranked list inside the TopUsers tab. TopUsers starts it without extras. Tapping a user opens
 * that user's preview.
 */
public class TopUsersList extends MoroListActivity implements AdapterView.OnItemClickListener {

	public static final String TAG = TopUsersList.class.getName();

	private ConfigurationManager confMan;
	private String deviceId;
	private ProgressBar progress;
	private TopUsersListAdapter listAdapter;
	/**
	 * Set by onDataReady and read by dataReady on the UI thread; null until the first successful
	 * load.
	 */
	private ArrayList<DataRow> items;
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.list);
		setProgressBarIndeterminateVisibility(true);

		confMan = ConfigurationManager.getConfig(getApplicationContext());

		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = tm.getDeviceId();

		RelativeLayout windowContainer = (RelativeLayout) findViewById(R.id.window_container);
		windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));

		progress = (ProgressBar) findViewById(R.id.progress);

		listAdapter = new TopUsersListAdapter(this);
		setListAdapter(listAdapter);
		getListView().setOnItemClickListener(this);
		getListView().setDivider(ThemeManager.getListDivider(confMan.getListSeparatorColor()));
		getListView().setDividerHeight(1);
		// The transparent selector lets the themed row backgrounds show through instead of the
		// platform highlight.
		getListView().setSelector(ThemeManager.getTransparentDrawable());
		getListView().setDrawingCacheEnabled(true);

		getTopUsers();
	}

	private void getTopUsers() {
		// The device ID is part of the URL, so the feed is requested for this device.
		String url = confMan.getTopUsersUrl(deviceId);
		Cache2.getInstance().getFeed(url, getApplicationContext(), false, "TopUsers", this);
	}

	/**
	 * Shared by both callbacks: after a success it shows the new rows, and after an error it
	 * passes items as it was, null if nothing has loaded yet, which the adapter counts as 0 rows.
	 */
	private Runnable dataReady = new Runnable() {
		public void run() {
			setProgressBarIndeterminateVisibility(false);
			progress.setVisibility(View.GONE);
			listAdapter.setItems(items);
		}
	};

	@Override
	public void onDataReady(Object data) {
		TopUsersDataModel dataModel = (TopUsersDataModel) data;
		// Stored before the post, so dataReady reads this list.
		items = dataModel.getItems();
		handler.post(dataReady);
	}

	/**
	 * A failed load only hides the spinners; the list keeps what it had.
	 */
	@Override
	public void onDataError(Exception e) {
		handler.post(dataReady);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position comes from a tapped row, so getItem returns the user shown there.
		DataRow user = (DataRow) listAdapter.getItem(position);
		Intent intent = new Intent(this, TopUserPreviewTab.class);
		// The preview is identified by the user's device ID and nickname from the feed row.
		intent.putExtra("com.zalralor.application.device_id", user.getValue(TopUsersDataModel.DEVICE_ID));
		intent.putExtra("com.zalralor.application.username", user.getValue(TopUsersDataModel.NICKNAME));
		startActivity(intent);
	}

	/**
	 * One row per user in feed order: rank, picture, nickname and total.
	 */
	private class TopUsersListAdapter extends MoroBaseListAdapter {

		private Context context;
		private LayoutInflater mInflater;
		private ArrayList<DataRow> users;

		public TopUsersListAdapter(Context context) {
			super(context);
			this.context = context;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// users is null until setItems runs, and onDataError can also pass null; the catch
			// then yields 0.
			int count = 0;
			try {
				count = users.size();
			} catch (Exception e) { }
			return count;
		}

		@Override
		public Object getItem(int position) {
			Object item = null;
			try {
				item = users.get(position);
			} catch (Exception e) { }
			return item;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.topusers_item_row, parent, false);
				holder = new ViewHolder();
				holder.position = (TextView) convertView.findViewById(R.id.position);
				holder.thumb = (ThreadedImageView2) convertView.findViewById(R.id.thumb);
				// The thumbnail's 50x50 size is set only when the row is inflated; recycled rows
				// keep it and only get a new URL.
				holder.thumb.init(null, null, 50, 50);
				holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
				holder.total = (TextView) convertView.findViewById(R.id.total);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			DataRow user = users.get(position);
			// The feed is already ranked, so the rank is the row number counted from 1.
			holder.position.setText(String.valueOf(position + 1));
			holder.position.setTextColor(listTextColorInfo);
			holder.thumb.setImageUrl(user.getValue(TopUsersDataModel.PROFILE_IMAGE));
			holder.nickname.setText(user.getValue(TopUsersDataModel.NICKNAME));
			holder.nickname.setTextColor(listTextColor);
			holder.total.setText(user.getValue(TopUsersDataModel.TOTAL));
			holder.total.setTextColor(listTextColorInfo);

			// Set on every bind because the background depends on the position and recycled rows
			// move.
			convertView.setBackgroundDrawable(ThemeManager.getListColorStates(position, context));

			return convertView;
		}

		public void setItems(ArrayList<DataRow> users) {
			// Keeps the caller's list by reference, so it shows what onDataReady stored.
			this.users = users;
			notifyDataSetChanged();
		}

		private class ViewHolder {
			TextView position;
			ThreadedImageView2 thumb;
			TextView nickname;
			TextView total;
		}
	}
}
