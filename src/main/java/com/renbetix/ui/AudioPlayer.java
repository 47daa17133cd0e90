/*
 * Plays audio from a URL by first downloading it to a local file with FileDownloader, then playing
 * that file with a MediaPlayer. play only starts the download. The downloader calls back
 * onDownloadComplete, which builds a new player only when the download succeeded.
 */
package com.renbetix.ui;

import android.app.Activity;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Audio stream player
 *
 */
public class AudioPlayer implements DownloadCallback {

    private MediaPlayer player;
    private FileDownloader downloader;

    public void play(Activity activity, String audioUrl) throws IOException {
        startDownload(activity, audioUrl);
    }

    private void startDownload(Activity activity, String audioUrl) {
        if (audioUrl != null && audioUrl.length() > 0) {
            // The local name is the text after the last slash, so "a/b/song.mp3" gives "song.mp3",
            // and a URL with no slash is used whole. A null or empty URL starts nothing, so no
            // callback follows.
            String fName = audioUrl.substring(audioUrl.lastIndexOf('/') + 1);
            downloader = new FileDownloader(activity, audioUrl, fName, this);
            downloader.execute(new String[0]);
        }
    }

    @Override
    public void onDownloadComplete(String url) {
        if (downloader.isDownloaded()) {

            player = new MediaPlayer();
            File file = downloader.getFile();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mP) {
                    // Releases the player that completed, not a newer one in the field. If prepare or
                    // start fails, the catch below releases it.
                    mP.release();
                }
            });

            FileInputStream fin;
            try {
                fin = new FileInputStream(file);
                player.setDataSource(fin.getFD());
                player.prepare();
                player.start();

                fin.close();
            } catch (IOException ex) {
                Logger.debug(ex.toString());
                player.release();
            }
        }
    }
}
