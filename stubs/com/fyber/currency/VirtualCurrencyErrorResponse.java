/* Stand-in for the Fyber ad SDK: a refused virtual currency request. */
package com.fyber.currency;

public class VirtualCurrencyErrorResponse {

    private final String errorMessage;

    public VirtualCurrencyErrorResponse(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
