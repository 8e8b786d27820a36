package com.lanrivan.freemusic_unlimitedmusic.newPipeDownloader;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.schabi.newpipe.extractor.downloader.Downloader;
import org.schabi.newpipe.extractor.downloader.Request;
import org.schabi.newpipe.extractor.downloader.Response;

/**
 * The Downloader handed to NewPipe.init: every page the extractors ask for is fetched over HTTP
 * with one shared OkHttp client.
 */
public class DownloaderTestImpl extends Downloader {
    private static DownloaderTestImpl instance;
    private final OkHttpClient client;

    private DownloaderTestImpl() {
        client = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    // Search and the loaders call this from their own threads, so the one instance is made under a lock.
    public static synchronized DownloaderTestImpl getInstance() {
        if (instance == null) {
            instance = new DownloaderTestImpl();
        }
        return instance;
    }

    @Override
    public Response execute(Request request) throws IOException {
        okhttp3.Request okRequest = new okhttp3.Request.Builder()
                .url(request.url())
                .method(request.httpMethod(), null)
                .build();
        // A call's body is never null for execute(); closing the response frees its connection.
        try (okhttp3.Response response = client.newCall(okRequest).execute()) {
            return new Response(response.code(), response.body().string());
        }
    }
}
