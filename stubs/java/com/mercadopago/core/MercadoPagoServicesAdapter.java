// Stand-in for com.mercadopago.core.MercadoPagoServicesAdapter: the MercadoPago SDK is not served by
// any registry reachable here, and MercadoPago's API is not reachable either. getPreference looks
// the preference up at the base URL given by the system property "sem.mercadopago" (GET
// {base}/checkout/preferences/{id}?public_key={key}) when that property is set and the address
// answers; otherwise it calls back success with a CheckoutPreference holding only the id.
package com.mercadopago.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mercadopago.callbacks.Callback;
import com.mercadopago.model.ApiException;
import com.mercadopago.preferences.CheckoutPreference;
import com.mercadopago.util.JsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class MercadoPagoServicesAdapter {

    private static final String TAG = "MercadoPagoStandIn";
    /** Setting: base URL of a MercadoPago-like API to look preferences up at (unset: none). */
    private static final String API_PROPERTY = "sem.mercadopago";

    private final Context context;
    private final String publicKey;

    private MercadoPagoServicesAdapter(Builder builder) {
        this.context = builder.context;
        this.publicKey = builder.publicKey;
    }

    public void getPreference(final String checkoutPreferenceId, final Callback<CheckoutPreference> callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final String base = System.getProperty(API_PROPERTY, "");
        if (base.isEmpty()) {
            final CheckoutPreference preference = preferenceWithId(checkoutPreferenceId);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.success(preference);
                }
            });
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Runnable answer = lookUp(base, checkoutPreferenceId, callback);
                mainHandler.post(answer);
            }
        }, "mercadopago-getPreference").start();
    }

    /** Runs off the main thread; returns what to run on the main thread. */
    private Runnable lookUp(String base, String id, final Callback<CheckoutPreference> callback) {
        HttpURLConnection connection = null;
        try {
            String address = base.replaceAll("/+$", "") + "/checkout/preferences/"
                    + URLEncoder.encode(String.valueOf(id), "UTF-8")
                    + "?public_key=" + URLEncoder.encode(String.valueOf(publicKey), "UTF-8");
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setRequestProperty("Accept", "application/json");
            final int code = connection.getResponseCode();
            InputStream stream = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            final String body = stream == null ? "" : readAll(stream);
            if (code >= 200 && code < 300) {
                CheckoutPreference found;
                try {
                    found = JsonUtil.getInstance().fromJson(body, CheckoutPreference.class);
                } catch (JsonParseException e) {
                    found = null;
                }
                if (found != null) {
                    final CheckoutPreference preference = found;
                    return new Runnable() {
                        @Override
                        public void run() {
                            callback.success(preference);
                        }
                    };
                }
                return failure(callback, code, "Unreadable preference answer: " + body);
            }
            return failure(callback, code, body);
        } catch (IOException unreachable) {
            Log.w(TAG, "MercadoPago API at " + base + " not reachable (" + unreachable + "); using preference " + id + " as given");
            final CheckoutPreference preference = preferenceWithId(id);
            return new Runnable() {
                @Override
                public void run() {
                    callback.success(preference);
                }
            };
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** The error body is MercadoPago's error JSON when it parses as one; else a message is made. */
    private static Runnable failure(final Callback<CheckoutPreference> callback, int code, String body) {
        ApiException parsed = null;
        try {
            parsed = JsonUtil.getInstance().fromJson(body, ApiException.class);
        } catch (JsonParseException notJson) {
            // made below
        }
        if (parsed == null || parsed.getMessage() == null) {
            JsonObject error = new JsonObject();
            error.addProperty("message", "HTTP " + code + (body == null || body.isEmpty() ? "" : ": " + body));
            error.addProperty("status", code);
            parsed = JsonUtil.getInstance().fromJson(error.toString(), ApiException.class);
        }
        final ApiException apiException = parsed;
        return new Runnable() {
            @Override
            public void run() {
                callback.failure(apiException);
            }
        };
    }

    private static CheckoutPreference preferenceWithId(String id) {
        JsonObject preference = new JsonObject();
        preference.addProperty("id", id);
        return JsonUtil.getInstance().fromJson(preference.toString(), CheckoutPreference.class);
    }

    private static String readAll(InputStream stream) throws IOException {
        try (InputStream in = stream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    public static class Builder {

        private Context context;
        private String publicKey;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setPublicKey(String publicKey) {
            this.publicKey = publicKey;
            return this;
        }

        public MercadoPagoServicesAdapter build() {
            if (context == null) {
                throw new IllegalStateException("context is null");
            }
            return new MercadoPagoServicesAdapter(this);
        }
    }
}
