package com.renbetix.ui;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Asynchronously download file from given URL to the application files dir.
 *
 */
public class FileDownloader extends AsyncTask {

    /**
     * Used only as a name relative to the files directory; it is never opened as a URL.
     */
    private String fileName;
    private String cacheDir;
    private Activity activity;
    private URL url;
    private boolean downloaded;
    private DownloadCallback callback;
    private File file;

    /**
     * Constructor initializing the task
     *
     * @param a        Activity initiating the download. This is needed to resolve the files directory
     * @param aUrl     URL of downloaded resourse
     * @param aDstFile name of file in which resouce is downloaded to
     * @param aCb      callback of notifying about the download completion
     */
    public FileDownloader(Activity a, String aUrl, String aDstFile, DownloadCallback aCb) {
        activity = a;
        fileName = aDstFile;
        callback = aCb;

        try {
            // On a malformed URL the field stays null, and downloadFile reports a failed download.
            url = new URL(aUrl);
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((String) result);
    }

    /**
     * Runs on the UI thread, so the callback may touch views. The value passed is always null,
     * because downloadFile returns null.
     */
    protected void deliverResult(String result) {
        super.onPostExecute(result);
        callback.onDownloadComplete(result);
    }

    protected String downloadFile(String... params) {
        try {

            // The directory is resolved here rather than in the constructor, so the lookup runs on
            // the background thread.
            resolveCacheDir(activity);
            file = new File(cacheDir, fileName);
            // After this line cacheDir holds the file's own path, not the directory.
            cacheDir = file.getAbsolutePath();

            // An existing file is reused without checking its size or content, so a download that
            // earlier produced a partial file is treated as complete.
            if (!file.exists()) {

                long startTime = System.currentTimeMillis();
                Logger.debug("Download begining");
                Logger.debug("Download url:" + url);
                Logger.debug("Downloaded file name:" + fileName);

                if (url == null) {
                    throw new MalformedURLException("No valid URL for " + fileName);
                }
                URLConnection ucon = url.openConnection();
                InputStream is = ucon.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);

                // The whole response is buffered in memory before anything is written. The buffer
                // starts at 50 bytes and grows as needed.
                ByteArrayBuffer baf = new ByteArrayBuffer(50);
                int current;
                while ((current = bis.read()) != -1) {
                    baf.append((byte) current);
                }
                bis.close();

                // The file is created only after all bytes have arrived, so a failed read leaves
                // no file behind.
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(baf.toByteArray());
                fos.close();
                Logger.debug("Download ready in " + ((System.currentTimeMillis() - startTime) / 1000) + " sec");
            }
            // This is set even when the file already existed and nothing was fetched.
            downloaded = true;

        } catch (IOException ex) {
            downloaded = false;
            // A write that failed part way leaves a partial file, which would later pass as cached.
            file.delete();
            Logger.info("Download Error: " + ex);
            ex.printStackTrace();
        }
        // Success is reported through isDownloaded(), not through the return value.
        return null;
    }

    private void resolveCacheDir(Activity a) {
        cacheDir = a.getApplicationContext().getFilesDir().getPath();
    }

    /**
     * Getter of downloaded file
     */
    public File getFile() {
        return file;
    }

    /**
     * Getter of download result
     *
     * @return true in case of successful download, false otherwise
     */
    public boolean isDownloaded() {
        return downloaded;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return downloadFile((String[]) params);
    }
}
