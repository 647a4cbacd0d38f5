/*
 * Checked exception for a server reply that reports failure, holding the server's error number
 * beside the message. The TYPE enum lists app-side cases with a fixed number and text, so new
 * ApiException(TYPE.JSON_FORMAT_ERROR) has errNo -1.
 */
package com.mitezo.casa.exception;

/**
 * 接口返回失败：服务器的错误号与错误信息
 */
public class ApiException extends Exception {

    public enum TYPE {
        JSON_FORMAT_ERROR(-1, "数据格式错误");

        private final int errNo;
        private final String errMessage;

        TYPE(int errNo, String errMessage) {
            this.errNo = errNo;
            this.errMessage = errMessage;
        }
    }

    private final int errNo;

    public ApiException(int errNo, String msg) {
        super(msg);
        this.errNo = errNo;
    }

    public ApiException(TYPE type) {
        this(type.errNo, type.errMessage);
    }

    public int getErrNo() {
        return errNo;
    }

    public String getErrMessage() {
        return getMessage();
    }
}
