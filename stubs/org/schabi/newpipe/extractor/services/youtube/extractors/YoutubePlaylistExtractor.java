// Stand-in for the NewPipe extractor's YouTube playlist extractor: the pages of the playlist named
// by the list= parameter of a playlist or watch address, first page <youtube.url>/playlist?list=<id>.
package org.schabi.newpipe.extractor.services.youtube.extractors;

import org.schabi.newpipe.extractor.ListExtractor;
import org.schabi.newpipe.extractor.exceptions.ExtractionException;
import org.schabi.newpipe.extractor.services.youtube.YoutubeService;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;

public class YoutubePlaylistExtractor extends ListExtractor<StreamInfoItem> {

    public YoutubePlaylistExtractor(String url) throws ExtractionException {
        super(YoutubeService.getBaseUrl() + "/playlist?list=" + listId(url));
    }

    private static String listId(String url) throws ExtractionException {
        String query = url.substring(url.indexOf('?') + 1);
        for (String param : query.split("&")) {
            if (param.startsWith("list=")) {
                return param.substring("list=".length());
            }
        }
        throw new ExtractionException("Not a playlist address: " + url);
    }
}
