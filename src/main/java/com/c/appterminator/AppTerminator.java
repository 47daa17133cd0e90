/*
 * Loads a JSON config from a bundled asset and exposes its values by key. When that config has
 * appTerminatorBuildType 1, it replaces the loader with a remote one built from
 * appTerminatorConfigToken and reports that second load's result instead. Otherwise the asset
 * config is used as it is. The caller's Callback hears success or failure only at the end of this
 * chain. The getters and isReady read whichever loader is current, and iteration yields the
 * config's keys.
 */
package com.c.appterminator;

import android.content.res.AssetManager;
import android.net.Uri;
import android.util.Log;

import com.c.appterminator.loader.AssetLoader;
import com.c.appterminator.loader.ConfigLoader;
import com.c.appterminator.loader.RemoteLoader;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AppTerminator implements Iterable<String> {

    public interface Callback {
        public void onSuccess();

        public void onFailure();
    }

    /**
     * Swapped for a RemoteLoader during load in development mode, after which every getter reads
     * the remote config.
     */
    private ConfigLoader loader = null;
    private String lastError  = null;
    private Callback callback = null;

    public AppTerminator(AssetManager assets){
        loader = new AssetLoader(assets );
    }

    /**
     * In blocking mode the inner callback runs on the asset loader's thread. The remote
     * loadBlocking inside it ends before that thread marks the asset loader done, so load(false)
     * returns only after both loads.
     */
    public void load(final boolean async) {
        loader.setCallback(new Callback() {
            @Override
            public void onSuccess(){

                if(loader.config != null){
                    try {
                        if (loader.config.has("appTerminatorBuildType")
                                && loader.config.getInt("appTerminatorBuildType") == 1) {
                            Log.d("AppTerminator", "development, loading api data");

                            // Decoded here and encoded again when RemoteLoader builds its request
                            // URL.
                            String token = Uri.decode(loader.config.getString("appTerminatorConfigToken"));
                            loader = new RemoteLoader( token );
                            // Hands the caller's callback straight to the remote loader, so the
                            // caller hears the remote result, not the asset one.
                            loader.setCallback( callback );

                            if( async ){
                                loader.startAsync();
                            } else {
                                loader.loadBlocking();
                            }

                        } else {
                            Log.d("AppTerminator", "production, using local data");

                            if( callback != null )
                                callback.onSuccess();
                        }
                    } catch (JSONException e) {
                        if( callback != null )
                            callback.onFailure();
                    }
                } else {
                    if( callback != null )
                        callback.onFailure();
                }

            }
            @Override
            public void onFailure(){


                if( callback != null )
                    callback.onFailure();
            }

        });

        // The caller's callback is read when the asset load finishes, not now, so setCallback may
        // still run before that point.
        if( async ){
            loader.startAsync();
        } else {
            loader.loadBlocking();
        }
    }

    public void loadAsync() {
        load(true);
    }

    public void loadSync() {
        load(false);
    }

    public boolean isReady() {
        return loader != null && loader.isReady();
    }

    /**
     * A missing key falls back to defaultValue. The value comes from the current loader's config,
     * so call this once isReady is true.
     */
    public String getString(String key, String defaultValue) {
        String result;
        try {
            result = loader.config.getString(key);
        } catch (JSONException ignore) {
            result =  defaultValue;
        }
        return result;
    }

    /**
     * A missing key, or a value JSONObject.getInt cannot turn into an int, gives defaultValue.
     */
    public int getInt(String key, int defaultValue) {
        int result;
        try {
            result = loader.config.getInt(key);
        } catch (JSONException ignore) {
            result =  defaultValue;
        }
        return result;
    }

    /**
     * Returns null when the key is missing or not an object, and stores the exception message in
     * lastError.
     */
    public JSONObject getJsonObject(String key){
        JSONObject result;
        try {
            result = loader.config.getJSONObject(key);
        } catch (JSONException e) {
            lastError = e.getMessage();
            result = null;
        }
        return result;
    }

    public JSONObject getObject(String key) {
        return getJsonObject( key );
    }

    public JSONObject getJsonObjectOrDefault(String key, JSONObject defaultValue){
        JSONObject result;
        try {
            result = loader.config.getJSONObject(key);
        } catch (JSONException e) {
            result = defaultValue;
        }
        return result;
    }

    @Override
    public Iterator<String> iterator(){
        return loader.config.keys();
    }

    public void setCallback(Callback callback){
        this.callback = callback;
    }


}
