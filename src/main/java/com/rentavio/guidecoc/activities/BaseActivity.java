/*
 * Base class for the app's screens. In onCreate it takes the shared VideoApp and its AppTerminator
 * config, then sets up the AdColony, StartApp and MobileCore SDKs with keys read from that config.
 * onStart passes the concrete class name to gaClient, and onResume refills the search box from the
 * SEARCH_KEYWORDS extra that setupSearch puts on the Intent it starts. The options menu and
 * setupTopMenu build intents for the about screen, the support mail, more apps and sharing, and
 * for moving between the favorites, category, search and home screens. Subclasses call
 * setupTopMenu and setupSearch only after their layout is set, because both look up views by id.
 * restartWithRedirect sends the user back to the splash screen with a higher redirect count.
 */
package com.rentavio.guidecoc.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.c.appterminator.AppTerminator;
import com.rentavio.guidecoc.R;
import com.rentavio.guidecoc.VideoApp;
import com.google.a.a.a.ac;
import com.google.a.a.a.q;
import com.ironsource.mobilcore.MobileCore;
import com.jirbo.adcolony.AdColony;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends Activity {

    /**
     * Set in onCreate from getApplication(), as is config; both are null before that, so nothing
     * here may use them earlier.
     */
    protected VideoApp app = null;
    /**
     * Supplies every key read in this class; each getString call passes a default value as its
     * second argument.
     */
    protected AppTerminator config = null;
    /**
     * Built when the field is initialised; it is loaded at the end of onCreate and told of each
     * resume in onResume.
     */
    protected StartAppAd startAppAd = new StartAppAd(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        app = (VideoApp)getApplication();
        config = app.getConfig();
        
    	// Stays "1.0" when the package lookup throws NameNotFoundException, which is caught and
    	// ignored.
    	String version = "1.0";
    	try {
    	    version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
    	} catch (PackageManager.NameNotFoundException e) {}
    	
    	// The option string is built from the version, e.g. versionName "2.3" gives
    	// "version:2.3,store:google"; missing ids become "none".
    	AdColony.configure(this, "version:" + version + ",store:google", 
    			config.getString("adcolony_app_id", "none"),  
    			config.getString("adcolony_zone_id", "none"));
    	
	 	StartAppSDK.init(this, config.getString("sa_dev_id", "YOUR_STARTAPP_DEV_ID"), config.getString("sa_app_id", "YOUR_STARTAPP_APP_ID"), false);
	 	MobileCore.init(this, config.getString("mobilecore_key", "YOUR_MOBILECORE_KEY"), MobileCore.LOG_TYPE.PRODUCTION, MobileCore.AD_UNITS.INTERSTITIAL);
	 	// The ad is loaded only after the StartApp SDK has been initialised on the line above.
	 	startAppAd.loadAd();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Both calls run on every start; when they return no client, nothing is reported.
        // Otherwise the full subclass name is passed, e.g. the one for VideoApp_Search.
        ac gaClient = q.a(this).a();
        if (gaClient != null){
            gaClient.a(this.getClass().getName());
        }
    }

    @Override
    protected void onResume() {
		super.onResume();

	    EditText searchInput = (EditText) findViewById(R.id.search_input);
	    // Only layouts that contain search_input are touched. This runs on every resume, so text
	    // left in the box is replaced by the keywords of the starting intent, or cleared when it
	    // has none.
	    if(searchInput != null){
	    	Intent startIntent = getIntent();
			String keywords = startIntent.getStringExtra("SEARCH_KEYWORDS");
	    	searchInput.setText(keywords==null ? "" : keywords);
	    }
	    
        startAppAd.onResume();
    }

    @Override
    protected void onPause() {
		super.onPause();
    }

    @Override
    protected void onStop() {
		super.onStop();
    }

    @Override
    protected void onDestroy() {
		super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_video_app__global, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled id returns true; any other id goes to the superclass.
        switch(item.getItemId()){
        
	        case R.id.menu_about:
	        	startActivity(new Intent(this, VideoApp_About.class));
	            return true;
		
	        case R.id.menu_help:
	            Intent supportIntent = new Intent(Intent.ACTION_SENDTO);
	            // Address and subject are Uri.encode'd so spaces and symbols can't break the
	            // mailto URI, e.g. the subject "Need help" becomes "Need%20help".
	            supportIntent.setData(Uri.parse(
	            		"mailto:" + Uri.encode(config.getString("support_email_to", "default email"))
	            		+ "?subject=" + Uri.encode(config.getString("support_email_subject", "default subject"))
	            ));
	            startActivity(supportIntent);
	            return true;
	            
	        case R.id.menu_more_apps:
	        	// If no app can open the configured URI, the exception from startActivity is
	        	// swallowed and the item still counts as handled.
	        	try{
	                Intent moreAppsIntent = new Intent(Intent.ACTION_VIEW);
	                moreAppsIntent.setData(Uri.parse(config.getString("more_apps_uri", "market://")));
	                startActivity(moreAppsIntent);
	        	}
	        	catch(Exception e){}
	            return true;
	        
	        case R.id.menu_share_facebook:
	            Intent facebookShareIntent = new Intent(Intent.ACTION_VIEW);
	            // The store link playstore_url + "?id=" + package name is encoded as one value, so
	            // its own "?" and "=" stay inside the u parameter.
	            facebookShareIntent.setData(Uri.parse(
	            		getString(R.string.share_facebook_url)
	            		+ "?u=" + Uri.encode(getString(R.string.playstore_url) + "?id=" + getApplicationContext().getPackageName())
	            		+ "&t=" + Uri.encode(config.getString("title", "default title"))
	            ));
	            startActivity(facebookShareIntent);
	            return true;
	            
	        case R.id.menu_share_twitter:
	            Intent twitterShareIntent = new Intent(Intent.ACTION_VIEW);
	            twitterShareIntent.setData(Uri.parse(
	            		getString(R.string.share_twitter_url)
	            		+ "?url=" + Uri.encode(getString(R.string.playstore_url) + "?id=" + getApplicationContext().getPackageName())
	            		+ "&text=" + Uri.encode(config.getString("title", "default title"))
	            ));
	            startActivity(twitterShareIntent);
	            return true;
	            
	        case R.id.menu_share_email:
	            // The mailto has no recipient, so the user picks one; the subject is the
	            // configured title.
	            Intent emailShareIntent = new Intent(Intent.ACTION_SENDTO);
	            emailShareIntent.setData(Uri.parse(
	            		"mailto:"
	            		+ "?subject=" + Uri.encode(config.getString("title", "default title"))
	            		+ "&body=" + Uri.encode(getString(R.string.playstore_url)) + "?id=" + getApplicationContext().getPackageName()
	            ));
	            startActivity(emailShareIntent);
	            return true;
	
	        default:
	            return super.onOptionsItemSelected(item);
        }
    }
    
    /**
     * Needs top_menu_title, favorites_btn and categories_btn in the layout, and back_btn on every
     * screen but the homepage; search_input and delete_btn are optional but must come together.
     */
    protected void setupTopMenu() throws JSONException{
    
    	((TextView)findViewById(R.id.top_menu_title)).setText(config.getString("title", "default title"));
    	
    	try{
	    	// With no "colors" key an empty object is used, so the first getString throws and the
	    	// whole color block is skipped, leaving the layout's colors. If only header_text is
	    	// missing, the gradient is already set when the exception is thrown, but the title
	    	// color is not.
	    	JSONObject colors = config.getJsonObjectOrDefault("colors",new JSONObject());
	    	//apply color scheme
			int[] colorsArray = {
				Color.parseColor(colors.getString("header_gradient_start")),
				Color.parseColor(colors.getString("header_gradient_end"))
			};
			
			GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colorsArray);
			gradient.setGradientCenter(0.0f,0.15f);
	    	((RelativeLayout)findViewById(R.id.top_menu_wrapper)).setBackgroundDrawable(gradient);
			((TextView)findViewById(R.id.top_menu_title)).setTextColor(Color.parseColor(colors.getString("header_text")));
	    	//end apply color scheme
    	}
    	catch(JSONException e){
    		//ignore
    	}
    	
    	final EditText searchInput = (EditText)findViewById(R.id.search_input);
    	if(searchInput != null){
    		searchInput.setHint(config.getString("search_default_text", "default search text"));
    		// Clearing the text also hides delete_btn, through the TextWatcher that setupSearch
    		// adds.
    		findViewById(R.id.delete_btn).setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View view) {
    				searchInput.setText("");
    				searchInput.clearFocus();
    			}
    		});
    	}

    	//favorites button
    	View favoritesBtn = findViewById(R.id.favorites_btn);
    	// The class names must match exactly. On the favorites screen the button shows its active
    	// image and gets no listener, so tapping it does nothing.
    	if(this.getClass().getName().equals(com.rentavio.guidecoc.activities.VideoApp_Favorites.class.getName())){
    		((ImageView)favoritesBtn).setImageResource(R.drawable.favorites_active);
    	}
    	else{
        	favoritesBtn.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View view) {
    				Intent intent = new Intent(BaseActivity.this, com.rentavio.guidecoc.activities.VideoApp_Favorites.class);
    				startActivity(intent);
    			}
        	});
    	}
    	
    	//categories button
    	View categoriesBtn = findViewById(R.id.categories_btn);
    	// The categories button is hidden when the key is missing or holds an empty object.
    	if(config.getJsonObject("categories") == null || config.getJsonObject("categories").length() == 0){
    		categoriesBtn.setVisibility(View.GONE);
    	}
    	else{
	    	if(this.getClass().getName().equals(com.rentavio.guidecoc.activities.VideoApp_Category.class.getName())){
	    		((ImageView)categoriesBtn).setImageResource(R.drawable.options_active);
	    	}
	    	else{
	    		categoriesBtn.setOnClickListener(new View.OnClickListener() {
	    			@Override
	    			public void onClick(View view) {
	    				Intent intent = new Intent(BaseActivity.this, com.rentavio.guidecoc.activities.VideoApp_Category.class);
	    				startActivity(intent);
	    			}
	        	});
	    	}
    	}
        
        // Every screen except the homepage shows a back button that simply finishes the activity.
        if(! this.getClass().getName().equals(com.rentavio.guidecoc.activities.VideoApp_Homepage.class.getName())){
	        View backBtn = findViewById(R.id.back_btn);
	        backBtn.setVisibility(View.VISIBLE);
			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});
        }
    }
    
    protected void setupSearch(){
    	Button searchBtn = (Button) findViewById(R.id.search_button);
    	// The button sends IME_ACTION_SEND through the editor listener, so a tap and the keyboard
    	// action share one check and one launch path.
    	searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText searchInput = (EditText) findViewById(R.id.search_input);
				searchInput.onEditorAction(EditorInfo.IME_ACTION_SEND);
			}
		});
		
	  	final EditText searchInput = (EditText) findViewById(R.id.search_input);
	  	searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView input, int inputType, KeyEvent keyboard) {
	            boolean handled = false;
	            EditText textInput = (EditText) input;
				String keywords = textInput.getText().toString();
	            // A search starts for the send action or for any key event (e.g. a hardware
	            // Enter), and only when the text is non-empty. Empty text returns false, so the
	            // event is not consumed.
	            if ((inputType == EditorInfo.IME_ACTION_SEND || keyboard != null)
	            		&& keywords.length() > 0) {
	            	textInput.clearFocus();
	    			Intent intent = new Intent(BaseActivity.this, com.rentavio.guidecoc.activities.VideoApp_Search.class);
	    			// The search screen reads this extra back in onResume to fill its own box.
	    			intent.putExtra("SEARCH_KEYWORDS", keywords);
	    			startActivity(intent);
	                handled = true;
	            }
	            return handled;
	        }
	  	});
	  	
	  	// delete_btn is visible only while there is text. It also fires for setText in onResume
	  	// and for the delete click.
	  	searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				EditText searchInput = (EditText) findViewById(R.id.search_input);
				if(searchInput.getText().toString().length() > 0){
					findViewById(R.id.delete_btn).setVisibility(View.VISIBLE);
				}
				else{
					findViewById(R.id.delete_btn).setVisibility(View.GONE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				//do nothing
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//do nothing
			}
		});
    }
    
    public static void restartWithRedirect(Activity activity){
        // A missing extra counts as 0; the new splash intent carries the count plus one, e.g. 2
        // becomes 3. The current activity is then finished.
        int redirects = activity.getIntent().getIntExtra("redirects",0);
        Log.i("redirect","from restore with count "+activity.getIntent().getIntExtra("redirects", 0));
        Intent i = new Intent(activity,
                VideoApp_SplashScreen.class);
        i.putExtra("redirects",redirects+1);
        activity.startActivity(i);
        activity.finish();
    }

    public void restart(){
        // Instance shortcut that restarts this activity through the static method.
        this.restartWithRedirect(this);
    }


    
}
