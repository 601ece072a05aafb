// Stand-in for com.mercadopago.util.JsonUtil: the MercadoPago SDK is not served here. The SDK's JSON
// reader, backed by Gson.
package com.mercadopago.util;

import com.google.gson.Gson;

public class JsonUtil {

    private static JsonUtil instance;

    private final Gson gson = new Gson();

    private JsonUtil() {
    }

    public static synchronized JsonUtil getInstance() {
        if (instance == null) {
            instance = new JsonUtil();
        }
        return instance;
    }

    public <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }
}
