package com.belvenor.utils;

public class RetrofitClient {
    /** Base URL of the channel server, ends with "/". */
    public static String baseUrl = "";
}
