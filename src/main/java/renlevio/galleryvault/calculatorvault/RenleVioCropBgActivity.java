/*
 * Loads the image named by the "path" intent extra on a background task, shows it in a crop view
 * locked to a 5:8 frame, and on the next button writes the cropped bitmap as lock_bg.jpg in the
 * app's private files directory. LoadImageTask creates cropView only after a successful decode, so
 * saving depends on that order; a failed decode shows a toast and closes the screen.
 * SaveBitmapTask writes on a worker thread, then closes the activity, reporting RESULT_OK only
 * when the write completed.
 */
package renlevio.galleryvault.calculatorvault;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.edmodo.cropper.CropImageView;

import miderel.applock.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@SuppressLint("NewApi")
public class RenleVioCropBgActivity extends Activity{
	
	/**
	 * Created in LoadImageTask.onPostExecute; stays null if decoding fails.
	 */
	CropImageView cropView;
	/**
	 * Empty container; cropView is added to it at runtime at full width and height.
	 */
	RelativeLayout cropLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_bg);

		cropLayout = (RelativeLayout) findViewById(R.id.rl_crop);

		ImageButton back=(ImageButton) findViewById(R.id.btn_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		ImageButton save=(ImageButton) findViewById(R.id.btn_next);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before LoadImageTask has finished cropView is null and there is nothing to save.
				if (cropView != null)
					saveBitmap(cropView.getCroppedImage());
			}
		});
			
		// Decoding runs off the UI thread while a progress dialog is shown.
		new LoadImageTask().execute();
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
	public void onBackPressed() {
		super.onBackPressed();
	}
		
	public void saveBitmap(Bitmap bmp){
		SaveBitmapTask saveTask=new SaveBitmapTask(bmp);
		saveTask.execute();
	}
	
	class SaveBitmapTask extends AsyncTask<Void,Void,Void>{
		
		private final Bitmap bitmap;
		/**
		 * Written on the worker thread and read in onPostExecute, which AsyncTask runs on the UI
		 * thread after doInBackground returns.
		 */
		boolean saved;
		
		SaveBitmapTask(Bitmap bmp){
			this.bitmap=bmp;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Any earlier lock_bg.jpg is overwritten. If opening or closing the stream throws,
				// saved stays false.
				FileOutputStream out=new FileOutputStream(new File(getFilesDir()+"/lock_bg.jpg"));
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
				saved=true;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			Toast.makeText(RenleVioCropBgActivity.this, "Saving..", Toast.LENGTH_SHORT).show();
			}
		
		@Override
		protected void onPostExecute(Void result) {
			
			// Set before onBackPressed so the caller sees the result when this activity closes; a
			// failed write leaves the result cancelled.
			if(saved)
				RenleVioCropBgActivity.this.setResult(Activity.RESULT_OK);
			onBackPressed();
			}
		}
	
	class LoadImageTask extends AsyncTask<Void, Void, Bitmap> {
		
		ProgressDialog progressDialog;
		
		  LoadImageTask() {
			// Built here because the task is constructed on the UI thread, before onPreExecute
			// shows it.
			progressDialog=new ProgressDialog(RenleVioCropBgActivity.this);
		}
		protected Bitmap doInBackground(Void... args) {
			String path=RenleVioCropBgActivity.this.getIntent().getStringExtra("path");
		    // The width argument is the screen width minus 100 pixels, so a 1080-pixel-wide screen
		    // passes 980.
		    Bitmap bm = AppUtils.decodeSampledBitmap(path,AppUtils.selectedIndex,AppUtils.screenWidth-100);
		        return bm;
		   }

		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if(result==null){
				Toast.makeText(getApplicationContext(), "could not find image", Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			cropView=new CropImageView(getApplicationContext());
			cropView.setImageBitmap(result);
			cropView.setBackgroundColor(Color.BLACK);
			// Width to height 5:8, so the crop frame keeps a shape such as 500x800 while the user
			// drags it.
			cropView.setAspectRatio(5, 8);
			cropView.setFixedAspectRatio(true);
			cropLayout.addView(cropView,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
	      }
		
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage("please wait..");
			progressDialog.show();
		}
	}

}
