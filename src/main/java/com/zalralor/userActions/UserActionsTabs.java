/*
 * Shows a row of action buttons for one item (share, favorite, add comment) and runs the chain of
 * host-activity dialogs behind them: Twitter login, comment posting, sharing, saving an image to
 * external storage and adding a favorite. The host calls the setters, then configure, and must
 * route its onCreateDialog(id) to createDialog, because every dialog here is opened with
 * activity.showDialog by id. Network and file work runs on plain threads that leave their results
 * in fields and then post a Runnable to the Handler, which updates dialogs and calls listeners.
 * selectedMode records whether a login began from commenting or from sharing, so the login-result
 * handler can resume that flow.
 */
package com.zalralor.userActions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zalralor.app_854.Favorites;
import com.zalralor.app_854.R;
import com.zalralor.cache.Cache;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.MultipartPostRequest;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.SharingHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Buttons are added only in init, according to the flags set before configure runs; changing a
 * flag afterwards does not change the layout.
 */
public class UserActionsTabs extends LinearLayout {
	public static final String TAG = UserActionsTabs.class.getName();
	
	/**
	 * Only the hashCode of these strings is used, as the view ids of the three buttons in init.
	 */
	public static final String BUTTON_SHARE = "button_share";
	public static final String BUTTON_NEW_POST = "button_new_post";
	public static final String BUTTON_FAVORITES = "button_favorites";
	
	public static final String COMMENTS = "Comments";
	public static final String LYRICS = "Lyrics";
	public static final String NOTES = "Notes";
	
	/**
	 * Request code for the gallery picker opened by startGalleryIntent; the result arrives in the
	 * host activity's onActivityResult with this code.
	 */
	public static final int RESULT_PHOTO_PICKED = 1001;
	
	/**
	 * The two values selectedMode can hold; twitterLoginResultReady reads it to decide what to
	 * reopen after a successful login.
	 */
	private static final String MODE_COMMENT = "comment";
	private static final String MODE_SHARE = "share";
	private static final String SAVED_IMAGE_EXTENSION = ".png";
	private static final Bitmap.CompressFormat SAVED_IMAGE_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
	/**
	 * Ids passed to activity.showDialog. Activity keeps a created dialog per id until
	 * removeDialog, so createDialog runs only the first time an id is shown after creation or
	 * removal.
	 */
	private static final int DIALOG_CHOOSE_LOGIN_TYPE = 1;
	private static final int DIALOG_LOGIN_TWITTER = 2;
	private static final int DIALOG_POST_COMMENT = 3;
	private static final int DIALOG_AUTHENTICATING = 4;
	private static final int DIALOG_POSTING = 5;
	private static final int DIALOG_CHOOSE_SHARING_TYPE = 6;
    private static final int DIALOG_CHOOSE_SAVE_OR_SHARE = 7;
    private static final int DIALOG_SAVING = 8;
    private static final int DIALOG_SCANNING = 9;
    private static final int DIALOG_CONFIRM_SAVE_FAVORITE = 10;
	
	private LinearLayout shareButton;
	private LinearLayout postCommentButton;
	private LinearLayout favoritesButton;
	private PreferenceManager prefMan;
	private ConfigurationManager confMan;
	private String deviceId;
	private EditText postCommentTxt;
	private String username;
	private String password;
	private Activity activity;
	private String commentType;
	private String guid;
	private String parentId;
	/**
	 * Read once by init, so they must be set before configure.
	 */
	private boolean isShareButton = false;
	private boolean isAddCommentButton = false;
	private boolean isFavoriteButton = false;
	private boolean isUploadPhoto = false;
	private boolean isSaveOption = false;
	private boolean isCalendarOption = false;
	/**
	 * Created on the thread that constructs the view, normally the UI thread; worker threads post
	 * their result Runnables here so dialogs and toasts are touched only from that thread.
	 */
	private Handler handler = new Handler();
	private OnUserActionCommentPost commentsCallback;
	private OnUserActionSharing sharingCallback;
	private OnUserActionSavingImage imageSavingCallback;
	private OnUserActionFavorite favoritesCallback;
	/**
	 * Written by worker threads and read by the Runnables they post; each holds the raw server
	 * string, or null when the request returned nothing.
	 */
	private String twitterLoginResult;
	private String twitterResetResult;
	/**
	 * Null until a share tap, a comment touch or autoStartPostComment sets it;
	 * twitterLoginResultReady calls equals on it.
	 */
	private String selectedMode;
	private String postCommentBody;
	/**
	 * Shared by comment posting and Twitter sharing; the later request overwrites it, and null is
	 * read as failure by both result handlers.
	 */
	private String serverResponse;
	private String savedImageFilename;
	private String sharingType;
	private String sharingBody;
	private String sharingTitle;
	private String sharingSection;
	private String uploadPictureUri;
	private String pathToImageToSave;
	private String pathToImageToAttach;
	private LayoutInflater mInflater;
	private Context context;
    private MediaScannerConnection mediaScannerConnection;
    private Bitmap bitmap;
    private SharingHelper sharingHelper;
    private String controller;
    private DataRow calendarItem;
    private int selectedSharingOption;
	
