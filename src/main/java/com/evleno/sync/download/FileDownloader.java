/*
 * Performs one authenticated HTTP GET and hands the response to fileSaver, which was built with
 * the destination path. execute2 checks the URL and path, creates parent directories, adds auth
 * and client headers, and optionally attaches a network progress interceptor. It then runs the
 * call synchronously and reports a size mismatch through progressListener before saving. I/O and
 * illegal-argument failures are logged and wrapped in DownloadException, while save failures
 * propagate as SaveToFileException. The listeners and fileSize are read when execute2 runs, so set
 * them first.
 */
package com.evleno.sync.download;

import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.evleno.api.exceptions.SaveToFileException;
import com.evleno.model.SPUserInfo;

import java.io.File;
import java.io.IOException;

import app.ui.JsonCrmFieldsTask;
import app.ui.Logger;
import app.ui.OkHttpUtils;
import app.ui.ProgressInterceptor;
import app.ui.ResponseParser;
import app.ui.TextHelper;
import app.ui.UnreadSummary;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

final public class FileDownloader
{
    public interface ProgressListener
    {
        void onProgress(long totalExpected, long totalDownloaded);
    }

    final static public class DownloadException extends Exception
    {
        DownloadException(String detailMessage)
        {
            super(detailMessage);
        }

        DownloadException(Throwable cause)
        {
            super(cause);
        }
    }

    private SPUserInfo userInfo;
    private String destinationPath;
    private ResponseParser<?> fileSaver;

    private String url;

    public ProgressListener progressListener;
    public ProgressInterceptor.ProgressListener interceptorListener;

    /**
     * Expected size in bytes; execute2 compares it with the response's content length.
     */
    public long fileSize;

    public FileDownloader(SPUserInfo userInfo, String url, String destinationPath)
    {
        this.userInfo = userInfo;
        this.url = url;
        this.destinationPath = destinationPath;
        this.fileSaver = new JsonCrmFieldsTask(destinationPath);
    }

    /**
     * Runs the request synchronously on the calling thread. The returned Response has already been
     * passed to the saver.
     */
    public final Response execute2() throws DownloadException, SaveToFileException
    {
        if (TextHelper.isEmpty(this.url))
        {
            // FAIL - should not be empty
            throw new DownloadException("Download Url is empty!");
        }

        if (TextHelper.isEmpty(this.destinationPath))
        {
            // FAIL - path required
            throw new DownloadException("Destination is empty!");
        }

        try
        {
            File file = new File(this.destinationPath);
            //noinspection ResultOfMethodCallIgnored
            file.getParentFile().mkdirs();

            // Request the file
            Request.Builder builder = new Request.Builder().url(url);
            // The key header and the bearer token are each sent only when present, so a request
            // can carry both, one or neither.
            if (userInfo != null && !TextUtils.isEmpty(userInfo.apiKey))
            {
                builder.addHeader("EvlenoAuthorizationKey", userInfo.apiKey);
            }
            if (userInfo != null && !TextUtils.isEmpty(userInfo.apiKeyV3))
            {
                final String value = "Bearer " + userInfo.apiKeyV3;
                builder.addHeader("Authorization", value);
            }

            builder.addHeader("X-Evleno-Id-Format", "DB");
            // The request date is in whole seconds, e.g. 1234567 ms becomes "1234".
            builder.addHeader("X-Evleno-Client-Request-Date", String.valueOf(System.currentTimeMillis() / 1000));
            UnreadSummary.addRequestHeaders(this.userInfo, builder);

            OkHttpClient client = OkHttpUtils.getClient();
            // A per-call client is derived only when progress is wanted; newBuilder keeps the base
            // client's settings and connection pool.
            if (interceptorListener != null)
            {
                client = client.newBuilder()
                        .addNetworkInterceptor(new ProgressInterceptor(this.interceptorListener))
                        .build();
            }
            Response response = client.newCall(builder.build()).execute();

            if (response.isSuccessful() && progressListener != null)
            {
                ResponseBody body = response.body();
                if (body != null)
                {
                    long total = body.contentLength();
                    // Called as onProgress(expected, reported), and only when the two differ. For
                    // example, fileSize 0 with a content length of 500 gives onProgress(0, 500).
                    // contentLength is -1 when the length is unknown.
                    if (total != fileSize)
                    {
                        progressListener.onProgress(fileSize, total);
                    }
                }
            }

            // write to disk
            this.fileSaver.parse(response);

            return response;
        } catch (SaveToFileException ex)
        {
            // Save failures propagate unchanged instead of being wrapped.
            throw ex;
        }
        catch (IOException ex)
        {
            Logger.warning("FileDownload", ex.getMessage(), ex);

            throw new DownloadException(ex);
        }
        catch (IllegalArgumentException ex)
        {
            Logger.warning("FileDownload", ex.getMessage(), ex);
            Crashlytics.logException(ex);

            throw new DownloadException(ex);
        }
    }
}
