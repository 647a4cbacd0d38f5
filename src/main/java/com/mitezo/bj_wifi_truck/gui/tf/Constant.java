package com.mitezo.bj_wifi_truck.gui.tf;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Constant {

    /**
     * Keys must be lower case, since lookups lower-case the extension first; a repeated key would
     * keep its later pair because put overwrites.
     */
    private static final String[][] MIME_TABLE = {
            {"apk", "application/vnd.android.package-archive"},
            {"txt", "text/plain"}, {"log", "text/plain"}, {"xml", "text/xml"},
            {"htm", "text/html"}, {"html", "text/html"}, {"csv", "text/csv"},
            {"jpg", "image/jpeg"}, {"jpeg", "image/jpeg"}, {"png", "image/png"},
            {"gif", "image/gif"}, {"bmp", "image/bmp"}, {"webp", "image/webp"},
            {"mp3", "audio/mpeg"}, {"wav", "audio/x-wav"}, {"ogg", "audio/ogg"},
            {"m4a", "audio/mp4"}, {"amr", "audio/amr"},
            {"mp4", "video/mp4"}, {"3gp", "video/3gpp"}, {"avi", "video/x-msvideo"},
            {"mkv", "video/x-matroska"}, {"rmvb", "application/vnd.rn-realmedia-vbr"},
            {"pdf", "application/pdf"}, {"doc", "application/msword"},
            {"docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
            {"xls", "application/vnd.ms-excel"},
            {"xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
            {"ppt", "application/vnd.ms-powerpoint"},
            {"pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
            {"zip", "application/zip"}, {"rar", "application/x-rar-compressed"},
            {"gz", "application/gzip"}, {"tar", "application/x-tar"},
    };

    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        for (String[] pair : MIME_TABLE) {
            MIME_TYPES.put(pair[0], pair[1]);
        }
    }

    /** 按扩展名取 MIME 类型，未知的扩展名返回通配类型 */
    public static String getMIMEType(String fileName) {
        String type = MIME_TYPES.get(FileUtils.getFileType(fileName).toLowerCase(Locale.US));
        return type == null ? "*/*" : type;
    }
}
