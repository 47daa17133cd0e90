/*
 * Builds 5min.com request URLs that carry the shared session id, the page size, the page number
 * and the sort order, and turns the "items" array of the reply into Video objects through
 * Video.parseFiveMin.
 */
package com.rentavio.guidecoc.feed;

import com.rentavio.guidecoc.models.Video;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feed for the 5min.com API. Requests carry the session id
 * set through setSessionId.
 */
public class FiveMinFeed extends VideoFeed {

    /**
     * Shared by every FiveMinFeed. It must be set before VideoFeed.create meets a 5min URL, or the
     * constructor throws.
     */
    private static String sessionId = null;

    public static void setSessionId(String sessionIdArg) {
        sessionId = sessionIdArg;
    }

    protected FiveMinFeed(String collectionUrl) {
        super(collectionUrl);

        if (sessionId == null) {
            throw new RuntimeException(getClass().getName() + " is not initialized");
        }
    }

    protected String buildUrl() {
        // A "?" is added only when it is missing, and every parameter starts with "&", so a URL
        // with no query gets "?&sid=..." appended.
        String uri = getUrl() + ((getUrl().indexOf("?") == -1) ? "?" : "");
        uri += "&sid=" + sessionId;
        uri += "&num_of_videos=" + getPageSize();
        int pageNum = Integer.parseInt(getLoadedCount());
        // The first request sends no page. With 10 videos loaded and a page size of 10,
        // ceil(10/10)+1 asks for page 2.
        if (pageNum > 0) {
            int start = (int) (Math.ceil((double) pageNum / getPageSize()) + 1.0);
            uri += "&page=" + start;
        }

        if (getOrder() != null) {
            uri += "&sort=" + getOrder();
        }

        return uri;
    }

    protected ArrayList<Video> parseResponse(String response) {
        ArrayList<Video> videos = new ArrayList<Video>();
        try {
            JSONObject json = new JSONObject(response);
            JSONArray nodes = json.getJSONArray("items");
            for (int i = 0; i < nodes.length(); i++) {
                JSONObject node = nodes.getJSONObject(i);
                Video video = Video.parseFiveMin(node);
                videos.add(video);
            }

        } catch (JSONException e) {
        }

        return videos;
    }

}
