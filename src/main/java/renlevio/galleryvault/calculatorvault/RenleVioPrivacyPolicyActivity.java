/*
 * Shows the privacy policy in a JavaScript-enabled WebView. The hosted page is loaded when
 * ConnectionDetector reports a connection, and the bundled asset copy is loaded otherwise. A
 * progress dialog is shown before loading; onPageFinished dismisses it, or it is dismissed at once
 * if loadUrl throws. The back image acts like the back key.
 */
package renlevio.galleryvault.calculatorvault;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

public class RenleVioPrivacyPolicyActivity extends Activity {
	
	ProgressDialog progressDialog;
	WebView webView;
	ImageView backButton;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy_policy);
		
		// The dialog can be cancelled, also by touching outside it, so the user can clear it if
		// the page never finishes.
		progressDialog = new ProgressDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		progressDialog.setMessage("Please wait...");
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(true);
	
		backButton = (ImageView) findViewById(R.id.fback);
		
		webView = (WebView) findViewById(R.id.webView1);
		

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				RenleVioPrivacyPolicyActivity.this.onBackPressed();
			}
		});
		
		webView.getSettings().setJavaScriptEnabled(true);
		
	
		webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView webView, String url) {
				
					progressDialog.dismiss();
					super.onPageFinished(webView, url);
				}
				
				// Load errors show the WebView's description as a short toast. The dialog is left
				// for onPageFinished or the user to dismiss.
				@Override
			    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					Toast.makeText(RenleVioPrivacyPolicyActivity.this, description, Toast.LENGTH_SHORT).show();
			    }
			});
		if(ConnectionDetector.getInstance(getApplicationContext()).isConnected(getApplicationContext()))
    	{
    		 
    	 progressDialog.show();
    	 
    	try {
    		 webView.loadUrl("https://vault-app.example/Privacy_Policy.html");
    	} catch (Exception e) {
			progressDialog.dismiss();
		}
    	
    	
    	}
    	else
    	{
    		
    		// Offline, the asset copy loads without a network, and the toast still asks the user
    		// to connect.
    		progressDialog.show();
			try {
				webView.loadUrl("file:///android_asset/Privacypolicy.html");
			} catch (Exception e) {
				progressDialog.dismiss();
			}
    		
    		Toast.makeText(getApplicationContext(), "Please connect to internet! ", Toast.LENGTH_LONG).show();
    		
    		}
	}
}
