// Stand-in for com.mercadopago.model.ApiException: the MercadoPago SDK is not served here. The error
// body of a MercadoPago API answer, parsed from its JSON (message, error, status).
package com.mercadopago.model;

public class ApiException {

    private String message;
    private String error;
    private Integer status;

    private ApiException() {
    }

    public String getMessage() {
        return message;
    }
}
