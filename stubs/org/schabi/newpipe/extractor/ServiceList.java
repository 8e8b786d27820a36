// Stand-in for the NewPipe extractor's ServiceList: the one service the app uses.
package org.schabi.newpipe.extractor;

import org.schabi.newpipe.extractor.services.youtube.YoutubeService;

public class ServiceList {
    public static final YoutubeService YouTube = new YoutubeService();
}