	/**
	 * The context is kept for init, which casts it to Activity, so the view must be built with an
	 * Activity context.
	 */
	public UserActionsTabs(Context context) {
		super(context);
		this.context = context;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public UserActionsTabs(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Must follow the option setters, because init reads the flags and creates the buttons; the
	 * scanner connection and sharing helper are created here, before any dialog can use them.
	 */
	public void configure(String commentType, String guid, String parentId) {
		this.guid = guid;
		this.parentId = parentId;
		this.commentType = commentType;
		mediaScannerConnection = new MediaScannerConnection(context, mediaScanConnClient);
		sharingHelper = new SharingHelper(context);
		init();
	}
	
	public void setCommentButton(boolean option) {
		isAddCommentButton = option;
	}
	
	public void setSharingButton(boolean option) {
		isShareButton = option;
	}
	
	public void setFavoriteButton(boolean option) {
		isFavoriteButton = option;
	}
	
	/**
	 * Read when DIALOG_POST_COMMENT is first created, to show the photo button that opens the
	 * gallery.
	 */
	public void setUploadOption(boolean option) {
		isUploadPhoto = option;
	}
	
	/**
	 * When true, the share button first asks whether to save the image or share it, instead of
	 * opening the sharing list directly.
	 */
	public void setSaveOption(boolean option) {
		isSaveOption = option;
	}
	
	public void setCommentPostingListener(OnUserActionCommentPost listener) {
		commentsCallback = listener;
	}
	
	public void setSharingListener(OnUserActionSharing listener) {
		sharingCallback = listener;
	}
	
	public void setImageSavingListener(OnUserActionSavingImage listener) {
		imageSavingCallback = listener;
	}
	
	public void setFavoritesListener(OnUserActionFavorite listener) {
		favoritesCallback = listener;
	}
	
	public void setController(String controller) {
		this.controller = controller;
	}

	/**
	 * Chooses which string array the sharing dialog lists; it is read when that dialog is first
	 * created, and later changes do not rebuild it.
	 */
	public void setCalendarOption(boolean option) {
	    isCalendarOption = option;    
	}
	
	public void setCalendarItem(DataRow item) {
	    calendarItem = item;	    
	}

	/**
	 * Returns a new dialog for a known id and null for any other, so the host can fall back to its
	 * own dialogs. Flags and login state are read at build time, which is why the login chooser is
	 * removed after use so it is rebuilt with current state.
	 */
	public Dialog createDialog(int id) {	
		Dialog dialog = null;
		LayoutInflater factory = LayoutInflater.from(context);
		
		ProgressDialog loadingDialog;
		
		switch (id) {
		//choose login dialog
		case DIALOG_CHOOSE_LOGIN_TYPE:			
			final View loginChooserView = factory.inflate(R.layout.dialog_select_login_type, null);
			final Button facebookBtn = (Button)loginChooserView.findViewById(R.id.facebook_button);
			// Only the Twitter button is offered; OnChooseLoginListener handles clicks only on the
			// Twitter button id.
			facebookBtn.setVisibility(View.GONE);
			final Button twitterBtn = (Button)loginChooserView.findViewById(R.id.twitter_button);
			final TextView screenMessage = (TextView)loginChooserView.findViewById(R.id.message);
			// When already logged in, the button turns into a logout button and the extra message
			// is shown.
			if(prefMan.getBooleanPreference("isLoggedInTwitter")) {
				twitterBtn.setText(context.getString(R.string.logout_twitter));
				screenMessage.setVisibility(View.VISIBLE);
			}
			else
				screenMessage.setVisibility(View.GONE);
			
			facebookBtn.setOnClickListener(new OnChooseLoginListener());
			twitterBtn.setOnClickListener(new OnChooseLoginListener());
			
			dialog = new AlertDialog.Builder(context)
				.setIcon(R.drawable.icon)
				.setTitle(R.string.login_chooser_header_text)
				.setView(loginChooserView)
				.setNegativeButton(R.string.done, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		            	// Removing rather than dismissing makes the next showDialog rebuild the
		            	// chooser, so the button label follows the current login state; if a login
		            	// succeeded, the flow goes on to the comment dialog.
		            	activity.removeDialog(DIALOG_CHOOSE_LOGIN_TYPE);
		            	if(prefMan.getBooleanPreference("isLoggedInTwitter"))
		            		activity.showDialog(DIALOG_POST_COMMENT);
		            }
		        })
				.create();
			break;
			
		//twitter login dialog
		case DIALOG_LOGIN_TWITTER:
			final View loginView = factory.inflate(R.layout.dialog_login_twitter, null);
			dialog = new AlertDialog.Builder(context)
				.setIcon(R.drawable.twittericon)
				.setTitle(R.string.login_btn)
				.setView(loginView)
				.setPositiveButton(R.string.login_btn, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						EditText usernameTxt = (EditText)loginView.findViewById(R.id.username_edit);
						EditText passTxt = (EditText)loginView.findViewById(R.id.password_edit);
						ToggleButton keepSignedBtn = (ToggleButton)loginView.findViewById(R.id.keep_loggedin_button);
						
						// Both fields are trimmed; when either is empty, nothing is sent and the
						// dialog just closes.
						username = usernameTxt.getText().toString().trim();
						password = passTxt.getText().toString().trim();
						prefMan.setBooleanPreference("isKeepLoggedIn", keepSignedBtn.isChecked());
						
						if(username.length() > 0 && password.length() > 0) {
							// The fields are cleared before the request, so a failed login reopens
							// the cached dialog with empty inputs.
							usernameTxt.setText("");
							passTxt.setText("");
							// The worker thread only posts its result, which runs after this click
							// handler returns, so the authenticating dialog is already showing
							// when twitterLoginResultReady dismisses it.
							loginTwitter();
							activity.showDialog(DIALOG_AUTHENTICATING);
						}
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						activity.removeDialog(DIALOG_LOGIN_TWITTER);
					}
				})
				.create();
			break;
		//posting comment
		case DIALOG_POST_COMMENT:
			final View postCommentView = factory.inflate(R.layout.dialog_post_comment, null);
			// Stored in a field so the clear, cancel and post handlers all reach the same text box
			// of the cached dialog.
			postCommentTxt = (EditText)postCommentView.findViewById(R.id.post_comment_text);
			Button clearText = (Button)postCommentView.findViewById(R.id.clear_comment_text);
			ImageButton photo = (ImageButton)postCommentView.findViewById(R.id.photo);
			
