// Stand-in for the NewPipe extractor's YouTube service: makes the search and playlist extractors.
// Its base address is the system property youtube.url, by default YouTube's own.
package org.schabi.newpipe.extractor.services.youtube;

import org.schabi.newpipe.extractor.exceptions.ExtractionException;
import org.schabi.newpipe.extractor.services.youtube.extractors.YoutubePlaylistExtractor;
import org.schabi.newpipe.extractor.services.youtube.extractors.YoutubeSearchExtractor;

public class YoutubeService {

    public static String getBaseUrl() {
        return System.getProperty("youtube.url", "https://www.youtube.com");
    }

    public YoutubeSearchExtractor getSearchExtractor(String query) throws ExtractionException {
        return new YoutubeSearchExtractor(query);
    }

    public YoutubePlaylistExtractor getPlaylistExtractor(String url) throws ExtractionException {
        return new YoutubePlaylistExtractor(url);
    }
}
