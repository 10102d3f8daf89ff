/*
 * Renders the detail rows of ItemsInfo and reacts to taps on them. A row holding a "description"
 * is rendered as an HTML page in a WebView on a flat background. A row holding only a "title" is
 * shown as large text over a position-based state background. Tapping a row that has an "id"
 * starts ExtrasProxy with that id. Until setItems is called, the list reports zero rows.
 */
package com.zalralor.app_854;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;

import java.util.ArrayList;
import java.util.Hashtable;

public class ItemsInfoListAdapter extends MoroBaseListAdapter implements AdapterView.OnItemClickListener {

	public static final String TAG = ItemsInfoListAdapter.class.getName();

	private Context context;
	private LayoutInflater mInflater;
	private ConfigurationManager confMan;

	private ArrayList<Hashtable<String, String>> items;


	public ItemsInfoListAdapter(Context context) {
		super(context);

		this.context = context;

		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		confMan = ConfigurationManager.getConfig(context);
	}


	/**
	 * While items is still null the exception is swallowed and the count stays 0, so the list
	 * renders empty before setItems.
	 */
	public int getCount() {

		int count = 0;

		try
		{
			count = items.size();
		}
		catch(Exception e) {}

		return count;
	}

	/**
	 * Returns null when the list is unset or the position is out of range.
	 */
	public Object getItem(int position) {

		Object o = null;

		try
		{
			o = items.get(position);
		}
		catch(Exception e) {}

		return o;
	}

	public long getItemId(int position) {
		return position;
	}


	public View getView(int position, View convertView, ViewGroup parent) {

		LinearLayout view;
		ViewHolder holder;

		// New row views store their child lookups in a ViewHolder tag, so recycled views skip
		// findViewById.
		if(convertView == null)
		{
			view = (LinearLayout)mInflater.inflate(R.layout.items_info_item_row, parent, false);

			holder = new ViewHolder();
			holder.title = (TextView)view.findViewById(R.id.title);
			holder.webview = (WebView)view.findViewById(R.id.webview);
			holder.textContainer = (LinearLayout)view.findViewById(R.id.text_container);
			view.setTag(holder);
		}
		else
		{
			view = (LinearLayout)convertView;
			holder = (ViewHolder)view.getTag();
		}

		// A description takes precedence, so a row holding both keys is rendered as HTML and its
		// title is ignored.
		if(items.get(position).get("description") != null)
		{
			String data = StringHelper.getHtmlPage(items.get(position).get("description"), confMan);
			// The description is wrapped into a full HTML page using the configuration. The base
			// URL gives relative links in it something to resolve against.
			holder.webview.loadDataWithBaseURL("http://www.host.example", data, "text/html", "UTF-8", null);
			holder.textContainer.setVisibility(View.GONE);
			holder.webview.setVisibility(View.VISIBLE);
			holder.webview.setBackgroundDrawable(listBackgroundEven);
		}
		else if(items.get(position).get("title") != null)
		{
			holder.webview.setVisibility(View.GONE);
			holder.textContainer.setVisibility(View.VISIBLE);
			holder.title.setText(items.get(position).get("title"));
			// TextView.setTextSize(float) interprets 20 as scaled pixels.
			holder.title.setTextSize(20);
		}

		// The text color is applied for both kinds of row, including the hidden title of a
		// description row.
		holder.title.setTextColor(listTextColor);	

		// Description rows get the flat even-row color, while the other rows get a state drawable
		// that varies with position.
		if(items.get(position).get("description") != null)
		{
			view.setBackgroundColor(confMan.getListColorEven());
		}
		else
		{
			view.setBackgroundDrawable(ThemeManager.getListColorStates(position, context));
		}

		return view;
	}

	/**
	 * The caller's list is kept as is rather than copied, and notifyDataSetChanged makes the
	 * ListView call getCount and getView again.
	 */
	public void setItems(ArrayList<Hashtable<String, String> > items) {

		this.items = items;
		this.notifyDataSetChanged();
	}


	private class ViewHolder {

		TextView title;
		WebView webview;
		LinearLayout textContainer;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Only rows carrying an "id" react to taps. The description row built by ItemsInfo has no
		// id, so tapping it does nothing.
		if(items.get(position).get("id") != null)
		{
			Intent i = new Intent(context, ExtrasProxy.class);
			i.putExtra("com.zalralor.application.extraId", items.get(position).get("id"));
			context.startActivity(i);
		}
	}
}
