/*
 * Loads the config from the remote service with an HTTP GET that carries the URL-encoded token as
 * a query parameter. The response is an object whose Content array goes through parseConfig. The
 * async path uses LoadTask's default parsing. The blocking path repeats the fetch and parse on a
 * plain thread, then clears the callback and calls markDone.
 */
package com.c.appterminator.loader;

import android.net.Uri;
import android.util.Log;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the config from the service using the given token.
 */
public class RemoteLoader extends ConfigLoader {

    private String token;

    private class RemoteTask extends LoadTask  {
        @Override
        protected String download() throws IOException {
            return fetchUrl("https://appterminator.com/configuration/getjson?token=" + Uri.encode(token,"UTF-8"));
        }
    }

    public RemoteLoader(String token){
        this.token = token;
    }


    @Override
    protected void startTask(){
        RemoteTask task = new RemoteTask();
        task.execute();
    }

    @Override
    protected void startThread() {
        new Thread(new Runnable(){
            @Override
            public void run(){
                try {
                    Log.d("AppTerminator", "start download" );
                    String data = fetchUrl("https://appterminator.com/configuration/getjson?token=" + Uri.encode(token,"UTF-8"));
                    Log.d("AppTerminator", "finished download" );

                    JSONObject remoteJson = new JSONObject( data );
                    // Set only after the fetch and the parse both succeed, so a failure keeps any
                    // earlier config.
                    config = parseConfig(remoteJson.getJSONArray("Content"));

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
                } finally {
                    // Cleared so a later load through this loader calls nothing unless setCallback
                    // is called again.
                    callback = null;
                    // Runs on every path, unchecked exceptions included, or loadBlocking waits forever.
                    markDone();
                }
            }
        }).start();
    }
}
