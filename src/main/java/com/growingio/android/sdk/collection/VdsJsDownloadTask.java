/*
 * Background task that requests the hybrid script using the stored last-modified time, writes the
 * body to the file path passed as its first argument when the server's modification time is newer,
 * and stores the server's time in config. Only a 200 response changes anything; an IOException is
 * printed and the task returns null.
 */
package com.growingio.android.sdk.collection;

import android.os.AsyncTask;
import android.util.Pair;

import com.growingio.android.sdk.util.FileUtils;
import com.growingio.android.sdk.util.HttpRequestBuilder;
import com.growingio.android.sdk.util.HttpResponse2;

import java.io.IOException;

class VdsJsDownloadTask extends AsyncTask<String, Void, Void> {

    final VdsJsHelper helper;

    VdsJsDownloadTask(VdsJsHelper helper){
        this.helper=helper;
    }

    @Override
    protected Void doInBackground(String... strings) {
        // Passed to the request builder and reused below to compare against the response's time.
        long lastModified = GConfig.getInstance().getVdsJsLastModified();;
        try {
            final HttpResponse2 response = new HttpRequestBuilder()
                    .url("https://assets.sdk.example/javascripts/vds_hybrid.min.js")
                    .lastModified(lastModified)
                    .build();

            Pair<Integer, byte[]> result = response.getCodeAndBody();

            if (result.first == 200) {
                long responseModified = response.getLastModified();
                // only overwrite the cached script when the server copy is newer
                if (responseModified > lastModified) {
                    FileUtils.writeFile(result.second, strings[0]);
                }
                // Stored even when not newer: stored 500 and response 400 skip the write but leave
                // 400 stored.
                GConfig.getInstance().setVdsJsLastModified(responseModified);

            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
