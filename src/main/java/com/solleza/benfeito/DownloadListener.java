/*
 * Callback that receives the file once a download has completed.
 */
package com.solleza.benfeito;

import java.io.File;

public interface DownloadListener {
    public void onDownloaded(File file);
}
