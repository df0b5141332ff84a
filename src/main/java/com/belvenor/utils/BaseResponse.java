package com.belvenor.utils;

/** Base of the beans the channel server answers with. */
public class BaseResponse {
}
