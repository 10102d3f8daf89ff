/*
 * Shows a sign-up form with text fields that use their own label as placeholder text, gender and
 * genre spinners, a birthday field filled from a date picker, and a terms checkbox; the
 * configuration can hide the genre, radio and terms parts. Pressing submit shows a progress dialog
 * and starts a thread. That thread runs setStringParams, which copies the views into string fields
 * and treats label text or today's date as empty, and then post, which checks the values and sends
 * them as form pairs. post reports back through Runnables posted to the UI handler: error shows
 * errMsg, and formPosted opens More and closes this screen. The spinner listeners keep gender and
 * genre current as the user picks.
 */
package com.zalralor.app_854;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MailingList extends MoroActivity {
	
	public static final String TAG = MailingList.class.getName();
	
	/**
	 * Ids passed to showDialog and switched on in onCreateDialog; they only need to differ from
	 * each other.
	 */
	private static final int DIALOG_DATE = 0;
	private static final int DIALOG_POSTING = 1;

	private String deviceId;
	/**
	 * Written by post on the worker thread just before it posts error, which reads it on the UI
	 * thread to build the toast.
	 */
	private String errMsg;

	private EditText nameTxt;
	private EditText emailTxt;
	private EditText zipTxt;
	private EditText radioTxt;
	private EditText commentTxt;
	private Spinner genderSpn;
	private Spinner genreSpn;
	private EditText birthdayTxt;
	private EditText phoneTxt;
	private CheckBox mozesTermsChk;
	/**
	 * Sent as the phoneagree form value: "1" when the terms box is ticked at submit, otherwise
	 * "0"; setStringParams rewrites it on each submit.
	 */
	private String phoneAgreeChk = "0";
	
	private LinearLayout mozesContainer;
	
	private TextView mozesTermsLink;

	/**
	 * Snapshot of the form taken by setStringParams just before post; a field that still shows its
	 * label is stored as an empty string.
	 */
	private String email;
	private String radio;
	private String zip;
	private String name;
	private String birthday;
	private String comment;
	private String phone;
	/**
	 * gender and genre are set by the spinner listeners whenever a row is selected, not by
	 * setStringParams, which only blanks genre when the genre list is hidden.
	 */
	private String gender;
	private String genre;

	private TextView submitBtn;
	
	private Handler handler = new Handler();
	private ConfigurationManager confMan;
	
	private ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
	
	/**
	 * Must run on the UI thread to touch the dialog and show a toast; it dismisses DIALOG_POSTING,
	 * which the submit listener shows before starting the worker thread.
	 */
	private Runnable error = new Runnable() {
		public void run() {
			dismissDialog(DIALOG_POSTING);
			Toast.makeText(getApplicationContext(), errMsg, Toast.LENGTH_SHORT).show();
		}
    };
    
    /**
     * Success path: closes the progress dialog, confirms with a toast, opens More and finishes
     * this activity, so going back does not return to the filled form.
     */
    private Runnable formPosted = new Runnable() {
		public void run() {
			dismissDialog(DIALOG_POSTING);
			Toast.makeText(getApplicationContext(), R.string.feedback_submitted, Toast.LENGTH_SHORT).show();
			Intent i = new Intent(MailingList.this, More.class);
			startActivity(i);
			finish();
		}
    };
	 
    /**
     * Date currently chosen in the picker; the month is zero-based as Calendar gives it, so
     * constructDate adds one.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    /**
     * Today's date, fixed when the screen is created; setStringParams compares the birthday text
     * with it to treat an unchanged birthday as not given.
     */
    private int thisYear;
    private int thisMonth;
    private int thisDay;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.mailing_list);
    	
    	confMan = ConfigurationManager.getConfig(getApplicationContext());
    	setTitle(Utils.getTitle("FeedbackViewController", getApplicationContext()));
    	
    	// The device id becomes part of the post URL through getMailingListPostUrl.
    	TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = tm.getDeviceId();
    	
    	LinearLayout content = (LinearLayout) findViewById(R.id.content);
    	content.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));
    	
    	TextView headerText = (TextView) findViewById(R.id.header_text);
    	headerText.setTextColor(ThemeManager.getListTextColorBody(confMan));
    	
    	TextView genreLabel = (TextView) findViewById(R.id.genre_label);
    	genreLabel.setTextColor(ThemeManager.getListTextColorBody(confMan));
    	
    	TextView birthdayLabel = (TextView) findViewById(R.id.birthday_label);
    	birthdayLabel.setTextColor(ThemeManager.getListTextColorBody(confMan));
    	
    	TextView genderLabel = (TextView) findViewById(R.id.gender_label);
    	genderLabel.setTextColor(ThemeManager.getListTextColorBody(confMan));
    	
    	TextView commentLabel = (TextView) findViewById(R.id.comment_label);
    	commentLabel.setTextColor(ThemeManager.getListTextColorBody(confMan));
    	
		// Each text field gets its own placeholder listener; the comment field's listener refills
		// the other fields on release but never clears its own text.
		nameTxt = (EditText) findViewById(R.id.name);
		nameTxt.setOnTouchListener(new EditFiledsTouchListener());
		
		emailTxt = (EditText) findViewById(R.id.email);
		emailTxt.setOnTouchListener(new EditFiledsTouchListener());      
				
		zipTxt = (EditText) findViewById(R.id.zip);
		zipTxt.setOnTouchListener(new EditFiledsTouchListener());       
		
		radioTxt = (EditText) findViewById(R.id.radio);
		radioTxt.setOnTouchListener(new EditFiledsTouchListener());
		
		commentTxt = (EditText) findViewById(R.id.comment);
		commentTxt.setOnTouchListener(new EditFiledsTouchListener());
		
		genderSpn = (Spinner) findViewById(R.id.gender);
		
		birthdayTxt = (EditText) findViewById(R.id.birthday);
		birthdayTxt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialog(DIALOG_DATE);
            }
        });
		// Returning true consumes the touch, so the EditText's own handling does not run, and its
		// text changes only through the picker.
		birthdayTxt.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                showDialog(DIALOG_DATE);
                return true;
            }
        });
		
		phoneTxt = (EditText) findViewById(R.id.phone);
		phoneTxt.setOnTouchListener(new EditFiledsTouchListener());
		
		mozesTermsChk = (CheckBox) findViewById(R.id.mozes_agree);
		mozesTermsLink = (TextView) findViewById(R.id.mozes_terms_link);
        mozesTermsLink.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
        		// application context rather than from this activity.
        		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.mozes.com/go/tos"));
        		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		getApplicationContext().startActivity(intent);
        	}
        });
        
		mozesContainer = (LinearLayout) findViewById(R.id.mozes_container);
        
		submitBtn = (TextView) findViewById(R.id.submit_button);
		submitBtn.setBackgroundDrawable(ThemeManager.getButtonBackground(confMan, false));
		submitBtn.setTextColor(ThemeManager.getButtonTextColor(confMan));
		submitBtn.setOnTouchListener(new OnSubmitButtonTouchListener());
		
		genderSpn = (Spinner) findViewById(R.id.gender);
    	// The spinner rows come from the same array resources that the listeners index by
    	// position, so the adapter and the listener must use the same array.
    	ArrayAdapter<CharSequence> sexAdapter = ArrayAdapter.createFromResource(
    			this, R.array.gender, android.R.layout.simple_spinner_item);
    	genderSpn.setAdapter(sexAdapter);
    	genderSpn.setOnItemSelectedListener(new GenderSelectedListener());
    	
    	genreSpn = (Spinner) findViewById(R.id.genre);
    	ArrayAdapter<CharSequence> genreAdapter = ArrayAdapter.createFromResource(
    			this, R.array.genre, android.R.layout.simple_spinner_item);
    	genreSpn.setAdapter(genreAdapter);
    	genreSpn.setOnItemSelectedListener(new GenreSelectedListener());
    	
    	TextView genreLabelView = (TextView) findViewById(R.id.genre_label);
    	
    	// The picker and the birthday field start at today; for example, month index 2 and day 5
    	// display as "3-5-" followed by the year and a space.
    	final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        
        thisYear = c.get(Calendar.YEAR);
        thisMonth = c.get(Calendar.MONTH);
        thisDay = c.get(Calendar.DAY_OF_MONTH);
        
        // Fills the birthday field with today's date, which setStringParams later recognises as no
        // birthday given.
        updateDisplay();
		
		// Hiding a view does not stop its text being read at submit; setStringParams blanks the
		// value only for the hidden genre list.
		if (!confMan.isMaillingListGenreField()) {
			genreSpn.setVisibility(View.GONE);
			genreLabelView.setVisibility(View.GONE);
		}
		
		if (!confMan.isMailingListRadioField()) {
			radioTxt.setVisibility(View.GONE);
		}
		
		if (!confMan.isMailingListMozes()) {
			mozesContainer.setVisibility(View.GONE);
		}
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;
    	switch(id) {
    	case DIALOG_DATE:
    		dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
    		break;
    	case DIALOG_POSTING:
    		ProgressDialog dialogPosting = new ProgressDialog(this);
			dialogPosting.setMessage(getResources().getString(R.string.connecting));
			dialogPosting.setIndeterminate(true);
			// Not cancelable: only error or formPosted closes it, so the form cannot be submitted
			// again while a post is running.
			dialogPosting.setCancelable(false);
			dialog = dialogPosting;
			break;
    	}
    	
    	return dialog;
    }
    
    private void updateDisplay() {
        birthdayTxt.setText(constructDate());
    }
    
    /**
     * Stores the picked date and rewrites the birthday field; monthOfYear is zero-based, like
     * Calendar.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =
        new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, 
                                  int monthOfYear, int dayOfMonth) {
                mYear = year;
                mMonth = monthOfYear;
                mDay = dayOfMonth;
                updateDisplay();
            }
        };
        
        /**
         * Formats the date as month-day-year, with a one-based month, no zero padding and a
         * trailing space; for example, month index 0 and day 9 give "1-9-" and then the year.
         */
        private StringBuilder constructDate() {
        	return new StringBuilder()
			.append(mMonth + 1).append("-")
			.append(mDay).append("-")
			.append(mYear).append(" ");
        }
        
        /**
         * Uses the same format for the fixed creation date; setStringParams trims both strings, so
         * only an exact match with today clears the birthday.
         */
        private StringBuilder constructToday() {
        	return new StringBuilder()
			.append(thisMonth + 1).append("-")
			.append(thisDay).append("-")
			.append(thisYear).append(" ");
        }

