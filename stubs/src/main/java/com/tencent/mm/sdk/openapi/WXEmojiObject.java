// Stand-in for the WeChat SDK's emoji object.
package com.tencent.mm.sdk.openapi;

public class WXEmojiObject implements WXMediaMessage.IMediaObject {
    public String emojiPath;

    public void setEmojiPath(String path) {
        emojiPath = path;
    }
}
