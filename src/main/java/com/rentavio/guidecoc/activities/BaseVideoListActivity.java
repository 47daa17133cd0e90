/*
 * Extends the base screen with a list of video rows and an interstitial that runs before playback.
 * onCreate reads the page size, builds a Waterfall from the "before_interstitial" config and
 * starts loading it; tryLoad runs again on each resume, and reset runs on destroy. addVideos
 * inflates one row per Video into videos_wrapper, loads each thumbnail with Picasso, appends a
 * loader row when a full page arrived, then refreshes the favorite icons. Tapping a row puts in a
 * one-off listener and calls show; the player is started from that listener's onNotReady, which
 * also hands the listener back to this activity.
 */
package com.rentavio.guidecoc.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.b.a.waterfall.Waterfall;
import com.rentavio.guidecoc.R;
import com.rentavio.guidecoc.models.Video;
import com.rentavio.guidecoc.widgets.VideoListListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseVideoListActivity extends BaseActivity implements Waterfall.WaterfallListener, VideoListListener {

	/**
	 * Stays null if the Waterfall constructor throws, since that exception is swallowed in
	 * onCreate.
	 */
	protected Waterfall interstitial;
	/**
	 * Compared with each batch size in addVideos to decide whether a loader row is added; onCreate
	 * overwrites it from "num_of_videos".
	 */
	public int videosPerPage = 10;
	public boolean loading = false;
	/**
	 * Set on each row tap; onNotReady starts the player for it while this activity is the
	 * listener.
	 */
	protected Video currentVideo;
	public int clickCount;
	public boolean adPending;

	
    /**
     * Overwritten for each row, so after addVideos it holds the last row's thumbnail.
     */
    public ImageView thumbnailView; 
    long startTime = 0;

    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		videosPerPage = config.getInt("num_of_videos", 10);
		
		try{
			interstitial = new Waterfall(this, config.getJsonObject("before_interstitial"));
			interstitial.setListener(this); 
			interstitial.tryLoad();
		}
		catch(Exception e){}	
		
		
		// Starts at -1, so the first tap raises it to 0.
		clickCount=-1;
		adPending=false;
	}	
	
	@Override
	public void onNotReady(){
		// Any exception is swallowed, e.g. a call before any tap, when currentVideo is still null,
		// starts nothing.
		try{
			//launch video player activity
			Intent videoPlayer = new Intent(this, currentVideo.getActivityClass());
			videoPlayer.putExtra("video", currentVideo);
			startActivity(videoPlayer);
			
		}
		catch(Exception e){}
	}
	

	@Override
	protected void onDestroy() {
		if(interstitial != null){
			// The Waterfall is reset before the activity itself is torn down.
			interstitial.reset();
		}		
		super.onDestroy();
	}
	
	/**
	 * clearFirst true replaces the list; false appends the next page. The old loader row is
	 * removed first, so new rows follow the existing ones and at most one loader sits at the end.
	 */
	protected void addVideos(ArrayList<Video> videos, boolean clearFirst){
		int i = 0;
		if(clearFirst){
			this.removeVideoViews();
		}
		
		View infiniteLoader = findViewById(R.id.videos_infinite_wrapper);
		if(infiniteLoader != null){
			((ViewGroup)infiniteLoader.getParent()).removeView(infiniteLoader); 
		}
		
		LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		for(i=0; i < videos.size(); i++){
			Video video = videos.get(i);
			
			Resources r = this.getResources();
			
			String thumbUrl = video.getThumbnailUrl();
	        Log.d("THUMB", "THUMB URL IS "+thumbUrl);
			LinearLayout videosWrapper = (LinearLayout)findViewById(R.id.videos_wrapper);
			LinearLayout videoItem = (LinearLayout) inflater.inflate(R.layout.video, videosWrapper, false);
			
			// The id and type tags are what updateFavoriteIcons reads to look each row up in
			// favorites.
			videoItem.setTag(R.id.video_id, video.getVideoId());
			videoItem.setTag(R.id.video_type, video.getType());
			
			thumbnailView = (ImageView) videoItem.findViewById(R.id.video_thumbnail);
	
	        //dynamically resize the thumbnails
			Picasso.with(getApplicationContext())
				.load(thumbUrl)
				.resize(
					r.getDimensionPixelSize(R.dimen.video_thumb_width),
					r.getDimensionPixelSize(R.dimen.video_thumb_height)
				)
				.centerCrop()
				.into(thumbnailView);
			
			String title = video.getTitle();
			String subTitle = video.getDescription();
			// The title text is set before the color is parsed. If "video_title" is missing, the
			// exception also skips the description step, so the row keeps its layout's description
			// and separator.
			try{
				TextView titleView = ((TextView)videoItem.findViewById(R.id.video_title));
				titleView.setText(title);
				titleView.setTextColor(Color.parseColor(
					config.getJsonObjectOrDefault("colors",new JSONObject()).getString("video_title")
				));
				if(subTitle!=null && subTitle.length()>0){
					((TextView)videoItem.findViewById(R.id.video_description)).setText(subTitle);
				}
				else{
					// Without a description the title may wrap to several lines, and the separator
					// is hidden.
					titleView.setSingleLine(false);
					videoItem.findViewById(R.id.title_separator).setVisibility(View.GONE);
				}
			}
			catch(JSONException e){}
			
			// bind video starter
			bindVideoClick(videoItem, video, false);
			
			videosWrapper.addView(videoItem);
		}
		
		//show the "loading more" template when a full page was loaded
		if(videos.size()!=0 && videos.size() >= videosPerPage){
				LinearLayout videosWrapper = (LinearLayout)findViewById(R.id.videos_wrapper);
				LinearLayout videosInfiniteWrapper = (LinearLayout) inflater.inflate(R.layout.infinite_preloader, videosWrapper, false);
		    	videosInfiniteWrapper.findViewById(R.id.video_infinite_preloader).setVisibility(View.INVISIBLE);
				videosWrapper.addView(videosInfiniteWrapper);
		}
		
		updateFavoriteIcons();
		
	}
	
	protected void removeVideoViews(){
		View videoItem;
		try{
			// Each pass removes the first view with id video, until none is left.
			do{
				videoItem = findViewById(R.id.video);
				((ViewGroup)videoItem.getParent()).removeView(videoItem); 
			} 
			while(videoItem != null);
		}
	    catch(NullPointerException e){
	    	//findViewById returns null once no video view is left, which ends the loop
	    }
	}
	
	protected void updateFavoriteIcons(){
	    // Walks every child of videos_wrapper; the loader row has no video_id tag and is skipped.
	    // The icon is shown only when favorites.exists matches both id and type, and the type may
	    // be null.
	    if(app.favorites != null){
			LinearLayout videosWrapper = (LinearLayout)findViewById(R.id.videos_wrapper);
	        	int childCount = videosWrapper.getChildCount();
	    		for(int i=0; i < childCount; i++ ){
	           		LinearLayout videoChild = (LinearLayout)videosWrapper.getChildAt(i);
	        		if(videoChild != null){
	    				String videoId = (videoChild.getTag(R.id.video_id) == null) ? null : videoChild.getTag(R.id.video_id).toString();
	    				String videoType = (videoChild.getTag(R.id.video_type) == null) ? null : videoChild.getTag(R.id.video_type).toString();
	    				if(videoId != null){
			        		View favoriteIcon = videoChild.findViewById(R.id.favorite_icon);
			        		if(! app.favorites.exists(videoId, videoType)){
			            		videoChild.findViewById(R.id.favorite_icon).setVisibility(View.GONE);
			        		}
			        		else{
			        			videoChild.findViewById(R.id.favorite_icon).setVisibility(View.VISIBLE);
			        		}
								try {
									favoriteIcon.setBackgroundColor(Color.parseColor(
										config.getJsonObjectOrDefault("colors",new JSONObject()).getString("favorite_icon_bg")
									));
								} catch (JSONException e) {
									//do nothing
								}
	    				}
	        		}
	    		}
	    	
	    }
		
		
	}
	
	
	private void bindVideoClick(LinearLayout videoItem, final Video video, Boolean isLock){

		videoItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			
				clickCount++;
				
				Log.d("crazyadd","videolistact before load video");
				
				currentVideo = video; 
				// The intent is built at tap time, so the inner listener holds this row's video
				// rather than whatever currentVideo later becomes.
				final Intent videoPlayer = new Intent(BaseVideoListActivity.this, video.getActivityClass());
				videoPlayer.putExtra("video", video);
				
					// The listener is replaced before show, so the player for this video starts in
					// onNotReady, at once without an ad or when the shown ad is hidden; it then hands
					// the listener back to the screen. This assumes interstitial is not null.
					interstitial.setListener(new Waterfall.WaterfallListener(){

						@Override
						public void onLoaded() {
						}

						@Override
						public void onShown() {
						}

						@Override
						public void onFailed(int errorCode, String errorMessage) {
						}

						@Override
						public void onNotReady() {
							// The screen's own listener is restored before the player starts, so
							// later callbacks go to this activity again.
							interstitial.setListener(BaseVideoListActivity.this);
							startActivity(videoPlayer);					
							
						}
						
					});
					interstitial.show();
				

			}
		});
				
	}
	
	@Override 
	protected void onResume() {
		super.onResume();
		if(interstitial != null){
			// Starts loading the next ad each time the screen returns, e.g. after the player
			// closes.
			interstitial.tryLoad();
		}
		
	}

	
	
}
