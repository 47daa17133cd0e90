/*
 * Base for feeds that page through a video API. create picks a subclass from the URL, and callers
 * then set the page size, order and listener. load builds the subclass's request URL, downloads it
 * on a background thread and passes the text to parseResponse. The parsed list adds to
 * loadedCount, which the subclasses read back through getLoadedCount to choose the next page, and
 * then goes to the listener. Each load replaces loadTask, so cancel reaches only the latest
 * request.
 */
package com.rentavio.guidecoc.feed;

import android.os.AsyncTask;
import android.util.Log;

import com.rentavio.guidecoc.models.Video;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

/**
 * Base class to download and parse video feeds from a supported API
 */
public abstract class VideoFeed {

    protected LoadTask loadTask = null;
    protected String url = null;
    protected String category = null;

    /**
     * Stays 0 until setPageSize is called; the subclasses put it straight into their limit
     * parameters.
     */
    protected int pageSize = 0;
    protected int loadedCount = 0;
    protected String order = null;

    /**
     * Called on the main thread from onPostExecute. deliver catches its checked exceptions and
     * prints them.
     */
    public static interface FeedListener {
        public void onVideosLoaded(ArrayList<Video> videos) throws InterruptedException, ExecutionException;
    }

    private FeedListener listener = null;

    /**
     * Picks the feed type by URL pattern and throws for any other host. FiveMinFeed and
     * YouTubeFeed also throw if their static credential is unset.
     */
    public static VideoFeed create(String urlArg) {
        VideoFeed adapter;
        // String.matches must match the whole string, hence the leading and trailing ".*". The
        // patterns are tried in order, so the first one that matches decides the subclass.
        if (urlArg.matches(".*api\\.5min\\.com.*")) {
            adapter = new FiveMinFeed(urlArg);
        } else if (urlArg.matches(".*googleapis\\.com/youtube.*")) {
            Log.d("Category URL is ", "Category URL is  YouTubeDAO");
            adapter = new YouTubeFeed(urlArg);
        } else if (urlArg.matches(".*api\\.dailymotion\\.com.*")) {
            Log.d("Category URL is ", "Category URL is  DailyMotionDAO");
            adapter = new DailyMotionFeed(urlArg);
        } else {
            throw new RuntimeException("Invalid/Unknown API URL: " + urlArg);
        }

        return adapter;
    }

    protected VideoFeed(String url) {
        setUrl(url);
    }

    /**
     * Create and invoke a new asynchronous loadTask
     */
    public void load() {
        Log.d("VideoDAO", "task exec");
        loadTask = new LoadTask();
        // buildUrl runs on the calling thread before the task starts, so it reads the counts as
        // they stand at this call.
        loadTask.execute(buildUrl());
    }

    /**
     * Cancel the asynchronous loadTask if one is in progress
     */
    public void cancel() {
        if (loadTask != null) {
            // Passing true lets the download thread be interrupted. A cancelled AsyncTask runs
            // onCancelled instead of onPostExecute, so deliver is skipped.
            loadTask.cancel(true);
        }
    }

    protected abstract String buildUrl();

    protected abstract ArrayList<Video> parseResponse(String response);


    //////////////////////////////////////////////////////////////////////////
    // The asynchronous loadTask

    protected  class LoadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            return download(urls);
        }

        @Override
        protected void onPostExecute(String response) {
            deliver(response);
        }

        protected String download(String... urls) {
            // credentials in the query are masked before logging
            Log.d("load url", urls[0].replaceAll("(key|sid)=[^&]*", "$1=***"));
            StringBuilder builder = new StringBuilder();
            try {
                URL url = new URL(urls[0]);
                URLConnection urlConnection = url.openConnection();
                urlConnection.connect();

                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream())
                );

                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line + "\n");
                }

                reader.close();
            } catch (Exception e) {
                // On any failure, the text read so far is returned (often empty), and
                // parseResponse receives it just as it would a full response.
                Log.e("url result", "error: " + e.toString());
            }

            return builder.toString();
        }

        protected void deliver(String response) {
            ArrayList<Video> list = parseResponse(response);
            // The count grows even when no listener is set.
            loadedCount += list.size();
            if (listener != null) {
                try {
                    listener.onVideosLoaded(list);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
        }

    }


    ////////////////////////////////////////////////////////////////////////////
    // Getters + setters

    public String getUrl() {
        return url;
    }

    public int getPageSize() {
        return pageSize;
    }

    /**
     * Returned as a String so YouTubeFeed can return a page token here instead.
     */
    public String getLoadedCount() {
        return Integer.toString(loadedCount);

    }

    public String getOrder() {
        return order;
    }

    protected void setUrl(String urlArg) {
        url = urlArg;
    }

    public void setLoadedCount(String count) {
        // Throws NumberFormatException for text that is not a decimal integer.
        loadedCount = Integer.parseInt(count);
    }

    public void setPageSize(int pageSizeArg) {
        pageSize = pageSizeArg;
    }

    public void setOrder(String orderArg) {
        order = orderArg;
    }

    public void setListener(FeedListener listenerArg) {
        listener = listenerArg;
    }

}
