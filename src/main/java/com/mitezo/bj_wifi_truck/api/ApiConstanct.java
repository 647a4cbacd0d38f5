/*
 * Holds JSON field names and values shared by the API layer and its callers. Api.verify compares
 * the STATUS field against OK. detecLocalDevice returns strings equal to OK and FAIL.
 */
package com.mitezo.bj_wifi_truck.api;

public class ApiConstanct {
    // API 返回字段
    public static final String STATUS = "status";               // 请求结果
    public static final String OK = "ok";                       // 请求成功
    public static final String USER_TYPE = "utype";             // 用户类型
    public static final String REAL_USER = "real";              // 真是用户
    public static final String MOBILE = "mobile";               // 手机号码
    public static final String ERROR_NO = "errno";              // 请求错误号
    /**
     * verify reads this key first and falls back to "errmsg" when a response lacks it.
     */
    public static final String ERROR_MESSAGE = "errmesg";       // 请求错误信息
    public static final String FAIL = "fail";                   // 请求失败
    public static final String VERSION = "ver";                 // 版本号
    public static final String RESPONSE_DATA = "data";          // 返回数据
    public static final String HAS_BIND = "has_bind";           // 是否绑定
    public static final String UID = "uid";
    public static final String URL = "url";
}
