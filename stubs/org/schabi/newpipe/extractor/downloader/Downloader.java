// Stand-in for the NewPipe extractor's Downloader (the library is not served here): the HTTP
// client the extractors fetch their pages through; the app supplies it to NewPipe.init.
package org.schabi.newpipe.extractor.downloader;

import java.io.IOException;

public abstract class Downloader {

    public Response get(String url) throws IOException {
        return execute(new Request("GET", url));
    }

    public abstract Response execute(Request request) throws IOException;
}
