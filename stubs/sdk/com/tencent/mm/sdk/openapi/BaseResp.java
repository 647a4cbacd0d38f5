// Stand-in for the WeChat SDK: WeChat's answer to a request.
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {

    /**
     * The WeChat SDK's BaseResp also has errStr and transaction; only errCode is kept here.
     */
    public int errCode;

    public abstract int getType();
}
