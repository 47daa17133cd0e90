/*
 * Holds one video from a feed, with builders that read the JSON shapes of three sources, a factory
 * that rebuilds a video from stored strings, and Parcelable support. The type field names the
 * concrete class and decides which subclass create and CREATOR return. writeToParcel puts the type
 * first, ahead of the five text fields, and CREATOR reads them back in that same order. The base
 * class has no screen to open, so callers need a subclass for getActivityClass.
 */
package com.rentavio.guidecoc.models;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;

import org.json.JSONException;
import org.json.JSONObject;

public class Video extends BaseModel {

    protected String videoId;
    protected String title;
    protected String description;
    protected String url;
    protected String thumbnailUrl;
    /**
     * Stays null in a plain Video; a subclass that sets it to its simple class name can be matched
     * by create and CREATOR.
     */
    protected String type = null;

    protected Video(String videoId, String title, String desc, String url, String thumb) {
        this.videoId = videoId;
        this.title = title;
        this.description = desc;
        this.url = url;
        this.thumbnailUrl = thumb;
    }

    /**
     * Used to create a video from a parcel
     */
    private Video(Parcel in) {
        // Reads the five fields in the order writeToParcel writes them after the type, which
        // CREATOR has already consumed.
        videoId = in.readString();
        title = in.readString();
        description = in.readString();
        url = in.readString();
        thumbnailUrl = in.readString();
    }

    /**
     * Create a 5min video
     */
    public static FiveMinVideo parseFiveMin(JSONObject video) throws JSONException {
        return new FiveMinVideo(
                video.getString("id"),
                video.getString("title"),
                video.getString("description"),
                video.getString("videoUrl"),
                video.getString("image"));
    }

    public static Video parseDailyMotion(JSONObject video) throws JSONException {
        // The description arrives as HTML and is reduced to plain text before it is stored.
        return new DailyMotionVideo(
                video.getString("id"),
                video.getString("title"),
                Html.fromHtml(video.getString("description")).toString(),
                video.getString("url"),
                video.getString("thumbnail_url"));
    }

    /**
     * Create a YouTube video
     */
    public static YouTubeVideo parseYouTube(JSONObject video) throws JSONException {
        JSONObject snippet = video.getJSONObject("snippet");
        String id = null;
        try {
            // Tries id.videoId first; if that lookup throws for any reason, the id comes from
            // snippet.resourceId.videoId, and a missing key there throws JSONException to the
            // caller.
            id = video.getJSONObject("id").getString("videoId");
        } catch (Exception ex) {
            id = snippet.getJSONObject("resourceId").getString("videoId");
        }
        if (id == null)
            video.getString("id");
        // Description defaults to an empty string when absent, while title and the medium
        // thumbnail URL are required.
        return new YouTubeVideo(
                id,
                snippet.getString("title"),
                snippet.optString("description", ""),
                "not-available-yet (id: " + id + ")",
                snippet.getJSONObject("thumbnails").getJSONObject("medium").getString("url"));
    }

    /**
     * Matches type against the simple class names, for example "YouTubeVideo", and returns null
     * for a null or unrecognised type.
     */
    public static Video create(String type, String videoId, String title, String desc, String url, String thumb) {
        if (type != null) {
            if (type.equals(FiveMinVideo.class.getSimpleName())) {
                return new FiveMinVideo(videoId, title, desc, url, thumb);
            } else if (type.equals(YouTubeVideo.class.getSimpleName())) {
                return new YouTubeVideo(videoId, title, desc, url, thumb);
            } else if (type.equals(DailyMotionVideo.class.getSimpleName())) {
                return new DailyMotionVideo(videoId, title, desc, url, thumb);
            }
        }
        return null;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getType() {
        return type;
    }

    public Class<? extends Activity> getActivityClass() {
        throw new RuntimeException("Not supported");
    }

    @Override
    public String toString() {
        // Builds the text from a temporary pooled Parcel that holds this video's serialised
        // fields, and recycles the Parcel before returning.
        Parcel p = Parcel.obtain();
        this.writeToParcel(p, 0);
        String text = p.toString();
        p.recycle();
        return text;
    }


    /**
     * Implementation of the {@link Parcelable} interface
     */
    public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {

        public Video createFromParcel(Parcel in) {
            String type = in.readString();
            // A plain Video is read first and then copied into the subclass named by type; an
            // unknown or null type leaves the plain Video, whose getActivityClass throws.
            Video v = new Video(in);
            if (type != null) {
                if (type.equals(FiveMinVideo.class.getSimpleName())) {
                    v = new FiveMinVideo(v.getVideoId(), v.getTitle(), v.getDescription(), v.getUrl(), v.getThumbnailUrl());
                } else if (type.equals(YouTubeVideo.class.getSimpleName())) {
                    v = new YouTubeVideo(v.getVideoId(), v.getTitle(), v.getDescription(), v.getUrl(), v.getThumbnailUrl());
                } else if (type.equals(DailyMotionVideo.class.getSimpleName())) {
                    v = new DailyMotionVideo(v.getVideoId(), v.getTitle(), v.getDescription(), v.getUrl(), v.getThumbnailUrl());
                }
            }
            return v;
        }

        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

    /**
     * Implementation of the {@link Parcelable} interface
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The type goes first so CREATOR can choose the subclass before it reads the remaining
        // five strings.
        out.writeString(getType());
        out.writeString(getVideoId());
        out.writeString(getTitle());
        out.writeString(getDescription());
        out.writeString(getUrl());
        out.writeString(getThumbnailUrl());
    }

}
