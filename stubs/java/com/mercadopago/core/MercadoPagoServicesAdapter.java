// Stand-in for com.mercadopago.core.MercadoPagoServicesAdapter: the MercadoPago SDK is not served by
// any registry reachable here, and MercadoPago's API is not reachable either. getPreference calls
// back success with a CheckoutPreference holding only the id that the app's server gave.
package com.mercadopago.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.mercadopago.callbacks.Callback;
import com.mercadopago.preferences.CheckoutPreference;
import com.mercadopago.util.JsonUtil;

public class MercadoPagoServicesAdapter {

    private MercadoPagoServicesAdapter() {
    }

    public void getPreference(final String checkoutPreferenceId, final Callback<CheckoutPreference> callback) {
        JsonObject json = new JsonObject();
        json.addProperty("id", checkoutPreferenceId);
        final CheckoutPreference preference = JsonUtil.getInstance().fromJson(json.toString(), CheckoutPreference.class);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.success(preference);
            }
        });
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
            return new MercadoPagoServicesAdapter();
        }
    }
}
