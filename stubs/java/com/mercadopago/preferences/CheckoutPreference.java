// Stand-in for com.mercadopago.preferences.CheckoutPreference: the MercadoPago SDK is not served here.
// The payment preference the app's server created; the app only passes it on (and to Gson).
package com.mercadopago.preferences;

public class CheckoutPreference {

    private String id;

    private CheckoutPreference() {
    }
}
