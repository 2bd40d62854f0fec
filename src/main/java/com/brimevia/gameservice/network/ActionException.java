/*
 * A failure that carries an int code, also put in its message as "code N".
 */
package com.brimevia.gameservice.network;

public class ActionException extends Exception {

    public final int code;

    public ActionException(int code) {
        super("code " + code);
        this.code = code;
    }
}
