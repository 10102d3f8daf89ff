package com.zalralor.app_854;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.DataRow;
import com.zalralor.models.EmptyPlistException;
import com.zalralor.models.TourDataModel;
import com.zalralor.models.TourGoingUsersDataModel;
import com.zalralor.views.ThreadedImageView2;

import java.util.ArrayList;

/**
 * The Going (upcoming show) or Went (past show) tab of TourPreview: how many people are going,
 * who they are, and for an upcoming show a button to add this device to them.
 */
public class TourGoing extends MoroListActivity {

	public static final String TAG = TourGoing.class.getName();

	private ConfigurationManager confMan;
	private String deviceId;
	private String showId;
	private int type;
	/**
	 * The count from the going extra, or -1 when it is not a number.
	 */
	private int goingCount;
	private TextView personsGoing;
	private TextView goingButton;
	private ProgressBar progress;
	private TourGoingListAdapter listAdapter;
	private ArrayList<DataRow> items;
	private String goingServerResponse;
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which throws if they come after
		// it.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.tour_going);

		confMan = ConfigurationManager.getConfig(getApplicationContext());

		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = tm.getDeviceId();

		RelativeLayout windowContainer = (RelativeLayout) findViewById(R.id.window_container);
		windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));

		Bundle extras = getIntent().getExtras();
		showId = extras.getString("com.zalralor.application.id");
		// Any type other than TOUR_TYPE_UPCOMING is treated as a past show in the rest of this
		// class.
		type = extras.getInt("com.zalralor.application.type");
		try {
			// A missing extra throws on trim and non-numeric text throws on parsing, and both give
			// -1. Spaces around the number are allowed: " 12 " gives 12.
			goingCount = Integer.parseInt(extras.getString("com.zalralor.application.going").trim());
		} catch (Exception e) {
			goingCount = -1;
		}

		personsGoing = (TextView) findViewById(R.id.persons_going);
		personsGoing.setTextColor(ThemeManager.getListTextColorBody(confMan));
		setPersonsGoingText();

		goingButton = (TextView) findViewById(R.id.going_button);
		if (type == TourDataModel.TOUR_TYPE_UPCOMING) {
			goingButton.setText(getString(R.string.iam) + " " + getString(R.string.going));
			goingButton.setBackgroundDrawable(ThemeManager.getButtonBackground(confMan, false));
			goingButton.setTextColor(ThemeManager.getButtonTextColor(confMan));
			goingButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					postGoing();
				}
			});
		} else {
			goingButton.setVisibility(View.GONE);
		}

		progress = (ProgressBar) findViewById(R.id.progress);

		listAdapter = new TourGoingListAdapter(this);
		setListAdapter(listAdapter);
		getListView().setDivider(ThemeManager.getListDivider(confMan.getListSeparatorColor()));
		getListView().setDividerHeight(1);
		getListView().setSelector(ThemeManager.getTransparentDrawable());
		getListView().setDrawingCacheEnabled(true);

		// The adapter has to be set before the first load, because dataReady hands the rows to it.
		getGoingUsers(false);
	}

	/**
	 * For example "3 people going", or "1 person went" for a past show. An unknown count hides the
	 * text.
	 */
	private void setPersonsGoingText() {
		if (goingCount < 0) {
			personsGoing.setVisibility(View.GONE);
			return;
		}
		// Only a count of exactly one takes R.string.person. Zero and anything above one take
		// R.string.persons.
		String persons = getString(goingCount == 1 ? R.string.person : R.string.persons);
		String verb = getString(type == TourDataModel.TOUR_TYPE_UPCOMING ? R.string.going : R.string.went).toLowerCase();
		personsGoing.setText(goingCount + " " + persons + " " + verb);
		personsGoing.setVisibility(View.VISIBLE);
	}

	/**
	 * A fresh copy skips the cached feed, so a user who has just been added shows up.
	 */
	private void getGoingUsers(boolean isFreshCopy) {
		setProgressBarIndeterminateVisibility(true);
		progress.setVisibility(View.VISIBLE);
		String url = confMan.getToursGoingUsers(showId);
		Cache2.getInstance().getFeed(url, getApplicationContext(), isFreshCopy, "TourGoingUsers", this);
	}

	/**
	 * The request blocks, so it runs on its own thread and comes back through the handler. The
	 * button stays disabled while it is in flight.
	 */
	private void postGoing() {
		setProgressBarIndeterminateVisibility(true);
		goingButton.setEnabled(false);
		Thread t = new Thread() {
			@Override
			public void run() {
				String url = confMan.getPostGoingUrl(deviceId, showId);
				HttpClient httpClient = HttpClient.getInstance(getApplicationContext());
				goingServerResponse = httpClient.makeHttpGetRequestGetString(url);
				// The handler was made on the thread that built the activity, so goingPosted runs
				// there and may touch the views.
				handler.post(goingPosted);
			}
		};
		t.start();
	}

	/**
	 * Only the reply "1" means this device was added; anything else, a failed request included,
	 * is reported as already submitted.
	 */
	private Runnable goingPosted = new Runnable() {
		public void run() {
			setProgressBarIndeterminateVisibility(false);
			// The button is re-enabled after every reply, so the user can try again.
			goingButton.setEnabled(true);
			if (goingServerResponse != null && goingServerResponse.trim().equals("1")) {
				Toast.makeText(getApplicationContext(), getString(R.string.request_submitted_successfully), Toast.LENGTH_SHORT).show();
				// An unknown count stays unknown. A known count goes up by one at once, before the
				// fresh list arrives.
				if (goingCount >= 0) {
					goingCount++;
					setPersonsGoingText();
				}
				// A fresh copy, so the cached feed cannot hide the entry just added.
				getGoingUsers(true);
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.request_already_submitted), Toast.LENGTH_SHORT).show();
			}
		}
	};

	private Runnable dataReady = new Runnable() {
		public void run() {
			setProgressBarIndeterminateVisibility(false);
			progress.setVisibility(View.GONE);
			// items can still be null if the first load failed with another error. The adapter
			// then shows no rows.
			listAdapter.setItems(items);
		}
	};

	@Override
	public void onDataReady(Object data) {
		TourGoingUsersDataModel dataModel = (TourGoingUsersDataModel) data;
		items = dataModel.getItems();
		// The adapter change goes through the handler so it happens on the handler's thread,
		// whichever thread delivers the feed.
		handler.post(dataReady);
	}

	/**
	 * The feed model throws EmptyPlistException when nobody is going, which empties the list.
	 * Other errors keep the list as it was.
	 */
	@Override
	public void onDataError(Exception e) {
		if (e instanceof EmptyPlistException) {
			items = new ArrayList<DataRow>();
		}
		handler.post(dataReady);
	}

	/**
	 * One row per user: the first of profile, Facebook and Twitter image that is set, and the
	 * nickname.
	 */
	private class TourGoingListAdapter extends MoroBaseListAdapter {

		private Context context;
		private LayoutInflater mInflater;
		private ArrayList<DataRow> users;

		public TourGoingListAdapter(Context context) {
			super(context);
			this.context = context;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// users is null until the first setItems, and the catch makes the count 0 then.
			int count = 0;
			try {
				count = users.size();
			} catch (Exception e) { }
			return count;
		}

		@Override
		public Object getItem(int position) {
			// Null before the first setItems or for a position outside the list.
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
				convertView = mInflater.inflate(R.layout.tour_going_item_row, parent, false);
				holder = new ViewHolder();
				holder.thumb = (ThreadedImageView2) convertView.findViewById(R.id.thumb);
				holder.thumb.init(null, null, 50, 50);
				holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Only positions below getCount reach here, so users is set.
			DataRow user = users.get(position);
			holder.thumb.setImageUrl(getImageUrl(user));
			holder.nickname.setText(user.getValue(TourGoingUsersDataModel.GU_NICKNAME));
			holder.nickname.setTextColor(listTextColor);

			convertView.setBackgroundDrawable(ThemeManager.getListColorStates(position, context));

			return convertView;
		}

		public void setItems(ArrayList<DataRow> users) {
			this.users = users;
			notifyDataSetChanged();
		}

		private String getImageUrl(DataRow user) {
			String[] keys = {TourGoingUsersDataModel.GU_PROFILE_IMAGE, TourGoingUsersDataModel.GU_FB_IMAGE, TourGoingUsersDataModel.GU_TW_IMAGE};
			for (String key : keys) {
				String url = user.getValue(key);
				// A blank or whitespace-only value counts as unset and falls through to the next
				// key. When all three are unset the thumb gets a null URL.
				if (url != null && url.trim().length() > 0) {
					return url;
				}
			}
			return null;
		}

		private class ViewHolder {
			ThreadedImageView2 thumb;
			TextView nickname;
		}
	}
}
