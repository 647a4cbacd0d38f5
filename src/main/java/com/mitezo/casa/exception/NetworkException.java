/*
 * Checked exception for a failed HTTP request, built from a message, as Network does for a non-2xx
 * status, or from the IO or URI error it wraps.
 */
package com.mitezo.casa.exception;

/**
 * 网络请求失败：连接错误或 HTTP 状态不是 2xx
 */
public class NetworkException extends Exception {

    public NetworkException(String message) {
        super(message);
    }

    public NetworkException(Throwable cause) {
        super(cause);
    }
}
