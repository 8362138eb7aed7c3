/*
 * Posts a full Message, or an empty one carrying only what, after delayMs.
 */
package adunit;

import android.os.Message;

/**
 * 延迟发送消息
 */
public interface DelayedMessenger {

    void sendMessageDelayed(Message msg, long delayMs);

    void sendEmptyMessageDelayed(int what, long delayMs);
}
