package com.melrolor.group.api;

import org.json.JSONObject;

/**
 * Implemented by the game: the SDK reports each result here.
 */
public interface TYCallback {

    void initNotify(int code);

    void loginNotify(int code, JSONObject user);

    void switchAccountNotify(int code);

    void payNotify(int code, JSONObject order);

    void exitGame(int code);

    void realNameNotify(int code, JSONObject info);
}
