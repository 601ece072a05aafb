// Stand-in for com.mercadopago.preferences.DecorationPreference: the MercadoPago SDK is not served
// here. Colours of the checkout screens (the stand-in checkout shows none).
package com.mercadopago.preferences;

public class DecorationPreference {

    private final Integer baseColor;

    private DecorationPreference(Builder builder) {
        this.baseColor = builder.baseColor;
    }

    public static class Builder {

        private Integer baseColor;

        public Builder setBaseColor(int baseColor) {
            this.baseColor = baseColor;
            return this;
        }

        public DecorationPreference build() {
            return new DecorationPreference(this);
        }
    }
}
