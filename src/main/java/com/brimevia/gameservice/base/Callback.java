/*
 * Receives one asynchronous result through handle, or a failure through exception.
 */
package com.brimevia.gameservice.base;

import com.brimevia.gameservice.network.ActionException;

public interface Callback<T> {

    void handle(T t);

    void exception(ActionException e);
}
