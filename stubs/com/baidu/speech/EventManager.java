/* Stand-in for the Baidu speech SDK (com.baidu.speech): the engine handle; commands go in through send(). */
package com.baidu.speech;

public interface EventManager {
    void registerListener(EventListener listener);

    void send(String name, String params, byte[] data, int offset, int length);
}
