// Stand-in for the NewPipe extractor's YouTube search extractor: the result pages of one query,
// first page <youtube.url>/results?search_query=<query>.
package org.schabi.newpipe.extractor.services.youtube.extractors;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.schabi.newpipe.extractor.InfoItem;
import org.schabi.newpipe.extractor.ListExtractor;
import org.schabi.newpipe.extractor.exceptions.ExtractionException;
import org.schabi.newpipe.extractor.services.youtube.YoutubeService;

/**
 * The query is URL-encoded as UTF-8, so "lo fi" goes into the first page's address as lo+fi.
 */
public class YoutubeSearchExtractor extends ListExtractor<InfoItem> {

    public YoutubeSearchExtractor(String query) throws ExtractionException {
        super(YoutubeService.getBaseUrl() + "/results?search_query=" + encode(query));
    }

    private static String encode(String query) throws ExtractionException {
        try {
            return URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new ExtractionException("Cannot encode " + query, e);
        }
    }
}
