// Stand-in for the NewPipe extractor's downloader Request: the method and address of one HTTP call.
package org.schabi.newpipe.extractor.downloader;

public class Request {
    private final String httpMethod;
    private final String url;

    public Request(String httpMethod, String url) {
        this.httpMethod = httpMethod;
        this.url = url;
    }

    public String httpMethod() {
        return httpMethod;
    }

    public String url() {
        return url;
    }
}
