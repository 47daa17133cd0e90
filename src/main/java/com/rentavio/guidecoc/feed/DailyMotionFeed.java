/*
 * Builds paged DailyMotion request URLs from the feed URL, the page size and the number of videos
 * already loaded, and turns the "list" array of the JSON reply into Video objects through
 * Video.parseDailyMotion.
 */
package com.rentavio.guidecoc.feed;

import android.util.Log;

import com.rentavio.guidecoc.models.Video;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feed for the DailyMotion API.
 */
public class DailyMotionFeed extends VideoFeed {
	public static void initialize(String key) {}

	protected DailyMotionFeed(String collectionUrl) {
		super(collectionUrl);
	}
	
	@Override
	protected String buildUrl() {
		String uri = getUrl() + "&fields=id,thumbnail_url,url,title,description&";
		int pageNum = Integer.parseInt(getLoadedCount());
		if (pageNum > 0) {
			// With a page size of 20 and 20 videos loaded, ceil(20/20)+1 gives page 2; with 30
			// loaded it gives page 3. The first request sends only the limit.
			int start = (int) (Math.ceil((double) pageNum / getPageSize()) + 1.0);
			uri += "page=" + start;
			uri += "&limit=" + getPageSize();
		} else {			
			uri += "limit=" + getPageSize();
		}

		Log.d("Category URL is", "Category URL is (generateURI) " + uri);

		return uri;
	}

	@Override
	protected ArrayList<Video> parseResponse(String response) {
		ArrayList<Video> videos = new ArrayList<Video>();
		try {
			// A JSONException stops parsing and the videos gathered so far are returned, or an
			// empty list if the text was not JSON.
			JSONObject json = new JSONObject(response);
			JSONArray nodes = json.getJSONArray("list");
			for (int i = 0; i < nodes.length(); i++) {
				JSONObject node = nodes.getJSONObject(i);
				Video video = Video.parseDailyMotion(node);
				videos.add(video);
			}

		} catch (JSONException e) {
		}

		return videos;
	}

}
