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
	 * Stays null until getAssetCatalog() is called, or until setAssetCatalog supplies one.
	 */
	private AppTerminator assetCatalog = null;
	public FavoritesDao favorites;
	
	private static VideoApp instance=null;
    public ArrayList<Video> videos=null;
    public boolean loaded=false;
	public String category="";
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
	 * Creates and loads the catalog on the first call only; later calls return the same object.
	 */
	public AppTerminator getAssetCatalog() {
		if (assetCatalog == null) {
			assetCatalog = new AppTerminator(getAssets());
			assetCatalog.loadSync();
		} 
		return assetCatalog;
	}
	
	/**
	 * With force false this never loads and may return null; with force true it behaves like
	 * getAssetCatalog().
	 */
	public AppTerminator getAssetCatalog(boolean force) {
		if (force) {
			return getAssetCatalog();
		} 
		return assetCatalog;
	}

	public void setAssetCatalog(AppTerminator assetCatalog) {
		this.assetCatalog = assetCatalog;
	}		

}
