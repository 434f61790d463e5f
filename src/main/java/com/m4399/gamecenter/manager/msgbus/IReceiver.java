package com.m4399.gamecenter.manager.msgbus;

/**
 * Receives the messages posted to SimpleBus under the key it was registered for.
 */
public interface IReceiver {

    void onReceive(String key, Object data);
}
