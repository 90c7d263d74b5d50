package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat SDK (not served): the shared message.
 */
public class WXMediaMessage {
    public final WXWebpageObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
