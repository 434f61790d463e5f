/*
 * Contract for a startable, stoppable component with interval and tag settings.
 */
package cn.m4399.analy;

public interface Tracker extends JsonConvertible {

    void start();

    void setInterval(long millis);

    void setTag(String tag);

    void stop();
}
