package com.solleza.benfeito;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads sUrl[0] to the file path sUrl[1] off the UI thread. A partial wake lock and a progress
 * dialog are held from onPreExecute until showResult.
 */
public class FileDownloadTask extends AsyncTask<String, Integer, String> {
    public DownloadListener listener;
    String destPath;
    private Context context;
    private PowerManager.WakeLock wakeLock;
    ProgressDialog progressDialog;

    public FileDownloadTask(Context context) {
        this.context = context;
    }

    /**
     * Returns null when cancelled, the exception text or the response code on failure, and " " on
     * success. A download that fails midway deletes its partial file.
     */
    protected String download(String... sUrl) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(sUrl[0]);
            destPath = sUrl[1];
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();
            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // Content length is -1 when the server sends none. Then no progress is published
                // and the dialog stays indeterminate.
                int fileLength = connection.getContentLength();
                // download the file
                input = connection.getInputStream();
                output = new FileOutputStream(destPath);
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // stop early when the task has been cancelled
                    if (isCancelled()) {
                        output.close();
                        input.close();
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } else {
                return "HTTP " + connection.getResponseCode();
            }
        } catch (Exception e) {
            if (output != null) new File(destPath).delete();
            return e.toString();
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException ignored) {
            }

            if (connection != null) {
                connection.disconnect();
            }

        }
        return " ";
    }

    /**
     * Runs on the UI thread and releases the wake lock taken in onPreExecute. Only a download that
     * returned " " and left the destination file is reported as a success.
     */
    protected void showResult(String result) {
        progressDialog.dismiss();
        wakeLock.release();
        File file = new File(destPath);
        if (" ".equals(result) && file.exists()) {
            if (listener != null) {
                listener.onDownloaded(file);
            }
            AppHelper.showToast(context, "دانلود با موفقیت پایان یافت");

        }
    }

    protected void updateProgress(Integer... values) {
        super.onProgressUpdate(values);
        // The first progress value turns the spinner into a 0 to 100 bar.
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        progressDialog.setProgress(values[0]);

    }

    @Override
    protected String doInBackground(String... sUrl) {
        return download(sUrl);
    }

    @Override
    protected void onPostExecute(String result) {
        showResult(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // take CPU lock to prevent CPU from going off if the user
        // presses the power button during download
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen is off. The class name serves
        // as the lock's tag.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                getClass().getName());
        wakeLock.acquire();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("لطفا منتظر بمانید");
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(true);

        progressDialog.show();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        updateProgress(values);
    }
}
