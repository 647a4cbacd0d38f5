// Stand-in for the WeChat SDK: a request the app sends to WeChat.
package com.tencent.mm.sdk.openapi;

/**
 * This is empty here, while the WeChat SDK's BaseReq has a transaction field and getType.
 */
public abstract class BaseReq {
}
