/* Stand-in for the Fyber ad SDK: the answer to a virtual currency request. */
package com.fyber.requesters;

import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.currency.VirtualCurrencyResponse;

public interface VirtualCurrencyCallback {

    void onSuccess(VirtualCurrencyResponse virtualCurrencyResponse);

    void onRequestError(RequestError requestError);

    void onError(VirtualCurrencyErrorResponse errorResponse);
}
