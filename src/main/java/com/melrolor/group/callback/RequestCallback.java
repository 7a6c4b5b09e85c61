/*
 * Receives one server answer: data on success, otherwise code and message.
 */
package com.melrolor.group.callback;

public interface RequestCallback<T> {

    void onSuccess(T result);

    void onFailure(int code, String msg);
}
