package com.renbetix.ui;

/**
 * Callback of download operation
 *
 */
interface DownloadCallback {
    /**
     * Notifies about end of download operation
     *
     * @param url result of the download task
     */
    public void onDownloadComplete(String url);
}