			if(isUploadPhoto) {
				photo.setVisibility(View.VISIBLE);
				photo.setOnClickListener(new OnClickListener() {
				    @Override
				    public void onClick(View v) {
				        // The chosen picture goes to the host activity; postComment sees it only
				        // if the host passes it on through setUploadPictureUri.
				        startGalleryIntent();
				    }
				});
			}
			
			clearText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					postCommentTxt.setText("");
				}
			});
			
			dialog = new AlertDialog.Builder(context)
				.setIcon(R.drawable.twittericon)
				.setTitle(R.string.post_comment)
				.setView(postCommentView)
				.setPositiveButton(R.string.post, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Text that is empty after trimming posts nothing; the dialog still closes
						// as any AlertDialog button does.
						postCommentBody = postCommentTxt.getText().toString().trim();
						if(postCommentBody.length() > 0){
							postCommentTxt.setText("");
							postComment();
						}
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						postCommentTxt.setText("");
						activity.dismissDialog(DIALOG_POST_COMMENT);
					}
				})
				.create();
			break;
		// Not cancelable, so the user waits until twitterLoginResultReady dismisses it on either
		// outcome.
		case DIALOG_AUTHENTICATING:
			loadingDialog = new ProgressDialog(context);
			loadingDialog.setMessage(getResources().getString(R.string.authenticating));
			loadingDialog.setIndeterminate(true);
			loadingDialog.setCancelable(false);
			dialog = loadingDialog;
			break;
		case DIALOG_POSTING:
			loadingDialog = new ProgressDialog(context);
			loadingDialog.setMessage(getResources().getString(R.string.connecting));
			loadingDialog.setIndeterminate(true);
			loadingDialog.setCancelable(false);
			
			dialog = loadingDialog;
			break;
		// whichButton is the index of the tapped row, compared with SharingHelper constants, so
		// the order of the string arrays must match those constants.
		case DIALOG_CHOOSE_SHARING_TYPE:
		    int sharingTypeResource;
		    if (isCalendarOption) {
		        sharingTypeResource = R.array.sharing_types_with_calendar;
		    }
		    else {
		        sharingTypeResource = R.array.sharing_types;
		    }
		    
		    dialog = new AlertDialog.Builder(context)
            .setIcon(R.drawable.icon)
            .setTitle(R.string.select_sharing_type)
            .setSingleChoiceItems(sharingTypeResource, -1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	if(whichButton == SharingHelper.SHARING_OPTION_TWITTER) {
                		// Without a stored login, the login dialog opens; selectedMode is already
                		// MODE_SHARE from the share tap, so a successful login then calls share().
                		if(prefMan.getBooleanPreference("isLoggedInTwitter"))
                			share();
                		else
		            		activity.showDialog(DIALOG_LOGIN_TWITTER);
                	}
                	else if (whichButton == SharingHelper.SHARING_OPTION_MESSAGE) {
                		email();
                	}
                	else if (whichButton == SharingHelper.SHARING_OPTION_CALENDAR) {
                	    makeCalendarEvent();
                	}
                	// Dismissed rather than removed, so the same dialog instance is reused on the
                	// next share.
                	activity.dismissDialog(DIALOG_CHOOSE_SHARING_TYPE);
                }
            })
            .create();
			break;
		case DIALOG_CHOOSE_SAVE_OR_SHARE:
			dialog = new AlertDialog.Builder(context)
            .setIcon(R.drawable.icon)
            .setTitle(R.string.save_or_share)
            .setSingleChoiceItems(R.array.save_or_share, -1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	// Saving runs without the sharing list; picking share opens the sharing list
                	// as a second dialog.
                	if(whichButton == SharingHelper.SHARING_OPTION_SAVE)
                		saveImage();
                	else if (whichButton == SharingHelper.SHARING_OPTION_SHARE)
                		activity.showDialog(DIALOG_CHOOSE_SHARING_TYPE);
                	activity.dismissDialog(DIALOG_CHOOSE_SAVE_OR_SHARE);
                }
            })
            .create();
			break;
		case DIALOG_SAVING:
		    loadingDialog = new ProgressDialog(context);
		    loadingDialog.setMessage(getResources().getString(R.string.saving));
		    loadingDialog.setIndeterminate(true);
		    loadingDialog.setCancelable(false);
		    
		    dialog = loadingDialog;
		    break;
		case DIALOG_SCANNING:
		    loadingDialog = new ProgressDialog(context);
		    loadingDialog.setMessage(getResources().getString(R.string.scanning));
		    loadingDialog.setIndeterminate(true);
		    loadingDialog.setCancelable(false);
		    
		    dialog = loadingDialog;
		    break;
		case DIALOG_CONFIRM_SAVE_FAVORITE:
            // Built on the activity itself; the yes button dismisses before saveFavorite so the
            // posting progress dialog replaces it.
            dialog = new AlertDialog.Builder(activity)
            .setIcon(R.drawable.icon)
            .setTitle(R.string.save_favorite_dialog_title)
            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    activity.dismissDialog(DIALOG_CONFIRM_SAVE_FAVORITE);
                    saveFavorite();
                }
            })
            .setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    activity.dismissDialog(DIALOG_CONFIRM_SAVE_FAVORITE);
                }
            })
            .setMessage(context.getString(R.string.save_favorite_dialog_text))
            .create();
            break;
		}
		
		return dialog;
	}
	
	/**
	 * Handles only the Twitter button: a logged-in tap logs out, otherwise the login dialog opens
	 * and the chooser is removed so it is rebuilt next time.
	 */
	private class OnChooseLoginListener implements OnClickListener {
		public void onClick(View v) {
			if(v.getId() == R.id.twitter_button) {
				if(prefMan.getBooleanPreference("isLoggedInTwitter")) {
					logoutTwitter();
				}
				else {
					activity.showDialog(DIALOG_LOGIN_TWITTER);
					activity.removeDialog(DIALOG_CHOOSE_LOGIN_TYPE);
				}
			}
		}
	}
	
	/**
	 * Sets selectedMode after showing the dialog; that is still in time, because the dialog's
	 * choices are handled in later click events.
	 */
	private class ShareCommentListener implements OnClickListener {
		public void onClick(View v) {
			if(isSaveOption)
				activity.showDialog(DIALOG_CHOOSE_SAVE_OR_SHARE);
			else
				activity.showDialog(DIALOG_CHOOSE_SHARING_TYPE);
			
			selectedMode = MODE_SHARE;
		}
	}
	
	/**
	 * A touch listener runs for each MotionEvent it receives, not only once per tap; returning
	 * false leaves the event unconsumed.
	 */
	private class AddNewCommentListener implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(!prefMan.getBooleanPreference("isLoggedInTwitter"))
				activity.showDialog(DIALOG_CHOOSE_LOGIN_TYPE);
			else
				activity.showDialog(DIALOG_POST_COMMENT);
			
			selectedMode = MODE_COMMENT;
			return false;
		}
	}
	
	private class FavoritesCommentsListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			activity.showDialog(DIALOG_CONFIRM_SAVE_FAVORITE);
		}
	}
	
	/**
	 * Body is used only by Twitter sharing, section only by email, while title and type go to
	 * both.
	 */
	public void setSharingParams(String body, String title, String type, String section) {
		sharingType = type;
		sharingBody = body;
		sharingTitle = title;
		sharingSection = section;
	}
	
	/**
	 * Starts the comment flow as the add button would; prefMan and activity are set in init, so
	 * configure must run first.
	 */
	public void autoStartPostComment() {
		if(!prefMan.getBooleanPreference("isLoggedInTwitter"))
			activity.showDialog(DIALOG_CHOOSE_LOGIN_TYPE);
		else
			activity.showDialog(DIALOG_POST_COMMENT);
		selectedMode = MODE_COMMENT;
	}
	
	/**
	 * When non-null, postComment sends a multipart upload with the picture under the field name
	 * "image" instead of a plain form post.
	 */
	public void setUploadPictureUri(String uri) {
		uploadPictureUri = uri;
	}
	
	/**
	 * Path read by saveImage, which loads the bitmap through Cache on a worker thread.
	 */
	public void setImageToSave(String pathToImage) {
        pathToImageToSave = pathToImage;
	}

	/**
	 * When set, email copies this file to external storage and attaches the copy.
	 */
	public void setImageToAttach(String pathToImage) {
	    pathToImageToAttach = pathToImage;
	}

	/**
	 * The device id from TelephonyManager goes into every login, comment, share and favorite
	 * request. Padding is in raw pixels.
	 */
	private void init() {
		activity = (Activity)context;
		prefMan = new PreferenceManager(context);
		confMan = ConfigurationManager.getConfig(context);
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = tm.getDeviceId();
		// A fixed id from the class name, so the host can find this view with findViewById.
		setId(TAG.hashCode());
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(layout);
		setPadding(10, 5, 10, 0);		
		setBackgroundDrawable(ThemeManager.getNavigationBarTilePlain(confMan));
		
		// The share and comment buttons both use fill-parent width with weight 0.5, so they split
		// equally the width left after the 50-pixel favorites button.
		LinearLayout.LayoutParams buttonLayout = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0.5f);
		
		if(isShareButton) {
			shareButton = (LinearLayout)mInflater.inflate(R.layout.comment_tab_button, this, false);
			ImageView image = (ImageView)shareButton.findViewById(R.id.image);
			shareButton.setId(BUTTON_SHARE.hashCode());
			shareButton.setBackgroundDrawable(ThemeManager.getNavigationBackground(confMan, false));
			image.setImageResource(R.drawable.share);
			shareButton.setLayoutParams(buttonLayout);
			shareButton.setOnClickListener(new ShareCommentListener());
			addView(shareButton);
		}
		
		if(isFavoriteButton) {
			favoritesButton = (LinearLayout)mInflater.inflate(R.layout.comment_tab_button, this, false);
			ImageView image = (ImageView)favoritesButton.findViewById(R.id.image);
			favoritesButton.setId(BUTTON_FAVORITES.hashCode());
			favoritesButton.setBackgroundDrawable(ThemeManager.getNavigationBackground(confMan, false));
			image.setImageResource(R.drawable.favorites_small);
			// Fixed 50-pixel width with no weight, so the favorites button stays narrow between
			// the other two.
			LinearLayout.LayoutParams sharedLayout = new LinearLayout.LayoutParams(50, LayoutParams.WRAP_CONTENT);
			favoritesButton.setLayoutParams(sharedLayout);
			favoritesButton.setOnClickListener(new FavoritesCommentsListener());
			addView(favoritesButton);
		}
		
		if(isAddCommentButton) {
			postCommentButton = (LinearLayout)mInflater.inflate(R.layout.comment_tab_button, this, false);
			ImageView image = (ImageView)postCommentButton.findViewById(R.id.image);
			postCommentButton.setId(BUTTON_NEW_POST.hashCode());
			postCommentButton.setBackgroundDrawable(ThemeManager.getNavigationBackground(confMan, false));
			image.setImageResource(R.drawable.add);
			postCommentButton.setLayoutParams(buttonLayout);
			postCommentButton.setOnTouchListener(new AddNewCommentListener());
			addView(postCommentButton);
		}
	}
	
	/**
	 * Feeds a touch straight to the comment button's listener; that button exists only if
	 * setCommentButton(true) was called before configure.
	 */
	public void startPostingComment(MotionEvent event) {
	    postCommentButton.dispatchTouchEvent(event);
	}
	
	/**
	 * The username, password and device id go into a GET URL built by ConfigurationManager; the
	 * response string is stored for twitterLoginResultReady.
	 */
	private void loginTwitter() {
		Thread t = new Thread() {
			public void run() {
				HttpClient httpClient = HttpClient.getInstance(context);
				String url = confMan.getCommentsLoginTwitterUrl(username, password, deviceId);
				twitterLoginResult = httpClient.makeHttpGetRequestGetString(url);
				handler.post(twitterLoginResultReady);
			}
		};
		t.start();
	}
	
	private void logoutTwitter() {
		Thread t = new Thread() {
			public void run() {
				// Login flags are cleared before the server call, so the app counts as logged out
				// even if the reset request fails; the toast only reports the server's answer.
				prefMan.setBooleanPreference("isLoggedInTwitter", false);
				prefMan.setBooleanPreference("isKeepLoggedIn", false);
				activity.removeDialog(DIALOG_CHOOSE_LOGIN_TYPE);
				
				HttpClient httpClient = HttpClient.getInstance(context);
				String url = confMan.getCommentsLoginResetTwitterUrl(deviceId);
				twitterResetResult = httpClient.makeHttpGetRequestGetString(url);
				handler.post(twitterLogoutResultReady);
			}
		};
		t.start();
	}
	
	private Runnable twitterLoginResultReady = new Runnable() {
		public void run() {
			// Only the exact string "true" counts as success; null, an empty string or any other
			// text shows the error toast and reopens the login dialog.
			if(twitterLoginResult != null && twitterLoginResult.equals("true")) {
				prefMan.setBooleanPreference("isLoggedInTwitter", true);
				// The credentials are saved to preferences only after the server accepts them.
				prefMan.setStringPreference("twitter_username", username);
				prefMan.setStringPreference("twitter_pass", password);
				activity.dismissDialog(DIALOG_AUTHENTICATING);
				
				// Resumes whatever started the login: the comment dialog for MODE_COMMENT, or the
				// Twitter share for MODE_SHARE.
				if(selectedMode.equals(MODE_COMMENT))
					activity.showDialog(DIALOG_POST_COMMENT);
				else if(selectedMode.equals(MODE_SHARE))
					share();
			}
			else {
				Toast.makeText(context, R.string.error_msg_incorrect_username_pass, Toast.LENGTH_LONG).show();
				activity.dismissDialog(DIALOG_AUTHENTICATING);
				activity.showDialog(DIALOG_LOGIN_TWITTER);
			}
		}
	};
	
	private Runnable twitterLogoutResultReady = new Runnable() {
		public void run() {
			if(twitterResetResult != null && twitterResetResult.equals("true")) {
				Toast.makeText(context, R.string.logged_out_msg, Toast.LENGTH_SHORT).show();
			}
			else {
				Toast.makeText(context, R.string.logged_out_error, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	private void postComment() {
		// The title-bar spinner shows only if the host activity requested the indeterminate
		// progress window feature.
		activity.setProgressBarIndeterminateVisibility(true);
		Thread t = new Thread() {
			public void run() {
				// The ids are both built into the URL and sent again as form fields in the body.
				String url = confMan.getCommentsPostUrl(commentType, guid, parentId, deviceId);
				
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("type_id", commentType));
				params.add(new BasicNameValuePair("app_id", confMan.getBandId()));
				params.add(new BasicNameValuePair("item_id", guid));
				params.add(new BasicNameValuePair("parent_id", parentId));
				params.add(new BasicNameValuePair("device_id", deviceId));
				params.add(new BasicNameValuePair("body", postCommentBody));
				
				// Takes the multipart path when a picture URI was set; the URI is not cleared
				// afterwards, so later comments also carry it.
				if(uploadPictureUri != null) {
					MultipartPostRequest mpr = new MultipartPostRequest(url, params, uploadPictureUri, "image");
					serverResponse = mpr.uploadPicture();
				} else {
					HttpClient httpClient = HttpClient.getInstance(context);
					serverResponse = httpClient.postRequest(url, params);
				}
				
				handler.post(commentPosted);
			}
		};
		t.start();
	}
	
	// No answer at all means the post failed.
	private Runnable commentPosted = new Runnable() {
		// Runs on the handler thread; any non-null response, whatever its text, counts as success,
		// and the listener is optional.
		public void run() {
			activity.setProgressBarIndeterminateVisibility(false);
			if(serverResponse == null)
				Toast.makeText(context, R.string.error_no_internet_connection, Toast.LENGTH_SHORT).show();
			else if(commentsCallback != null)
				commentsCallback.onCommentPostedSuccessfully(deviceId, guid, parentId, commentType);
		}
	};
	
	private void share() {			
		// The posting dialog stays up until the shared Runnable dismisses it on the handler
		// thread.
		activity.showDialog(DIALOG_POSTING);
		//sharing option 0 - twitter
		//sharing option 1 - email
		selectedSharingOption = SharingHelper.SHARING_OPTION_TWITTER;
		
		if(selectedSharingOption == SharingHelper.SHARING_OPTION_TWITTER) {
		    Thread thread = new Thread() {
                public void run() {
                    serverResponse = sharingHelper.shareTwitter(deviceId, sharingType, sharingBody, sharingTitle, guid);
                    handler.post(shared);
                }
            };
		    thread.start();
		}
		else if(selectedSharingOption == SharingHelper.SHARING_OPTION_MESSAGE) {
			email();
		}
	}
	
	private void saveImage() {
	    // Saving goes through three dialogs in turn: saving until the scanner connects, then
	    // scanning, until onScanCompleted or onSaveFailed closes them.
	    activity.showDialog(DIALOG_SAVING);
	    Thread t = new Thread() {
	        public void run() {
	            // Cache.getImage runs on this worker thread and may return null; saveImageInternal
	            // turns the resulting NullPointerException into the generic save error.
	            bitmap = Cache.getImage(pathToImageToSave, context, false);
	            saveImageInternal();
	        }
	    };
	    t.start();
	}
	
	/**
	 * Records the message option, then does the file copy and the email hand-off on a worker
	 * thread.
	 */
	private void email() {
	    selectedSharingOption = SharingHelper.SHARING_OPTION_MESSAGE;
	    
	    Thread t = new Thread() {
            public void run() {
                //copy image to sdcard
                String filename = null;
                if (pathToImageToAttach != null) {
                    // The name is a number plus the extension: String.valueOf receives
                    // currentTimeMillis() + ".png", a String, so 123456 becomes "123456.png" in a
                    // folder named by getBandName.
                    filename = Environment.getExternalStorageDirectory() + "/" + 
                    confMan.getBandName() + "/" + String.valueOf(System.currentTimeMillis() + SAVED_IMAGE_EXTENSION);
                    Utils.ensureFileExists(filename);
                    Utils.copyFile(pathToImageToAttach, filename);
                }
                
                // filename stays null when no attachment path was set, and both
                // SharingHelper.email and the listener then receive null.
                sharingHelper.email(confMan.getAppName(), sharingTitle, sharingType, sharingSection, filename);
                // This listener runs on the worker thread, not the UI thread, and must have been
                // set before sharing by email.
                sharingCallback.onItemShared(deviceId, guid, parentId, commentType, filename);
            }
        };
        t.start();
	}
	
	private void saveFavorite() {
	    activity.showDialog(DIALOG_POSTING);
	    Thread t = new Thread() {
            public void run() {
                // The favorite is posted as guid, controller and device id to the URL built for
                // the "add" action.
                String dataSource = confMan.getFavoritesUrl("add", deviceId, guid);
                
                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("guid", guid));
                params.add(new BasicNameValuePair("controller", controller));
                params.add(new BasicNameValuePair("device", deviceId));
                
                HttpClient httpClient = HttpClient.getInstance(context);
                String response = httpClient.postRequest(dataSource, params);
                // A null response counts as failure and shows errorSavingFavorite through the
                // handler; any other response counts as success.
                if (response == null) {
                    activity.dismissDialog(DIALOG_POSTING);
                    handler.post(errorSavingFavorite);
                    return;
                }
                // The favorites listener runs on this worker thread, gets the raw response, and
                // must have been set; the Favorites screen opens afterwards.
                favoritesCallback.onFavoriteSuccess(deviceId, guid, controller, response);
                activity.dismissDialog(DIALOG_POSTING);
                
                Intent intent = new Intent(context, Favorites.class);
	            activity.startActivity(intent);
            }
        };
        t.start();
	}

	/**
	 * Re-posts both scanner callbacks onto the handler, so the private handlers below run on the
	 * handler's thread, not the thread that delivered them.
	 */
	private MediaScannerConnection.MediaScannerConnectionClient mediaScanConnClient =
        new MediaScannerConnection.MediaScannerConnectionClient() {
            public void onMediaScannerConnected() {
                handler.post(new Runnable() {
                    public void run() {
                        UserActionsTabs.this.onMediaScannerConnected();
                    }
                });
            }

            public void onScanCompleted(final String path, final Uri uri) {
                handler.post(new Runnable() {
                    public void run() {
                        UserActionsTabs.this.onScanCompleted(path, uri);
                    }
                });
            }
    };
	
    /**
     * Runs on the save worker thread. Any failure ends in onSaveFailed through the handler; a
     * missing or unwritable file gives the storage message, and a null bitmap gives the generic
     * one.
     */
    private void saveImageInternal() {	
		String filename = Environment.getExternalStorageDirectory() + "/" + 
		confMan.getBandName() + "/" + String.valueOf(System.currentTimeMillis() + SAVED_IMAGE_EXTENSION);
		
		// Saving continues only when Utils.ensureFileExists reports the path usable.
		if(Utils.ensureFileExists(filename)){
		    try {
		        OutputStream outstream = new FileOutputStream(filename);
		        // PNG is lossless, so the quality value 100 has no effect on the output.
		        boolean success = bitmap.compress(SAVED_IMAGE_COMPRESS_FORMAT, 100, outstream);
		        outstream.close();
		        
		        if (success) {
		            // Kept in a field because the scanner's connect callback, not this method,
		            // passes the path to scanFile.
		            savedImageFilename = filename;
		            mediaScannerConnection.connect();
		        }
		        else {		        
		            handler.post(new Runnable() {
		                public void run() {
		                    onSaveFailed(R.string.error_save_failed_sdcard);
		                }
		            });
		        }
		    } catch (FileNotFoundException e) {
		        handler.post(new Runnable() {
		            public void run() {
		                onSaveFailed(R.string.error_save_failed_sdcard);
		            }
		        });
		    } catch (IOException e) {
		        handler.post(new Runnable() {
		            public void run() {
		                onSaveFailed(R.string.error_save_failed_sdcard);
		            }
		        });
		    } catch (NullPointerException e) {
	            handler.post(new Runnable() {
	                public void run() {
	                    onSaveFailed(R.string.error_save_failed);
	                }
	            });
	        }
		} else {
			handler.post(new Runnable() {
		        public void run() {
		            onSaveFailed(R.string.error_save_failed_sdcard);
		        }
		    });
		}
	}
	
	/**
	 * Runs on the handler thread; the listener gets the raw response or null, and the toast picks
	 * the posted or error message from that.
	 */
	private Runnable shared = new Runnable() {
        public void run() {
            activity.dismissDialog(DIALOG_POSTING);
            sharingCallback.onItemShared(deviceId, guid, parentId, commentType, serverResponse);
            Toast.makeText(context, context.getString(serverResponse != null ? R.string.twitter_share_posted : R.string.error_could_not_share), Toast.LENGTH_SHORT).show();
        }
    };
    
    public Runnable errorSavingFavorite = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(context, context.getString(R.string.error_saving_favorite), Toast.LENGTH_SHORT).show();
        }
    };
    
    /**
     * Already on the handler thread, yet the dialog swap is posted again, so it runs after this
     * message while the scan request goes out at once; a null MIME type lets the scanner infer it
     * from the file extension.
     */
    private void onMediaScannerConnected() {
        handler.post(new Runnable() {      
            public void run() {
                activity.dismissDialog(DIALOG_SAVING);
                activity.showDialog(DIALOG_SCANNING);
            }
        });
        mediaScannerConnection.scanFile(savedImageFilename, null);
    }
    
    /**
     * Disconnects for every result; a null URI means the scan did not register the file and is
     * handled as a failed save.
     */
    private void onScanCompleted(final String path, final Uri uri) {
        mediaScannerConnection.disconnect();
        if (uri == null) {
            onSaveFailed(R.string.error_save_failed);
        }
        else {
            activity.dismissDialog(DIALOG_SCANNING);
            // The listener and the toast get the same text: the saved message, a space, the
            // getBandName value and " folder".
            imageSavingCallback.onImageSaved(context.getString(R.string.image_saved_on_sd) + 
                    " " + confMan.getBandName() + " folder");
            Toast.makeText(context, context.getString(R.string.image_saved_on_sd) + 
                    " " + confMan.getBandName() + " folder", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Closes whichever save dialog is up; dismissing an id that was never created throws
     * IllegalArgumentException, which here ends the attempt without reaching the toast line.
     */
    private void onSaveFailed(int errorMessageResId) {
        try {
            activity.dismissDialog(DIALOG_SAVING);
            activity.dismissDialog(DIALOG_SCANNING);
        } catch (IllegalArgumentException e) {
            // dialog was never shown
        }
        
        Toast.makeText(context, errorMessageResId, Toast.LENGTH_SHORT).show();
    }
    
	private void startGalleryIntent() {
	    // Asks for any image type; the picked item returns to the host activity under
	    // RESULT_PHOTO_PICKED.
	    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        ((Activity) context).startActivityForResult(intent, RESULT_PHOTO_PICKED);
    }
	
	/**
	 * Passes calendarItem as set by setCalendarItem, which may still be null if it was never
	 * called.
	 */
	private void makeCalendarEvent() {
	    sharingHelper.createCalendarEvent(calendarItem, context);
	}

}
