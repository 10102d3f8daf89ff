package com.zalralor.map;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.OverlayItem;
import com.zalralor.app_854.CommentsReplies;
import com.zalralor.app_854.R;
import com.zalralor.app_854.TwitterProfile;
import com.zalralor.models.DataRow;
import com.zalralor.views.ThreadedImageView2;

/**
 * A view representing a MapView marker information balloon.
 * 
 * This class is used to create the marker balloons which may be typically used in several "views" of an
 * overridden `ItemizedOverlay` class.
 *
 */
public class BalloonOverlayView extends FrameLayout {

	public static final String TAG = BalloonOverlayView.class.getName();
	
	private LinearLayout layout;
	private TextView title;
	private TextView snippet;
	private ThreadedImageView2 avatar;
	private Context context;
	
    /**
     * Create a new BalloonOverlayView.
     * 
     * @param context
     *            - The activity context.
     * @param balloonBottomOffset
     *            - The bottom padding (in pixels) to be applied when rendering this view.
     */
	public BalloonOverlayView(Context context, int balloonBottomOffset) {
		
		super(context);
		
		this.context = context;
		
		// The bottom padding lifts the balloon content by balloonBottomOffset pixels so it sits
		// above the marker it points at.
		setPadding(10, 0, 10, balloonBottomOffset);
		
		layout = new LinearLayout(context);
		layout.setVisibility(VISIBLE);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating into layout attaches the balloon content to it, so the ids below are looked up
		// inside that container.
		View v = inflater.inflate(R.layout.map_balloon_overlay, layout);
		
		title = (TextView) v.findViewById(R.id.balloon_item_title);
		snippet = (TextView) v.findViewById(R.id.balloon_item_snippet);
		avatar = (ThreadedImageView2) v.findViewById(R.id.avatar);
		avatar.init(10, null, 40, 40);
		
		ImageView close = (ImageView) v.findViewById(R.id.close_img_button);
		close.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Only the inner layout is hidden; setData makes it visible again for the next
				// item.
				layout.setVisibility(GONE);
			}});

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.NO_GRAVITY;
		addView(layout, params);
	}

	/**
	 * Sets the view data from a given overlay item.
	 * 
	 * @param item The overlay item containing the relevant view data (title and snippet). 
	 */
	public void setData(OverlayItem item, final DataRow data) {
		// Shows the balloon again in case the close button hid it for an earlier item.
		layout.setVisibility(VISIBLE);
		
		// Without a profile image the avatar shows the default image and opens no profile.
		if(data.getValue("profile_image") != null) {
			avatar.setImageUrl(data.getValue("profile_image"));
			avatar.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					Intent intent = new Intent(context, TwitterProfile.class);
					intent.putExtra("com.zalralor.application.userName", data.getValue("nickname"));
					context.startActivity(intent);
				}});
		} else {
			avatar.setImageUrl(null);
			avatar.setOnClickListener(null);
			avatar.setClickable(false);
		}
		
		// A null title or snippet hides its view so the balloon shrinks instead of showing an
		// empty line.
		if(item.getTitle() != null) {
			title.setVisibility(View.VISIBLE);
			title.setText(item.getTitle());
		} else {
			title.setVisibility(View.GONE);
		}
		if(item.getSnippet() != null) {
			snippet.setVisibility(View.VISIBLE);
			snippet.setText(item.getSnippet());
		} else {
			snippet.setVisibility(View.GONE);
		}		
		
		// The listener is replaced on every call, so a tap always opens the comments for the item
		// set most recently.
		layout.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent(context, CommentsReplies.class);
				intent.putExtra("com.zalralor.application.itemId", data.getValue("item_id"));
				intent.putExtra("com.zalralor.application.thisId", data.getValue("id"));
				intent.putExtra("com.zalralor.application.commentType", "fanwall");
				intent.putExtra("com.zalralor.application.userId", data.getValue("user_id"));
				intent.putExtra("com.zalralor.application.body", data.getValue("body"));
				intent.putExtra("com.zalralor.application.nickname", data.getValue("nickname"));
				intent.putExtra("com.zalralor.application.created", data.getValue("created"));
				intent.putExtra("com.zalralor.application.profileImage", data.getValue("profile_image"));
				context.startActivity(intent);
			}});
	}
	
}
