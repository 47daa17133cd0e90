/*
 * Reads the bundled asset appterminator/config.json, a bare JSON array of property entries, and
 * turns it into the config through parseConfig. The async path runs an AsyncTask whose result
 * handling sits in ConfigLoader. The blocking path runs a plain thread that sets config, calls the
 * callback, clears it and then calls markDone to wake the waiting caller.
 */
package com.c.appterminator.loader;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssetLoader extends ConfigLoader {

    private AssetManager assets;

    private class AssetTask extends LoadTask  {
        @Override
        protected String download() throws IOException {
            return readAsset(assets,"appterminator/config.json" );
        }

        @Override
        protected JSONObject parseJson(String data) throws JSONException {
            JSONArray jsonArray = new JSONArray(data);
            return parseConfig(jsonArray);
        }
    }


    public AssetLoader(AssetManager assets){
        this.assets = assets;
    }


    @Override
    protected void startTask(){
        AssetTask task = new AssetTask();
        task.execute();
    }

    @Override
    protected void startThread() {
        new Thread(new Runnable(){
            @Override
            public void run(){
                try {
                    Log.d("AppTerminator", "start download" );
                    String data = readAsset(assets,"appterminator/config.json");
                    Log.d("AppTerminator", "finished download" );

                    JSONArray jsonArray = new JSONArray( data );
                    // Set only after a whole parse succeeds, so a failed read or parse leaves the
                    // previous config in place.
                    config = parseConfig(jsonArray);

                    Log.d("AppTerminator", "new data loaded" );
                    if( callback != null )
                        callback.onSuccess();

                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("AppTerminator", "Cannot download: " + e.getMessage());
                    if( callback != null )
                        callback.onFailure();

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("AppTerminator", "Invalid data received: " + e.getMessage());
                    if( callback != null )
                        callback.onFailure();
                }

                // Must come before markDone, which clears busy and wakes the thread blocked in
                // loadBlocking.
                callback = null;
                markDone();
            }
        }).start();
    }

}
