// Stand-in for the NewPipe extractor's NewPipe entry point: holds the Downloader the extractors use.
package org.schabi.newpipe.extractor;

import org.schabi.newpipe.extractor.downloader.Downloader;

public class NewPipe {
    private static Downloader downloader;

    public static void init(Downloader d) {
        downloader = d;
    }

    public static Downloader getDownloader() {
        return downloader;
    }
}
