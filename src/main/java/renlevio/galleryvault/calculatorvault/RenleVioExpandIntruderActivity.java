/*
 * Shows one intruder photo, with its time and app name taken from intent extras, and lets the user
 * delete it, copy it into the locker's IntruderSelfie folder, or go back. When the "faceDown"
 * preference is on, an accelerometer listener runs the configured action the first time the device
 * lies face down: go home, launch an app, or open a URL. onStop unregisters that listener and
 * schedules a one-second check. That check finishes this activity and the app's other activities
 * held in static instance fields when the phone rings, another app is in front, or the screen is
 * off. The dialog listeners use photoPath and position, which onCreate reads.
 */
package renlevio.galleryvault.calculatorvault;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import uk.co.senab.photoview.PhotoView;

import miderel.applock.AppUtils;
import miderel.applock.RenleVioApplockSettingActivity;
import miderel.applock.RenleVioListApplicationActivity;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class RenleVioExpandIntruderActivity extends Activity{
	
	PowerManager powerManager;
	TelephonyManager telephonyManager;
	SensorManager sensorManager;
	/**
	 * The first accelerometer, looked up only when faceDown is enabled; onResume registers the
	 * listener on it again.
	 */
	Sensor s;
	private SensorEventListener sensorListener=new FaceDownSensorListener();
	/**
	 * 0 opens the home screen, 1 launches the package in "Package_Name", 2 opens "URL_Name"; other
	 * values do nothing.
	 */
	public int selectedAction;
	SharedPreferences preferences;
	String url;
	String photoPath;
	/**
	 * Index of this photo in RenleVioAppIntruderActivity's list; 0 when the "pos" extra is absent.
	 */
	int position;
	/**
	 * Never reset, so the face-down action runs at most once per activity instance, even if the
	 * device is turned over again.
	 */
	boolean actionHandled;
	/**
	 * Kept so a stop that arrives while a check is still pending cancels that check before
	 * scheduling a new one.
	 */
	Timer exitTimer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_view_selfie);
		
		ImageButton back=(ImageButton) findViewById(R.id.btn_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		ImageButton delete=(ImageButton) findViewById(R.id.btn_delete);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeleteDialog();
			}
		});
		
		ImageButton copyToLock=(ImageButton) findViewById(R.id.btn_next);
		copyToLock.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showCopyToLockDialog();
			}
		});
		
		powerManager=(PowerManager) getSystemService(Context.POWER_SERVICE);
		telephonyManager=((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
		
		preferences=PreferenceManager.getDefaultSharedPreferences(this);
		String time=getIntent().getStringExtra("time");
		String appName=getIntent().getStringExtra("appName");
		photoPath=getIntent().getStringExtra("path");
		position=getIntent().getIntExtra("pos", 0);
		TextView timeText=(TextView) findViewById(R.id.tvTime);
		timeText.setText(time);
		TextView txtAppName=(TextView) findViewById(R.id.tvAppName);
		txtAppName.setText("This guy is trying to break in your "+appName+". we catch him.");
		PhotoView photoView=(PhotoView) findViewById(R.id.ivImage);
		Glide.with(this).load(photoPath).into(photoView);
		try{
			if(preferences.getBoolean("faceDown", false)){
				selectedAction=preferences.getInt("selectedPos", 0);
				sensorManager=(SensorManager) getSystemService(Context.SENSOR_SERVICE);
				// On a device with no accelerometer get(0) throws, and the empty catch leaves the
				// listener unregistered.
				s=sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
				sensorManager.registerListener(sensorListener, s, SensorManager.SENSOR_DELAY_NORMAL);
			}
		}catch(Exception e){}
	}

	class DismissLockDialogListener implements View.OnClickListener{
		
		private final Dialog dialog;
		
		DismissLockDialogListener(Dialog dialog) {
			this.dialog=dialog;
		}
		
		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
		
	}
	
	class CopyToLockerListener implements View.OnClickListener{
		
		private final Dialog dialog;
		
		CopyToLockerListener(Dialog dialog) {
			this.dialog=dialog;
		}
		
		@Override
		public void onClick(View v) {
			File IncSelfies=new File(getFilesDir()+"/locker1762/IntruderSelfie");
			boolean exist=IncSelfies.exists();
			if(exist==false){
				IncSelfies.mkdir();
			}
			try {
				// The copy keeps the original file name, and FileUtils.copyFile overwrites an
				// earlier copy of the same photo.
				FileUtils.copyFile(new File(photoPath), new File(IncSelfies,new File(photoPath).getName()));
				Toast.makeText(getApplicationContext(),"Photo copied to locker",Toast.LENGTH_SHORT).show();
				// The main activity is told only when this click created the folder, so the album
				// is added once; later copies only add files to it.
				if(RenleVioMainActivity.instance!=null && exist==false)
				RenleVioMainActivity.instance.addIntruderSelfie(IncSelfies.getAbsolutePath());
			} catch (IOException e) {
				Toast.makeText(getApplicationContext(), "error, not copied", Toast.LENGTH_SHORT).show();
			}
			dialog.dismiss();
		}
		
	}
	
	protected void showCopyToLockDialog() {
		final Dialog dialog=new Dialog(this,R.style.CustomDialogTheme);
		View view=getLayoutInflater().inflate(R.layout.delete_dialog, null);
		TextView textView0=(TextView) view.findViewById(R.id.textView1);
		textView0.setTypeface(AppUtils.typeface);
		textView0.setText("Lock Selfie");
		TextView textView=(TextView) view.findViewById(R.id.tv_dialogText);
		textView.setText("Save and lock this intruder photo with your locked picture albums?");
		textView.setTypeface(AppUtils.typeface);
		View confirm=view.findViewById(R.id.rlConfirm);
		View cancel=view.findViewById(R.id.rlCancel);
		dialog.setContentView(view);
		
		confirm.setOnClickListener(new CopyToLockerListener(dialog));
		
		cancel.setOnClickListener(new DismissLockDialogListener(dialog));
		
		dialog.show();
	}
	
	protected void showDeleteDialog() {
		final Dialog dialog=new Dialog(this,R.style.CustomDialogTheme);
		View view = getLayoutInflater().inflate(R.layout.delete_dialog, null);
		TextView textView0=(TextView) view.findViewById(R.id.textView1);
		textView0.setTypeface(AppUtils.typeface);
		TextView textView=(TextView) view.findViewById(R.id.tv_dialogText);
		textView.setText("Delete this intruder selfie picture?");
		textView.setTypeface(AppUtils.typeface);
		View confirm=view.findViewById(R.id.rlConfirm);
		View cancel=view.findViewById(R.id.rlCancel);
		dialog.setContentView(view);
		
		confirm.setOnClickListener(new ConfirmDeleteListener(dialog));
		
		cancel.setOnClickListener(new CancelDeleteListener(dialog));
		
		dialog.show();
		
		
	}

	@Override
	public View onCreateView(View parent, String name, Context context,
			AttributeSet attrs) {
		return super.onCreateView(parent, name, context, attrs);
	}	
	

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}	
	
	

	@Override
	protected void onPause() {
		// Called before super.onPause so the exit animation applies to the transition away from
		// this screen.
		overridePendingTransition(0, R.anim.exit);
		
		super.onPause();
	}



	@Override
	protected void onResume() {
		try{
			if(sensorManager!=null)
			sensorManager.registerListener(sensorListener, s, SensorManager.SENSOR_DELAY_NORMAL);
		}catch(Exception e){}
		super.onResume();
	}



	@Override
	protected void onStart() {
		super.onStart();
	}



	@Override
	protected void onStop() {
		try{
		if(sensorManager!=null)
		sensorManager.unregisterListener(sensorListener);
		}catch(Exception e){}
		
		// The check is scheduled only if the telephony service was obtained in onCreate, since it
		// is needed to test for ringing.
		if(telephonyManager!=null){
			if(exitTimer!=null)
				exitTimer.cancel();
			exitTimer=new Timer();
			// Runs once after one second on the Timer's own thread, not the UI thread.
			exitTimer.schedule(new LockExitTimerTask(), 1000);
		}
		
		super.onStop();
	}


	class LockExitTimerTask extends TimerTask{

		@Override
		public void run() {
			try{
				// Both conditions are tested independently. If the screen is off while this app is
				// still in front, only the second block runs and finishes every activity. If
				// another app is in front and the screen is off, both blocks run.
				if(AppUtils.isPhoneRinging(telephonyManager) || !AppUtils.getForegroundPackageName(getApplicationContext()).equals(getPackageName())){
					finish();
					if(RenleVioListApplicationActivity.instance!=null)
						RenleVioListApplicationActivity.instance.finish();
					if(RenleVioApplockSettingActivity.instance!=null)
						RenleVioApplockSettingActivity.instance.finish();
					if(RenleVioAppIntruderActivity.instance!=null)
						RenleVioAppIntruderActivity.instance.finish();
					if(RenleVioSettingActivity._instance!=null)
						RenleVioSettingActivity._instance.finish();
					if(RenleVioMainActivity.instance!=null)
						RenleVioMainActivity.instance.finish();
				}
				if(!AppUtils.isScreenOn(powerManager)){
					finish();
					if(RenleVioListApplicationActivity.instance!=null)
						RenleVioListApplicationActivity.instance.finish();
					if(RenleVioApplockSettingActivity.instance!=null)
						RenleVioApplockSettingActivity.instance.finish();
					if(RenleVioAppIntruderActivity.instance!=null)
						RenleVioAppIntruderActivity.instance.finish();
					if(RenleVioSettingActivity._instance!=null)
						RenleVioSettingActivity._instance.finish();
					if(RenleVioMainActivity.instance!=null)
						RenleVioMainActivity.instance.finish();
					// CLEAR_TOP removes any activities above an existing MideRelActivity in its
					// task.
					Intent homeIntent=new Intent(getApplicationContext(),MideRelActivity.class);
					homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(homeIntent);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
	}
	
	class FaceDownSensorListener implements SensorEventListener {

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			try{
				// values[2] is acceleration along the axis out of the screen, in m/s². It reads
				// near +9.8 lying face up and near -9.8 face down. A reading of -9.7 triggers the
				// action, while a tilted -8.5 does not.
				float zAxis = event.values[2];
				if(zAxis>9&&zAxis<10.0){
                   // face up: nothing to do
                }
                else if(zAxis>-10&&zAxis<-9.0){
                	// face down: run the selected action once
                	if(!actionHandled){
                		actionHandled=true;
                	if(selectedAction==1){
                	  	AppUtils.launchApp(getApplicationContext(),getPackageManager(),preferences.getString("Package_Name",null));
                	}
                	if(selectedAction==2){
                	    // A missing URL makes Uri.parse throw inside the try; it is swallowed, and
                	    // since actionHandled is already true there is no retry.
                	    url=preferences.getString("URL_Name", null);
                		Intent inroute=new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                		startActivity(inroute);
                	}
                	if(selectedAction==0){
                		Intent launchMain=new Intent(Intent.ACTION_MAIN);
                		launchMain.addCategory(Intent.CATEGORY_HOME);
                		launchMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                		startActivity(launchMain);
                	}
                }
              }
			}catch(Exception e){}
			
		}
		
	}
	
	class ConfirmDeleteListener implements View.OnClickListener{
		
		private final Dialog dialog;
		
		ConfirmDeleteListener(Dialog dialog) {
			this.dialog=dialog;
		}

		@Override
		public void onClick(View v) {
			LockerStore lockerStore=new LockerStore(getApplicationContext());
			// The entry is removed from LockerStore before the file is deleted; the result of
			// file.delete() is not checked.
			lockerStore.removePath(photoPath);
			File file=new File(photoPath);
			file.delete();
			// RenleVioAppIntruderActivity.instance must be non-null here because there is no
			// check; position is the index passed in the "pos" extra.
			RenleVioAppIntruderActivity.instance.removeItem(position);
			// The activity finishes before the dialog is dismissed; the list was already updated
			// through removeItem.
			finish();
			dialog.dismiss();
		}
		
	}
	
	class CancelDeleteListener implements View.OnClickListener{
		
		private final Dialog dialog;
		
		CancelDeleteListener(Dialog dialog) {
			this.dialog=dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
		
	}
}
