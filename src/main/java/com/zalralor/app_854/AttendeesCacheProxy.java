/*
 * Lists attendees from the attendees feed and narrows them as the user types. onCreate makes this
 * activity the search box's TextWatcher, installs the adapter with the progress view as the list's
 * empty view, and requests the feed from Cache2. When the feed arrives, onDataReady stores the
 * full list in attendees and posts attendeesReady, which runs filter on the UI thread; each later
 * edit of the box runs filter again. filter builds a new list from attendees on every call and
 * hands that to the adapter, so searching never changes the full list.
 */
package com.zalralor.app_854;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.AttendeesDataModel;
import com.zalralor.models.DataRow;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.NavigationBar;
import com.zalralor.views.ThreadedImageView2;

import java.util.ArrayList;

/**
 * The attendee list, read through the feed cache, with a search box that filters it by name and
 * company.
 */
public class AttendeesCacheProxy extends MoroListActivity implements TextWatcher {

	public static final String TAG = AttendeesCacheProxy.class.getName();
	private ConfigurationManager confMan;
	private MediaPlayerLayout mediaPlayer;
	private AttendeesListAdapter adapter;
	/**
	 * Starts empty, so typing before the feed arrives filters nothing and shows no rows.
	 */
	private ArrayList<DataRow> attendees = new ArrayList<DataRow>();
	private EditText searchText;
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android accepts window features only before setContentView, which is why this call comes
		// first.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.attendees);
		setProgressBarIndeterminateVisibility(true);

		confMan = ConfigurationManager.getConfig(getApplicationContext());
		setTitle(Utils.getTitle("AttendeesViewController", getApplicationContext()));

		RelativeLayout windowContainer = (RelativeLayout) findViewById(R.id.window_container);
		windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));

		searchText = (EditText) findViewById(R.id.search_text);
		searchText.addTextChangedListener(this);

		// While the adapter has no rows, the progress view stands in for the list; the error
		// runnable hides it.
		getListView().setEmptyView(findViewById(R.id.progress));
		adapter = new AttendeesListAdapter(this);
		setListAdapter(adapter);
		getListView().setDivider(ThemeManager.getListDivider(confMan.getListSeparatorColor()));
		getListView().setDividerHeight(1);

		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
		new NavigationBar(this, "AttendeesCacheProxy", (LinearLayout) findViewById(R.id.navigation_container));

		Cache2.getInstance().getFeed(confMan.getAttendeesUrl(), getApplicationContext(), false, "AttendeesCacheProxy", this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mediaPlayer != null) mediaPlayer.reattach();
	}

	/**
	 * Keeps the attendees whose first name, last name or company contains the search text.
	 */
	private void filter() {
		// Trimmed and lower-cased. An empty query matches every attendee, because every string
		// contains the empty string. For example, "  Lab " becomes "lab", which matches a row
		// whose joined text is "Kim Rho Lab Co" once that text is lower-cased.
		String query = searchText.getText().toString().trim().toLowerCase();
		ArrayList<DataRow> found = new ArrayList<DataRow>();
		for (DataRow attendee : attendees) {
			// The fields are joined with spaces, so a query can span fields; for example, a first
			// and last name typed together still match.
			String text = attendee.getValue("first_name") + " " + attendee.getValue("last_name") + " " + attendee.getValue("company");
			if (text.toLowerCase().contains(query)) {
				found.add(attendee);
			}
		}
		adapter.setItems(found);
	}

	/**
	 * Runs after every edit, so the list follows the box keystroke by keystroke; the other two
	 * TextWatcher methods do nothing.
	 */
	public void afterTextChanged(Editable s) {
		filter();
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	private Runnable attendeesReady = new Runnable() {
		public void run() {
			filter();
			setProgressBarIndeterminateVisibility(false);
		}
	};

	private Runnable error = new Runnable() {
		public void run() {
			findViewById(R.id.progress).setVisibility(View.GONE);
			setProgressBarIndeterminateVisibility(false);
		}
	};

	@Override
	public void onDataReady(Object data) {
		// Replaces the whole list; attendeesReady then applies the current search text to it.
		attendees = ((AttendeesDataModel) data).getAttendees();
		handler.post(attendeesReady);
	}

	@Override
	public void onDataError(Exception e) {
		// On error the list stays empty and the progress view is hidden, so the screen shows
		// neither rows nor spinner.
		handler.post(error);
	}

	/**
	 * Rows of attendees: avatar, name, company and country flag.
	 */
	private class AttendeesListAdapter extends MoroBaseListAdapter {

		private ArrayList<DataRow> items = new ArrayList<DataRow>();
		private LayoutInflater mInflater;

		public AttendeesListAdapter(Context context) {
			super(context);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Avatar and flag views are set up with their sizes only when a row is first
				// inflated; a recycled row keeps that setup and only gets new URLs below.
				convertView = mInflater.inflate(R.layout.attendees_item_row, parent, false);
				((ThreadedImageView2) convertView.findViewById(R.id.avatar)).init(null, null, 48, 48);
				((ThreadedImageView2) convertView.findViewById(R.id.flag)).init(null, null, 16, 11);
			}
			DataRow attendee = items.get(position);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			name.setText(attendee.getValue("first_name") + " " + attendee.getValue("last_name"));
			name.setTextColor(listTextColorTitle);
			TextView company = (TextView) convertView.findViewById(R.id.company);
			company.setText(attendee.getValue("company"));
			company.setTextColor(listTextColorInfo);
			((ThreadedImageView2) convertView.findViewById(R.id.avatar)).setImageUrl(attendee.getValue("thumbnail"));
			((ThreadedImageView2) convertView.findViewById(R.id.flag)).setImageUrl(confMan.getFlagUrl(attendee.getValue("country")));
			// The background depends on the position and is set on every bind, because a recycled
			// row can move to a different position.
			convertView.setBackgroundDrawable(ThemeManager.getListColorStates(position, AttendeesCacheProxy.this));
			return convertView;
		}

		/**
		 * Keeps the caller's list by reference; filter passes a fresh list each time, so the
		 * adapter never shares the attendees field.
		 */
		public void setItems(ArrayList<DataRow> items) {
			this.items = items;
			notifyDataSetChanged();
		}
	}
}
