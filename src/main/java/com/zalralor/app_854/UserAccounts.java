/*
 * Shows one account dialog on start, through which the user logs in to or out of Twitter. Login
 * state is kept in PreferenceManager under "isLoggedInTwitter", "twitter_username", "twitter_pass"
 * and "isKeepLoggedIn". Dialogs are built on demand by onCreateDialog from integer ids: the
 * chooser leads to the credential form, and the form starts loginTwitter and shows the progress
 * dialog. loginTwitter and logoutTwitter each run one HTTP GET on a new thread, store the response
 * string in a field, and post a Runnable to the Handler so the result is handled on the activity's
 * thread. A response equal to "true" counts as success; anything else, null included, counts as
 * failure.
 */
package com.zalralor.app_854;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.NavigationBar;

/**
 * The UserAccounts class let's the user log in and log out through the popular
 * networks Twitter. UserAccounts extends MoroActivity.
 * 
 */
public class UserAccounts extends MoroActivity {

	public static final String TAG = UserAccounts.class.getName();

	/**
	 * Raw body of the login request. It is written by the thread in loginTwitter and read by
	 * twitterLoginResultReady after the post.
	 */
	private String twitterLoginResult;

	/**
	 * Raw body of the reset request. It is written by the thread in logoutTwitter and read by
	 * twitterLogoutResultReady.
	 */
	private String twitterResetResult;

	private ConfigurationManager configManager;

	private PreferenceManager prefMan;

	/**
	 * Read once in onCreate and sent with both the login URL and the reset URL.
	 */
	private String deviceId;

	/**
	 * Trimmed text from the login form. It is kept so that twitterLoginResultReady can save it to
	 * preferences after a successful login.
	 */
	private String username;

	private String password;

	/**
	 * Created when the activity object is built, so its posts run on that thread; both worker
	 * threads hand their results back through it.
	 */
	private Handler handler = new Handler();

	/* A Dialog for displaying all the login options. */
	private static final int DIALOG_USER_ACCOUNTS = 1;

	/* A Dialog for the Twitter login step. Shows two EditText's. */
	private static final int DIALOG_LOGIN_TWITTER = 2;

	/* Removed on logout; no dialog is created for this id. */
	private static final int DIALOG_CHOOSE_LOGIN_TYPE = 3;

	/* A Dialog that's displayed while the authentication process is working. */
	private static final int DIALOG_AUTHENTICATING = 4;

	private MediaPlayerLayout mediaPlayer;

	/**
	 * Called when the activity is first created. Called in Activity#onCreate()
	 * 
	 * @see Activity#onCreate(Bundle)
	 * 
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.user_accounts);

		prefMan = new PreferenceManager(this);

		configManager = ConfigurationManager
				.getConfig(getApplicationContext());

		RelativeLayout windowContainer = (RelativeLayout) findViewById(R.id.window_container);
		windowContainer.setBackgroundDrawable(ThemeManager
				.getWindowBackground(configManager));

		this.setTitle(Utils.getTitle("MRUserViewController",
				getApplicationContext()));

		// Get the ID of the phone so that it can be logged with the Twitter
		// servers.
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = tm.getDeviceId();

		// The chooser opens at once; each of its buttons either calls finish() or opens another
		// dialog.
		showDialog(DIALOG_USER_ACCOUNTS);
		
		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);

		new NavigationBar(this, "User Accounts", (LinearLayout) findViewById(R.id.navigation_container));
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog;
		AlertDialog.Builder builder;
		LayoutInflater factory = LayoutInflater.from(this);

		// The Activity caches each dialog after its first creation, so content chosen here, such
		// as the logged-in message, stays until removeDialog is called for that id.
		switch (id) {

		/*
		 * A Dialog listing the various Social Network logins. Also has a Done
		 * button at the bottom.
		 */
		case DIALOG_USER_ACCOUNTS:

			final View loginChooserView = factory.inflate(
					R.layout.dialog_select_login_type, null);