public boolean validateEmail() {
	
    Pattern p = Pattern.compile(".+@.+\\.[a-z]+");
    Matcher m = p.matcher(emailTxt.getText());
    boolean matchFound = m.matches();
    
    StringTokenizer st = new StringTokenizer(emailTxt.getText().toString(), ".");
    
    String lastToken = null;
    while(st.hasMoreTokens()) {
        lastToken = st.nextToken();
    }
    
    return
        matchFound && lastToken.length() >= 2 &&
                emailTxt.length() - 1 != lastToken.length();
}
    
	/**
	 * Runs on the worker thread. Checks run in order: the name is required, the e-mail is checked
	 * only when one is given, and a ticked terms box requires a phone and a birthday. The first
	 * failure sets errMsg and posts error without sending. Otherwise all ten pairs go out in one
	 * blocking post.
	 */
	private void post() {
		// Relies on setStringParams having run first, because these fields are null until then.
		if (name.length() == 0) {
			errMsg = getString(R.string.error_name_required);
    		handler.post(error);
		} else if (email.length() != 0 && !validateEmail()) {
			errMsg = getString(R.string.error_invalid_email);
    		handler.post(error);
		} else if (mozesTermsChk.isChecked() && phone.length() == 0) {
			errMsg = getString(R.string.error_mozes_phone_number);
    		handler.post(error);
		} else if (mozesTermsChk.isChecked() && birthday.length() == 0) {
			errMsg = getString(R.string.error_mozes_birthday);
    		handler.post(error);
		} else {	
			HttpClient httpClient = HttpClient.getInstance(getApplicationContext());
			String url = confMan.getMailingListPostUrl(deviceId);
			
			// params is a field: it is cleared, so a post after a failed one sends each pair once.
			params.clear();
			params.add(new BasicNameValuePair("name", name));
			params.add(new BasicNameValuePair("email", email));
			// The birthday text goes out under the key age, in the month-day-year form built by
			// constructDate.
			params.add(new BasicNameValuePair("age", birthday));
			params.add(new BasicNameValuePair("zipcode", zip));
			params.add(new BasicNameValuePair("genre", genre));
			params.add(new BasicNameValuePair("gender", gender));
			params.add(new BasicNameValuePair("body", comment));
			params.add(new BasicNameValuePair("phone", phone));
			params.add(new BasicNameValuePair("radio", radio));
			params.add(new BasicNameValuePair("phoneagree", phoneAgreeChk));
			
			// No answer (no connection, or a server error) is reported, and the form stays.
			if (httpClient.postRequest(url, params) != null) {
				handler.post(formPosted);
			} else {
				errMsg = getString(R.string.error_no_internet_connection);
				handler.post(error);
			}
		}
	}
	
	/**
	 * Copies each view's text into its field and treats text equal to that field's label resource
	 * as empty; for example, a name field still reading the name label gives "". The comment text
	 * is taken as it is.
	 */
	private void setStringParams() {
		name = nameTxt.getText().toString();
		if (name.equals(getString(R.string.name))) {
			name = "";
		}
		
		email = emailTxt.getText().toString();
		if (email.equals(getString(R.string.email))) {
			email = "";
		}
		
		radio = radioTxt.getText().toString();
		if (radio.equals(getString(R.string.favorite_radio_station))) {
			radio = "";
		}
		
		zip = zipTxt.getText().toString();
		if (zip.equals(getString(R.string.postal_code))) {
			zip = "";
		} 
		
		// Both sides are trimmed because the built date ends in a space; a birthday deliberately
		// picked as today is therefore also sent as empty.
		birthday = birthdayTxt.getText().toString().trim();
		if (birthday.equals(this.constructToday().toString().trim())) {
			birthday = "";
		}
		
		comment = commentTxt.getText().toString();
		// A genre is sent only when the form shows the genre list.
		if (!confMan.isMaillingListGenreField()) {
			genre = "";
		}
		phone = phoneTxt.getText().toString();
		if (phone.equals(getString(R.string.mobile_phone))) {
			phone = "";
		}
		if (mozesTermsChk.isChecked()) {
			phoneAgreeChk = "1";
		} else {
			phoneAgreeChk = "0";
		}
	}
    
	/**
	 * Placeholder handling. Pressing a field that shows a label wipes it, except the comment field;
	 * typed text stays. Lifting the finger refills every other empty field with its label, so only
	 * the touched field stays blank. Returns false so the EditText still handles the touch itself.
	 */
	private class EditFiledsTouchListener implements View.OnTouchListener {
		public boolean onTouch(View v, MotionEvent event){
			if (event.getAction() == MotionEvent.ACTION_DOWN && v != commentTxt) {
				EditText text = (EditText) v;
				// The text is compared with every label, not only the field's own, so any field
				// holding any of these labels is wiped.
				if (Arrays.asList(getString(R.string.name), getString(R.string.email), getString(R.string.postal_code),
						getString(R.string.favorite_radio_station), getString(R.string.mobile_phone)).contains(text.getText().toString())) {
					text.setText("");
				}
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (nameTxt.getText().length() == 0 && v != nameTxt) {
					nameTxt.setText(getString(R.string.name));
				}
				if (emailTxt.getText().length() == 0 && v != emailTxt) {
					emailTxt.setText(getString(R.string.email));
				}
				if (zipTxt.getText().length() == 0 && v != zipTxt) {
					zipTxt.setText(getString(R.string.postal_code));
				}
				if (radioTxt.getText().length() == 0 && v != radioTxt) {
					radioTxt.setText(getString(R.string.favorite_radio_station));
				}
				if (phoneTxt.getText().length() == 0 && v != phoneTxt) {
					phoneTxt.setText(getString(R.string.mobile_phone));
				}
			}
			return false;
		}
	}

	/**
	 * Replaces normal click handling: a press shows the pressed background, a release without
	 * movement submits, and a cancel restores the background. Returning true consumes every event,
	 * so the view's own click handling never runs.
	 */
	private class OnSubmitButtonTouchListener implements View.OnTouchListener {
		// Set by an ACTION_MOVE since the last ACTION_DOWN, so that a release after a drag does
		// not submit.
		private boolean isMoving;
		public boolean onTouch(View v, MotionEvent event){
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				isMoving = false;
				v.setBackgroundDrawable(ThemeManager.getButtonBackground(confMan, true));
			}
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				isMoving = true;
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (!isMoving) {
					showDialog(DIALOG_POSTING);
					// setStringParams and the blocking post run together on a new thread, in that
					// order, because post reads the fields that setStringParams fills.
					Thread t = new Thread() {
						public void run() {
							setStringParams();
							post();
						}
					};
					t.start(); 
				}
				// The normal background is restored on every release, whether or not it submitted.
				v.setBackgroundDrawable(ThemeManager.getButtonBackground(confMan, false));
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				v.setBackgroundDrawable(ThemeManager.getButtonBackground(confMan, false));
			}
			
					
			return true;
		}
	}
	
	/**
	 * Maps the chosen position back to the gender array, so the value sent is the text of the row
	 * shown.
	 */
	private class GenderSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			gender = getResources().getStringArray(R.array.gender)[position]; 
		}

		/**
		 * When no row is chosen, the previous gender value stays in place.
		 */
		public void onNothingSelected(AdapterView<?> parent){
			
		}
	}
	
	private class GenreSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			genre = getResources().getStringArray(R.array.genre)[position];
		}

		public void onNothingSelected(AdapterView<?> parent){
			
		}
	}
   
	/**
	 * Does nothing; the outcome of this screen's post arrives through the handler runnables
	 * instead.
	 */
	public void onDataReady(Object data) {
		
	}

	public void onDataError(Exception e) {}
	
}
