// Stand-in for the NewPipe extractor's ListExtractor: fetches the pages of a list through the
// Downloader given to NewPipe.init and reads each answer into its items and the next Page.
package org.schabi.newpipe.extractor;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.schabi.newpipe.extractor.channel.ChannelInfoItem;
import org.schabi.newpipe.extractor.downloader.Downloader;
import org.schabi.newpipe.extractor.downloader.Response;
import org.schabi.newpipe.extractor.exceptions.ExtractionException;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;

/**
 * A page answer is a JSON object: "items", an array of objects with "type" ("stream" or
 * "channel"), "url", "name", "thumbnail" and, for streams, "uploader"; and "next", the address
 * of the next page relative to this one, left out on the last page.
 */
public abstract class ListExtractor<R extends InfoItem> {
    private final String url;
    private InfoItemsPage<R> initialPage;

    protected ListExtractor(String url) {
        this.url = url;
    }

    public void fetchPage() throws IOException, ExtractionException {
        initialPage = getPage(new Page(url));
    }

    public InfoItemsPage<R> getInitialPage() throws IOException, ExtractionException {
        if (initialPage == null) {
            fetchPage();
        }
        return initialPage;
    }

    @SuppressWarnings("unchecked")
    public InfoItemsPage<R> getPage(Page page) throws IOException, ExtractionException {
        if (page == null) {
            throw new ExtractionException("No next page");
        }
        Downloader downloader = NewPipe.getDownloader();
        if (downloader == null) {
            throw new ExtractionException("NewPipe.init was not called");
        }
        Response response = downloader.get(page.getUrl());
        if (response.responseCode() != 200) {
            throw new ExtractionException("HTTP " + response.responseCode() + " for " + page.getUrl());
        }
        try {
            JSONObject answer = new JSONObject(response.responseBody());
            JSONArray array = answer.getJSONArray("items");
            List<R> items = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                if ("channel".equals(item.getString("type"))) {
                    items.add((R) new ChannelInfoItem(item.getString("url"), item.getString("name"), item.getString("thumbnail")));
                } else {
                    items.add((R) new StreamInfoItem(item.getString("url"), item.getString("name"), item.getString("thumbnail"),
                            item.getString("uploader")));
                }
            }
            Page nextPage = null;
            if (!answer.isNull("next")) {
                nextPage = new Page(new URL(new URL(page.getUrl()), answer.getString("next")).toString());
            }
            return new InfoItemsPage<>(items, nextPage);
        } catch (JSONException e) {
            throw new ExtractionException("Unreadable page " + page.getUrl(), e);
        }
    }

    public static class InfoItemsPage<T extends InfoItem> {
        private final List<T> items;
        private final Page nextPage;

        public InfoItemsPage(List<T> items, Page nextPage) {
            this.items = items;
            this.nextPage = nextPage;
        }

        public List<T> getItems() {
            return items;
        }

        public Page getNextPage() {
            return nextPage;
        }
    }
}
