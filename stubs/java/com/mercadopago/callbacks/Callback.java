// Stand-in for com.mercadopago.callbacks.Callback: the MercadoPago SDK is not served by any registry
// reachable here. Result of an asynchronous MercadoPago call, delivered on the main thread.
package com.mercadopago.callbacks;

import com.mercadopago.model.ApiException;

public abstract class Callback<T> {

    public abstract void success(T t);

    public abstract void failure(ApiException apiException);
}
