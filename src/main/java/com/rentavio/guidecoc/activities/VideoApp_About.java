/*
 * Shows the about screen once the app has loaded, filling the title from config and the version
 * name from the package manager; otherwise it calls restart().
 */
package com.rentavio.guidecoc.activities;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.rentavio.guidecoc.R;

import org.json.JSONException;

public class VideoApp_About extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (app.loaded) {

			setContentView(R.layout.activity_video_app__about);

			// A JSONException from setupTopMenu or the title lookup skips the rest of this block,
			// including the version text, but setupSearch still runs.
			try {

				setupTopMenu();

				((TextView)findViewById(R.id.about_application_title)).setText(config.getString("title", "default title"));

				try {
					PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
					String version = pInfo.versionName;
					((TextView)findViewById(R.id.about_version_number)).setText("Version " + version);
				} catch (PackageManager.NameNotFoundException e) {}

			} catch (JSONException e1) {}

			setupSearch();

		} else {
			restart();
		}

	}
}
