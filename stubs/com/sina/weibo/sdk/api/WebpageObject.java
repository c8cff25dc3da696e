// Stand-in for the Weibo SDK's WebpageObject: a web page card of a Weibo message.
package com.sina.weibo.sdk.api;

public class WebpageObject {
    public String identify;
    public String title;
    public String description;
    public byte[] thumbData;
    public String actionUrl;
    public String defaultText;
}
