// Stand-in for the uni-app native-plugin SDK (io.dcloud.feature.uniapp): the page's callback handed to a module method;
// invoke answers once, invokeAndKeepAlive answers and keeps the callback for more answers.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
