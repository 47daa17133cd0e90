/*
 * Pages through YouTube search results by page token, then fetches statistics for each page's
 * videos before handing them on. parseResponse records the next token, keeps the page's videos in
 * youtubeVideos and starts a StatisticsTask. That task updates those same objects in batches on a
 * background thread, then passes a copy of the list to the listener. Because setListener is
 * overridden, the base class listener stays null, and callers hear only from StatisticsTask once
 * the statistics are in.
 */
package com.rentavio.guidecoc.feed;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.rentavio.guidecoc.models.Video;
import com.rentavio.guidecoc.models.YouTubeVideo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feed for the YouTube Data API. Requests carry the API key
 * set through setApiKey.
 */
public class YouTubeFeed extends VideoFeed {

    /**
     * Shared by every YouTubeFeed and used in both the search and statistics requests. It must be
     * set before VideoFeed.create meets a YouTube URL, or the constructor throws.
     */
    private static String apiKey = null;

    public static void setApiKey(String apiKeyArg) {
        apiKey = apiKeyArg;
    }

    /**
     * null before the first page, the next token after each parsed page, and "" once a reply has
     * no further token.
     */
    private String nextPageToken = null;
    private FeedListener statisticsListener = null;
    private ArrayList<YouTubeVideo> youtubeVideos;

    protected YouTubeFeed(String collectionUrl) {
        super(collectionUrl);

        if (apiKey == null) {
            throw new RuntimeException(getClass().getName() + " is not initialized");
        }
    }

    @Override
    public String getLoadedCount() {
        // Gives "0" before any page is parsed, or after setLoadedCount(null).
        return nextPageToken != null ? nextPageToken : "0";
    }

    @Override
    public void setLoadedCount(String pageToken) {
        nextPageToken = pageToken;
    }

    @Override
    public void setListener(FeedListener listenerArg) {
        // With the base listener left null, LoadTask.deliver only adds to loadedCount, and the
        // results reach this listener through StatisticsTask.deliver.
        statisticsListener = listenerArg;
    }

    /**
     * After the last page ("" as the token) nothing is requested: an empty list is delivered, as
     * a request past the end of the other feeds gives.
     */
    @Override
    public void load() {
        if ("".equals(nextPageToken)) {
            youtubeVideos = new ArrayList<YouTubeVideo>();
            new StatisticsTask().execute();
        } else {
            super.load();
        }
    }

    @Override
    protected String buildUrl() {
        String uri = getUrl() + ((getUrl().indexOf("?") == -1) ? "?" : "");
        uri += "&part=id,snippet";
        uri += "&type=video";
        uri += "&videoSyndicated=true";
        uri += "&key=" + apiKey;
        uri += "&maxResults=" + getPageSize();
        // A null token sends no pageToken. A "" token never gets here, because load builds no URL
        // in that case.
        if (nextPageToken != null) {
            uri += "&pageToken=" + nextPageToken;
        }

        if (getOrder() != null) {
            uri += "&order=" + getOrder();
        }

        return uri;
    }

    @Override
    protected ArrayList<Video> parseResponse(String response) {
        ArrayList<Video> videos = new ArrayList<Video>();
        youtubeVideos = new ArrayList<YouTubeVideo>();
        try {
            JSONObject json = new JSONObject(response);

            // optString gives "" when no token is present, so after the last page this is "",
            // and load() requests nothing more.
            nextPageToken = json.optString("nextPageToken");

            // If "items" is missing, the token has already been updated. A reply that is not JSON
            // at all leaves the token unchanged. In both cases the statistics task still starts
            // with whatever videos were parsed.
            JSONArray nodes = json.getJSONArray("items");
            for (int i = 0; i < nodes.length(); i++) {
                JSONObject node = nodes.getJSONObject(i);
                YouTubeVideo video = Video.parseYouTube(node);
                youtubeVideos.add(video);
                videos.add(video);
            }
        } catch (JSONException je) {
            Log.e("parseResponse", je.getMessage());
        }
        new StatisticsTask().execute();
        return videos;
    }

    /**
     * Reads youtubeVideos when its background work runs, after each parsed page or at the end of
     * the feed.
     */
    protected class StatisticsTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return fetchStatistics(params);
        }

        @Override
        protected void onPostExecute(String result) {
            deliver(result);
        }

        // fetches statistics in batches of at most 10 video ids
        protected String fetchStatistics(Void... params) {
            int pos = 0;
            String ids = "";
            // With 23 videos this sends batches of 10, 10 and 3 ids, each id passed through
            // Uri.encode and joined with commas.
            for (YouTubeVideo v : youtubeVideos) {
                if (pos > 0) {
                    ids += ",";
                }
                ids += Uri.encode(v.getVideoId());
                pos++;

                if (pos >= 10) {
                    fetchStatisticsBatch(ids);
                    pos = 0;
                    ids = "";
                }
            }
            if (pos > 0) {
                fetchStatisticsBatch(ids);
            }
            // The result is always null, and deliver does not use it.
            return null;
        }

        protected void fetchStatisticsBatch(String ids) {
            String uri = "https://www.googleapis.com/youtube/v3/videos?id=" + ids;
            uri += "&part=id,statistics";
            uri += "&key=" + apiKey;
            uri += "&type=video";
            // the API key is masked before logging
            Log.d("load url", uri.replaceAll("key=[^&]*", "key=***"));
            StringBuilder builder = new StringBuilder();
            try {
                URL url = new URL(uri);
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

                try {
                    JSONObject json = new JSONObject(builder.toString());
                    JSONArray nodes = json.getJSONArray("items");
                    for (int i = 0; i < nodes.length(); i++) {
                        JSONObject node = nodes.getJSONObject(i);
                        // Each returned item is matched by id against the page's videos and only
                        // the first match is updated. Videos missing from the reply are left
                        // unchanged.
                        for (YouTubeVideo video : youtubeVideos) {
                            if (video.getVideoId().equals(node.getString("id"))) {
                                video.updateStats(node.getJSONObject("statistics"));
                                break;
                            }
                        }
                    }
                } catch (JSONException je) {
                    Log.e("parseResponse", je.getMessage());
                }
            } catch (Exception e) {
                Log.e("url result", "error: " + e.toString());
            }
        }

        protected void deliver(String result) {
            if (statisticsListener != null) {
                try {
                    // A new list that holds the same YouTubeVideo objects, typed as Video for the
                    // listener.
                    statisticsListener.onVideosLoaded(new ArrayList<Video>(youtubeVideos));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
