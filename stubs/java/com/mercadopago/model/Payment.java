// Stand-in for com.mercadopago.model.Payment: the MercadoPago SDK is not served here. A payment as
// the checkout hands it back in the "payment" result extra (JSON). The stand-in checkout never
// hands one back: it always returns unpaid (see MercadoPagoCheckout).
package com.mercadopago.model;

public class Payment {

    private Long id;
    private String status;

    private Payment() {
    }

    public Long getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }
}
