// Stand-in for com.mercadopago.core.MercadoPagoCheckout: the MercadoPago SDK is not served by any
// registry reachable here, and no payment can be made. The checkout always ends UNPAID: it returns
// to the calling activity with CHECKOUT_REQUEST_CODE and RESULT_CANCELED and no payment, as when
// the user backs out of the real checkout. It has no way to answer paid.
package com.mercadopago.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mercadopago.preferences.CheckoutPreference;
import com.mercadopago.preferences.DecorationPreference;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MercadoPagoCheckout {

    public static final int CHECKOUT_REQUEST_CODE = 5;
    public static final int PAYMENT_RESULT_CODE = 7;

    private static final String TAG = "MercadoPagoStandIn";

    private MercadoPagoCheckout() {
    }

    public static class Builder {

        private Activity activity;
        private String publicKey;
        private CheckoutPreference checkoutPreference;
        private DecorationPreference decorationPreference;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setPublicKey(String publicKey) {
            this.publicKey = publicKey;
            return this;
        }

        public Builder setCheckoutPreference(CheckoutPreference checkoutPreference) {
            this.checkoutPreference = checkoutPreference;
            return this;
        }

        public Builder setDecorationPreference(DecorationPreference decorationPreference) {
            this.decorationPreference = decorationPreference;
            return this;
        }

        public void startForPayment() {
            if (activity == null) {
                throw new IllegalStateException("activity is null");
            }
            if (checkoutPreference == null) {
                throw new IllegalStateException("checkout preference is null");
            }
            final Activity caller = activity;
            Log.i(TAG, "No MercadoPago checkout here: returning unpaid (RESULT_CANCELED) to " + caller.getClass().getSimpleName());
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (caller.isFinishing() || caller.isDestroyed()) {
                        return;
                    }
                    deliverResult(caller, CHECKOUT_REQUEST_CODE, Activity.RESULT_CANCELED, null);
                }
            });
        }
    }

    /** Calls the caller's (protected) onActivityResult, as returning from a started activity does. */
    private static void deliverResult(Activity caller, int requestCode, int resultCode, Intent data) {
        try {
            Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            onActivityResult.setAccessible(true);
            onActivityResult.invoke(caller, requestCode, resultCode, data);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot return the checkout result to " + caller, e);
        }
    }
}
