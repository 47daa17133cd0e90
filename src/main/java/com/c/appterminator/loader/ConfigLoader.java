/*
 * Shared logic for loading the config. Subclasses supply the async start, the blocking start and
 * the source of the text. This class turns the property array into a config object, reads text
 * from assets or HTTP, and keeps the busy flag. startAsync and loadBlocking set busy, so a second
 * start during a load is ignored. busy is cleared by LoadTask.onResult or by markDone, which also
 * wakes the caller blocked in loadBlocking. config and callback are written by the loading thread
 * and read by the caller.
 */
package com.c.appterminator.loader;

import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import com.c.appterminator.AppTerminator;
import com.c.appterminator.json.OrderedJsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ConfigLoader {
    /**
     * Stays null until a parse succeeds; a failed parse leaves the previous value.
     */
    public JSONObject config = null;
    protected AtomicBoolean busy = new AtomicBoolean(false);
    protected AppTerminator.Callback callback = null;

    /**
     * The download runs in the background, while parsing and callbacks run on the main thread in
     * onPostExecute.
     */
    abstract protected class LoadTask extends AsyncTask<Void, Void, String> {
        @Override protected String doInBackground(Void... params){
            return runDownload(params);
        }
        @Override protected void onPostExecute(String json){
            onResult(json);
        }

        /**
         * Any download error is logged and swallowed, leaving the empty string. That string fails
         * to parse in onResult and reaches the callback as onFailure.
         */
        protected String runDownload(Void... params){
            String data = "";
            Log.d("AppTerminator", "start download" );

            try {
                data = download();
            } catch (Exception e) {
                Log.e("AppTerminator", "Cannot download: " + e.getMessage());
            }

            Log.d("AppTerminator", "finished download" );

            return data;
        }

        protected void onResult(String data){
            Log.d("AppTerminator", "start post" );
            try {
                config = parseJson(data);

                Log.d("AppTerminator", "new data loaded" );

                if( callback != null )
                    callback.onSuccess();

            } catch (JSONException e) {
                Log.e("AppTerminator", e.getMessage());

                if( callback != null )
                    callback.onFailure();
            }

            // Clears busy for the async path, after the callback has run.
            busy.set(false);
            callback = null;
        }

        abstract protected String download() throws IOException;

        /**
         * The default shape wraps the property array in an object under Content.
         */
        protected JSONObject parseJson(String data) throws JSONException {
            JSONObject json = new JSONObject(data);

            return parseConfig(json.getJSONArray("Content"));
        }
    }

    abstract protected void startTask();
    abstract protected void startThread();

    /**
     * Each entry needs Name, Type and Value. Type 0 is a string, 1 an int, 2 a double, and 3 a
     * nested array parsed recursively. An entry with another type or a missing field is logged and
     * skipped without failing the rest. For example, {Name:a, Type:1, Value:5} puts a=5 and
     * records a as the next key.
     */
    protected JSONObject parseConfig(JSONArray arr){
        OrderedJsonObject configObject = new OrderedJsonObject();

        for (int i = 0; i < arr.length(); i++) {
            try {
                JSONObject property = arr.getJSONObject(i);
                if (property.getInt("Type") == 0) {
                    configObject.put(property.getString("Name"), property.getString("Value"));
                } else if (property.getInt("Type") == 1) {
                    configObject.put(property.getString("Name"), property.getInt("Value"));
                } else if (property.getInt("Type") == 2 ) {
                    configObject.put(property.getString("Name"), property.getDouble("Value"));
                } else if( property.getInt("Type") == 3) {
                    configObject.put(property.getString("Name"), parseConfig(property.getJSONArray("Value")));
                } else {
                    throw new Exception("invalid value");
                }

                // Runs only after a successful put, so skipped entries never show up in keys().
                configObject.addKey(property.getString("Name"));

            } catch (Exception ignored) {
                Log.w("AppTerminator", "value " + i + " invalid");
            }
        }

        return configObject;
    }

    protected static String readAsset(AssetManager assets, String path) throws IOException {
        InputStream in =  assets.open(path);
        // readAll closes the reader, and with it the asset stream, once reading succeeds.
        return readAll(new InputStreamReader(in));
    }

    protected static String fetchUrl(String url) throws IOException {
        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(url);

        try {
            HttpResponse response = client.execute(get);
            InputStream in =  response.getEntity().getContent();

            return readAll(new InputStreamReader(in));
        } finally {
            // Closes the connection, and with it the stream, also when reading fails.
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Each line gets a trailing newline, so the text always ends with one, even when the source
     * did not.
     */
    protected static String readAll(InputStreamReader in) throws IOException {
        BufferedReader buff = new BufferedReader(in);

        String line = "";
        StringBuilder text = new StringBuilder();

        while((line = buff.readLine()) != null ){
            text.append(line + "\n");
        }

        buff.close();

        return text.toString();
    }

    public void startAsync(){
        if( busy.compareAndSet(false, true) ) {
            startTask();
        }
    }

    /**
     * If a load is already running, this returns at once. Otherwise it holds the monitor while
     * starting the thread, so markDone, which is synchronized, cannot notify before wait releases
     * the lock. The loop re-checks busy after each wakeup and ignores interrupts.
     */
    public void loadBlocking(){
        if( busy.compareAndSet(false, true) ) {
            synchronized (this) {
                startThread();

                while( busy.get() ){
                    try {
                        this.wait();
                    } catch (InterruptedException ignored) {}
                }
            }
        }
    }

    /**
     * True only when no load is running and at least one parse has succeeded.
     */
    public boolean isReady(){
        return ! busy.get() && config != null;
    }

    synchronized public void markDone(){
        // Acts only while busy, so a repeated call neither notifies nor logs.
        if( busy.get() ) {
            busy.set(false);
            this.notify();
            Log.v("AppTerminator", "resuming");
        }
    }

    public void setCallback(AppTerminator.Callback callback){
        this.callback = callback;
    }

};
