// Stand-in for the NewPipe extractor's ChannelInfoItem: a channel entry among search results.
package org.schabi.newpipe.extractor.channel;

import org.schabi.newpipe.extractor.InfoItem;

public class ChannelInfoItem extends InfoItem {

    public ChannelInfoItem(String url, String name, String thumbnailUrl) {
        super(url, name, thumbnailUrl);
    }
}
