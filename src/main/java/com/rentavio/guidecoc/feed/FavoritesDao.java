/*
 * Keeps favorite videos as rows of a SQLite "favorites" table, found by video id and type
 * together, and rebuilds Video objects from those rows page by page. open must run before any
 * other call, because database is assigned only there. VideoApp calls open in onCreate and close
 * in onTerminate.
 */
package com.rentavio.guidecoc.feed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.rentavio.guidecoc.database.FavoritesDbHelper;
import com.rentavio.guidecoc.models.Video;

import java.util.ArrayList;

public class FavoritesDao {
	private FavoritesDbHelper helper;
	private SQLiteDatabase database;
	
	public FavoritesDao(Context context) {
		helper = new FavoritesDbHelper(context);
	}
	
	public void open() throws SQLException {
		database = helper.getWritableDatabase();
	}
	
	public void close() {
		helper.close();
	}
	
	/**
	 * add does not call exists, so adding the same video twice inserts two rows, and
	 * removeByIdAndType then deletes every row that matches both id and type.
	 */
	public void add(Video video) {
		ContentValues values = new ContentValues();			
		values.put("video_id", video.getVideoId());
		values.put("video_type", video.getType());
		values.put("video_title", video.getTitle());
		values.put("video_desc", video.getDescription());
		values.put("video_url", video.getUrl());
		values.put("video_thumb", video.getThumbnailUrl());
		
		database.insert("favorites", null, values);
	}
	
	public void remove(Video video) {
		removeByIdAndType(video.getVideoId(), video.getType());			
	}
	public void removeByIdAndType(String id, String type) {
		database.delete("favorites", "video_id = ? AND video_type = ?",
					    new String[] { id, type });
	}
	
	public ArrayList<Video> getFavorites(int offset, int pageSize) {
		ArrayList<Video> videos = new ArrayList<Video>();			
		
		// The limit "offset,pageSize" is SQLite's skip-then-take form: offset 20 and page size 10
		// give "20,10", which is rows 21 to 30. No ORDER BY is passed, so this query does not fix
		// the row order.
		Cursor cursor = database.query("favorites", null, null, null, null, null, null, offset + "," + pageSize);
		
	    int videoIdIndex = cursor.getColumnIndex("video_id");
	    int videoTypeIndex = cursor.getColumnIndex("video_type");
	    int videoTitleIndex = cursor.getColumnIndex("video_title");
	    int videoDescIndex = cursor.getColumnIndex("video_desc");
	    int videoUrlIndex = cursor.getColumnIndex("video_url");
	    int videoThumbIndex = cursor.getColumnIndex("video_thumb");

	    cursor.moveToFirst();
	    while (!cursor.isAfterLast()) {
	    	// A row whose conversion throws is skipped and the loop moves on, for example a NULL
	    	// column, since toString on a null String throws.
	    	try{
		    	Video video = Video.create(
		    			cursor.getString(videoTypeIndex).toString(),
		    			cursor.getString(videoIdIndex).toString(),
		    			cursor.getString(videoTitleIndex).toString(),
		    			cursor.getString(videoDescIndex).toString(),
		    			cursor.getString(videoUrlIndex).toString(),
		    			cursor.getString(videoThumbIndex).toString()		    			
		    	);
		    	
		    	videos.add(video);
	    	}catch(Exception e){
	    		
	    	}
	    	cursor.moveToNext();
	    }
	    cursor.close();
	    
	    return videos;
	}
	
	public boolean isFavorite(Video video) {
		return exists(video.getVideoId(), video.getType());
	}		

	public boolean exists(String id, String type) {
		// Only _id is fetched, because the test uses nothing but the count of matching rows.
		Cursor cursor = database.query("favorites", new String[] {"_id"},
					                   "video_id = ? AND video_type = ?",
					                   new String[] { id, type }, null, null, null);
		boolean exists = cursor.getCount() > 0;
		cursor.close();
		
		return exists;
	}

}
