package unnamed;

import android.content.Intent;

/**
 * 尝试使用意图执行工作时发生错误。
 */
public abstract class IntentException extends Exception {

    /**
     * 创建一个新的异常实例。
     *
     * @param message 问题的描述
     * @param intent  我们试图执行的Intent对象
     */
    public IntentException(String message, Intent intent) {
        // Only the message goes to Exception; the intent is held separately.
        super(message);
        this.intent = intent;
    }

    /**
     * 试图执行的意图
     */
    private final Intent intent;

}