			Button fbButton = (Button) loginChooserView
					.findViewById(R.id.facebook_button);
			// The layout's second network button is hidden, which leaves Twitter as the only
			// choice.
			fbButton.setVisibility(View.GONE);

			Button twitterButton = (Button) loginChooserView
					.findViewById(R.id.twitter_button);

			TextView screenMessage = (TextView) loginChooserView
					.findViewById(R.id.message);

			// The button label and message follow the stored flag as it was when the dialog was
			// built, not as it is when the dialog is shown again.
			if (prefMan.getBooleanPreference("isLoggedInTwitter")) {
				twitterButton.setText(getString(R.string.logout_twitter));
				screenMessage.setVisibility(View.VISIBLE);
				screenMessage.setText(getString(R.string.loggedin_twitter)
						+ " \""
						+ prefMan
								.getStringPreference("twitter_username")
						+ "\"");
			} else {
				screenMessage.setText("");
				screenMessage.setVisibility(View.GONE);
			}

			twitterButton.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {

					// The flag is read again at click time rather than taken from when the dialog
					// was built.
					if (prefMan
							.getBooleanPreference("isLoggedInTwitter")) {

						// The reset request runs on its own thread; the preferences below are
						// cleared at once without waiting for the server's answer.
						logoutTwitter();

						prefMan.setBooleanPreference(
								"isLoggedInTwitter", false);
						prefMan.setStringPreference(
								"twitter_username", "");
						prefMan.setStringPreference(
								"twitter_pass", "");

						// Drops the cached chooser so that a later creation builds it with the
						// logged-out text.
						removeDialog(DIALOG_USER_ACCOUNTS);

						finish();

					} else {

						showDialog(DIALOG_LOGIN_TWITTER);
					}
				}
			});

			builder = new AlertDialog.Builder(this);
			dialog = builder
					.setIcon(R.drawable.twittericon)
					.setTitle(R.string.login_chooser_header_text)
					.setView(loginChooserView)

					.setNegativeButton(R.string.done,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									finish();
								}
							}
							).create();
			break;

		case DIALOG_LOGIN_TWITTER:

			final View loginView = factory.inflate(R.layout.dialog_login_twitter, null);

			builder = new AlertDialog.Builder(this);
			dialog = builder
					.setIcon(R.drawable.twittericon)
					.setTitle(R.string.login_btn)
					.setView(loginView)

					.setPositiveButton(R.string.login_btn,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									EditText usernameEditText = (EditText) loginView
											.findViewById(R.id.username_edit);

									EditText passwordEditText = (EditText) loginView
											.findViewById(R.id.password_edit);

									// The keep-logged-in choice is saved even when the fields are
									// empty and nothing is sent.
									ToggleButton keepLoggedInButton = (ToggleButton) loginView
											.findViewById(R.id.keep_loggedin_button);

									username = usernameEditText.getText()
											.toString().trim();

									password = passwordEditText.getText()
											.toString().trim();

									prefMan.setBooleanPreference(
											"isKeepLoggedIn",
											keepLoggedInButton.isChecked());

									// Both trimmed fields must be non-empty. Otherwise the button
									// only closes the dialog and no request is made.
									if (username.length() > 0
											&& password.length() > 0) {

										// The fields are cleared so the cached form starts empty
										// if it is shown again after a failed login.
										usernameEditText.setText("");
										passwordEditText.setText("");

										// loginTwitter's thread reads the username and password
										// fields that were assigned just above.
										loginTwitter();

										// This dialog cannot be cancelled, so it stays up until
										// twitterLoginResultReady dismisses it.
										showDialog(DIALOG_AUTHENTICATING);
									}
								}
							})

					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									// Discards the cached login form, so the next show builds a
									// new one.
									removeDialog(DIALOG_LOGIN_TWITTER);

									/* User clicked Cancel */
								}
							}).create();
			break;

		case DIALOG_AUTHENTICATING:

			ProgressDialog authDialog = new ProgressDialog(this);
			authDialog.setMessage(getResources().getString(R.string.authenticating));
			authDialog.setIndeterminate(true);
			// The back key cannot close it; only dismissDialog in the result Runnable does.
			authDialog.setCancelable(false);
			dialog = authDialog;
			
			break;

		default:

			// Any other id, DIALOG_CHOOSE_LOGIN_TYPE included, yields no dialog.
			dialog = null;
			break;
		}

		return dialog;
	}

	/* Calls the Twitter Authentication service with the user entered Twitter
	 * credentials. 
	 */
	private void loginTwitter() {

		Thread t = new Thread() {
			public void run() {

				HttpClient httpClient = HttpClient
						.getInstance(getApplicationContext());
				// ConfigurationManager builds the request URL from the username, password and
				// device id.
				String url = configManager.getCommentsLoginTwitterUrl(
						username, password, deviceId);
				twitterLoginResult = httpClient
						.makeHttpGetRequestGetString(url);

				// The result is handled through the Handler because the dialogs and toasts are
				// changed there.
				handler.post(twitterLoginResultReady);
			}
		}; 
		t.start();
	}

	private void logoutTwitter() {

		Thread t = new Thread() {
			public void run() {

				prefMan.setBooleanPreference(
						"isLoggedInTwitter", false);
				prefMan.setBooleanPreference("isKeepLoggedIn",
						false);
				
				removeDialog(DIALOG_CHOOSE_LOGIN_TYPE);

				HttpClient httpClient = HttpClient
						.getInstance(getApplicationContext());
				String url = configManager.getCommentsLoginResetTwitterUrl(deviceId);

				// The body is stored for twitterLogoutResultReady to compare with "true".
				twitterResetResult = httpClient
						.makeHttpGetRequestGetString(url);
				handler.post(twitterLogoutResultReady);
			}
		};
		t.start();
	}

	/**
	 * The check is exact and case-sensitive. A body of "true" stores the flag and credentials,
	 * shows a toast and finishes, while "True" or "true" followed by a newline takes the failure
	 * branch.
	 */
	private Runnable twitterLoginResultReady = new Runnable() {
		public void run() {

			if (twitterLoginResult != null
					&& twitterLoginResult.equals("true")) {

				prefMan.setBooleanPreference(
						"isLoggedInTwitter", true);
				prefMan.setStringPreference(
						"twitter_username", username);
				prefMan.setStringPreference(
						"twitter_pass", password);
				
				// The progress dialog is dismissed before finish() so that it does not outlive the
				// activity.
				dismissDialog(DIALOG_AUTHENTICATING);

				Toast.makeText(
						getApplicationContext(),
						R.string.logged_in_msg,
						Toast.LENGTH_LONG)
						.show();
				
				finish();
				
			} else {

				Toast.makeText(
						getApplicationContext(),
						R.string.error_msg_incorrect_username_pass,
						Toast.LENGTH_LONG)
						.show();

				dismissDialog(DIALOG_AUTHENTICATING);

				// The cached login form reopens with the fields that were cleared before the
				// request.
				showDialog(DIALOG_LOGIN_TWITTER);
			}
		}
	};

	/**
	 * Only a toast is shown here, because the login preferences were already cleared when logout
	 * began.
	 */
	private Runnable twitterLogoutResultReady = new Runnable() {
		public void run() {

			if (twitterResetResult != null
					&& twitterResetResult.equals("true")) {

				Toast.makeText(
						getApplicationContext(),
						R.string.logged_out_msg,
						Toast.LENGTH_SHORT)
						.show();
				
			} else {

				Toast.makeText(
						getApplicationContext(),
						R.string.logged_out_error,
						Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	/**
	 * Called in Activity#onResume()
	 * 
	 * @see Activity#onResume()
	 */
	@Override
	protected void onResume() {

		super.onResume();
		// Reattaches the shared player view when the activity comes back to the front.
		if (mediaPlayer != null) mediaPlayer.reattach();
	}

	@Override
	public void onDataError(Exception e) {

	}

	@Override
	public void onDataReady(Object data) {

	}
}
