// Stand-in for com.parse.ui.ParseLoginActivity (ParseUI): a plain screen that logs in or signs up a ParseUser.
package com.parse.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

/** Finishes with RESULT_OK once a user is logged in; an error stays on the screen. */
public class ParseLoginActivity extends Activity {
	public static final int ID_USERNAME = 0x7f7a0001;
	public static final int ID_PASSWORD = 0x7f7a0002;
	public static final int ID_LOGIN = 0x7f7a0003;
	public static final int ID_SIGNUP = 0x7f7a0004;
	public static final int ID_MESSAGE = 0x7f7a0005;
	private EditText mUsername;
	private EditText mPassword;
	private Button mLogin;
	private Button mSignUp;
	private TextView mMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Offers only username and password login and sign-up; the ParseUI screen can also offer
		// other login methods and a password reset, depending on how it is configured.
		setTitle("Log in");
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);

		mUsername = new EditText(this);
		mUsername.setId(ID_USERNAME);
		mUsername.setHint("Username");
		mUsername.setInputType(InputType.TYPE_CLASS_TEXT);
		mPassword = new EditText(this);
		mPassword.setId(ID_PASSWORD);
		mPassword.setHint("Password");
		mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mLogin = new Button(this);
		mLogin.setId(ID_LOGIN);
		mLogin.setText("Log in");
		mSignUp = new Button(this);
		mSignUp.setId(ID_SIGNUP);
		mSignUp.setText("Sign up");
		mMessage = new TextView(this);
		mMessage.setId(ID_MESSAGE);

		layout.addView(mUsername);
		layout.addView(mPassword);
		layout.addView(mLogin);
		layout.addView(mSignUp);
		layout.addView(mMessage);
		setContentView(layout);

		mLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!checkInput())
					return;
				setBusy(true);
				ParseUser.logInInBackground(getUsername(), getPassword(), new LogInCallback() {
					public void done(ParseUser user, ParseException e) {
						finishOrShow(user != null ? null : e);
					}
				});
			}
		});
		mSignUp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!checkInput())
					return;
				setBusy(true);
				ParseUser user = new ParseUser();
				user.setUsername(getUsername());
				user.setPassword(getPassword());
				user.signUpInBackground(new SignUpCallback() {
					public void done(ParseException e) {
						finishOrShow(e);
					}
				});
			}
		});
	}

	private String getUsername() {
		return mUsername.getText().toString().trim();
	}

	private String getPassword() {
		return mPassword.getText().toString();
	}

	private boolean checkInput() {
		if (getUsername().length() == 0 || getPassword().length() == 0) {
			mMessage.setText("Please enter a username and a password");
			return false;
		}
		return true;
	}

	private void setBusy(boolean busy) {
		mLogin.setEnabled(!busy);
		mSignUp.setEnabled(!busy);
		mMessage.setText(busy ? "Please wait..." : "");
	}

	private void finishOrShow(ParseException e) {
		setBusy(false);
		if (e == null && ParseUser.getCurrentUser() != null) {
			setResult(RESULT_OK);
			finish();
		} else {
			mMessage.setText(e != null ? e.getMessage() : "Login failed");
		}
	}
}
