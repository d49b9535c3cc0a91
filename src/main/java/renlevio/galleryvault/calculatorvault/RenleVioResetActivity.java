/*
 * Lets the user reset the vault password by answering a saved security question, with all state
 * kept in the default SharedPreferences. onCreate reads the stored question and answer and wires
 * the save button to ResetClickListener and the send button to SendEmailClickListener. The save
 * button works in two phases: a correct answer either reveals the new-password layout or, when
 * opened with isFromReset, starts pattern or password setup. Repeated wrong answers can reveal the
 * mail layout.
 */
package renlevio.galleryvault.calculatorvault;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import renlevio.applock.lockpattern.RenleVioLockPatternActivity;

import miderel.applock.AppUtils;
import miderel.applock.RenleVioSetAppPwdActivity;

@SuppressWarnings("deprecation")
public class RenleVioResetActivity extends Activity {

	LinearLayout newPasswordLayout, mailLayout;
	/**
	 * Counts wrong answers for this activity instance only and is never reset, so every wrong
	 * answer after the third repeats the mail-layout check.
	 */
	int wrongAttempts = 0;
	/**
	 * Set in onCreate and cleared in onDestroy, giving other code access to the live instance.
	 */
	public static RenleVioResetActivity instance;
	private void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Brings up the home screen in a new task before the default back handling finishes this
	 * activity.
	 */
	public void onBackPressed() {
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
		super.onBackPressed();
	}
	
	
	/**
	 *  All Listener inside onCreate
	 **/

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Status bar colouring needs API 21, so older devices keep the default bar.
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(0xff303f9f);
		}
		setContentView(R.layout.activity_reset_password_new);

		instance = this;
		// Decides what a correct answer leads to: inline password entry when false, separate setup
		// screens when true.
		boolean isFromReset = getIntent().getBooleanExtra("isFromReset", false);
		newPasswordLayout = (LinearLayout) findViewById(R.id.llNewPwd);
		mailLayout = (LinearLayout) findViewById(R.id.llMail);

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		// Read once at creation, so an answer changed elsewhere is only seen after the activity is
		// recreated.
		final String securityAnswer = sharedPreferences.getString("seq_answer", "default");

		EditText pwd = (EditText) findViewById(R.id.new_pwd);
		EditText repwd = (EditText) findViewById(R.id.repeat_pwd);
		TextView tv_que = (TextView) findViewById(R.id.tv_que);
		EditText ans = (EditText) findViewById(R.id.et_ans);
		tv_que.setText(sharedPreferences.getString("seq_question", "Doesn't save any question yet."));
		tv_que.setTypeface(AppUtils.typeface);
		TextView textView = (TextView) findViewById(R.id.textView1);
		textView.setTypeface(AppUtils.typeface);
		findViewById(R.id.save_btn).setOnClickListener(
				new ResetClickListener(pwd, repwd, ans, securityAnswer, sharedPreferences, isFromReset, editor));

		findViewById(R.id.send_btn).setOnClickListener(new SendEmailClickListener(sharedPreferences));

	}


	class ResetClickListener implements View.OnClickListener {

		private final EditText newPasswordField;
		private final EditText repeatPasswordField;
		private final EditText answerField;
		private final String savedAnswer;
		private final SharedPreferences prefs;
		private final boolean isFromReset;
		private final SharedPreferences.Editor editor;

		ResetClickListener(EditText newPasswordField, EditText repeatPasswordField, EditText answerField, String savedAnswer,
								  SharedPreferences prefs, boolean isFromReset, SharedPreferences.Editor editor) {
			this.newPasswordField = newPasswordField;
			this.repeatPasswordField = repeatPasswordField;
			this.answerField = answerField;
			this.savedAnswer = savedAnswer;
			this.prefs = prefs;
			this.isFromReset = isFromReset;
			this.editor = editor;
		}

		@Override
		public void onClick(View view) {
			String newPasswordValue = newPasswordField.getText().toString();
			String repeatNewPasswordValue = repeatPasswordField.getText().toString();
			String answerValue = answerField.getText().toString();

			// The visible new-password layout means the answer was already accepted, so this click
			// saves rather than checks the answer.
			if (newPasswordLayout.getVisibility() == View.VISIBLE) {
				if (newPasswordValue.length() < 1) {
					showToast("Please Enter New Password");
				} else if (repeatNewPasswordValue.length() < 1) {
					showToast("Please reEnter Password");
				} else if (repeatNewPasswordValue.equals(newPasswordValue)) {
					// commit writes synchronously, so the new password is stored before the home
					// screen is launched and the activity finishes.
					editor.putString("mpass", newPasswordValue);
					editor.commit();
					Toast.makeText(getApplicationContext(), "Password has been reset.", Toast.LENGTH_SHORT).show();
					Intent i = new Intent(Intent.ACTION_MAIN);
					i.addCategory(Intent.CATEGORY_HOME);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
					finish();
				} else {
					showToast("Both passwords did not match.");
				}
			} else if (answerValue.toString().trim().length() < 1) {
				showToast("Please Enter Answer First");
			} else if (!answerValue.equalsIgnoreCase(savedAnswer)) {
				wrongAttempts++;
				showToast("Incorrect Answer!!!");
				if (wrongAttempts >= 3 && prefs.getString("regEmail", "").length() > 3) {
					if (!isFromReset) {
						mailLayout.setVisibility(View.VISIBLE);
						mailLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
								R.anim.fade_in));
					}

				}
			} else if (!isFromReset) {
				newPasswordLayout.setVisibility(View.VISIBLE);
				newPasswordLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
						R.anim.fade_in));
				mailLayout.setVisibility(View.GONE);
			} else if (prefs.getBoolean("isPattern", false)) {
				Intent i = new Intent(
						RenleVioLockPatternActivity.ACTION_CREATE_PATTERN,
						null,
						RenleVioResetActivity.this,
						RenleVioLockPatternActivity.class);
				i.putExtra("fromReset", true);
				startActivity(i);
			} else {
				Intent intent = new Intent(getApplicationContext(), RenleVioSetAppPwdActivity.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * Passes the registered email and the stored password, both read at click time, to
	 * LockerDialogs.showSetPasswordDialog.
	 */
	class SendEmailClickListener implements View.OnClickListener {

		private final SharedPreferences prefs;

		SendEmailClickListener(SharedPreferences prefs) {
			this.prefs = prefs;
		}

		@Override
		public void onClick(View view) {
			LockerDialogs.showSetPasswordDialog(RenleVioResetActivity.this, prefs.getString("regEmail", ""), prefs.getString("mpass", ""));

		}

	}

	@Override
	protected void onPause() {
		// Runs the exit animation whenever the activity is paused.
		overridePendingTransition(0, R.anim.exit);
		super.onPause();
	}

	protected void onResume() {
		// Runs the entry animation each time the activity resumes.
		overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Clears the shared reference only if it still points here, so a newer instance set in its
		// own onCreate is not cleared.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
