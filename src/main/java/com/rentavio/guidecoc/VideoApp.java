package com.rentavio.guidecoc;

import android.app.Application;

import com.c.appterminator.AppTerminator;
import com.rentavio.guidecoc.feed.FavoritesDao;
import com.rentavio.guidecoc.models.Video;

import java.util.ArrayList;

/**
 * Application using a generic FavoritesDao for storing and
 * retrieving favorites
 *
 */
public class VideoApp extends Application {	
	/**
	 * Stays null until getConfig() is called, or until setConfig supplies one.
	 */
	private AppTerminator config = null;
	public FavoritesDao favorites;
	
	private static VideoApp instance=null;
    public ArrayList<Video> videos=null;
    public boolean loaded=false;
	public String homeVideosPage="";
	@Override
	public void onCreate() {
		super.onCreate();
		favorites = new FavoritesDao(this);
		favorites.open();
		this.instance=this;
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		favorites.close();
	}
	
	/**
	 * Creates and loads the config on the first call only; later calls return the same object.
	 */
	public AppTerminator getConfig() {
		if (config == null) {
			config = new AppTerminator(getAssets());
			config.loadSync();
		} 
		return config;
	}
	
	/**
	 * With force false this never loads and may return null; with force true it behaves like
	 * getConfig().
	 */
	public AppTerminator getConfig(boolean force) {
		if (force) {
			return getConfig();
		} 
		return config;
	}

	public void setConfig(AppTerminator config) {
		this.config = config;
	}		

}
