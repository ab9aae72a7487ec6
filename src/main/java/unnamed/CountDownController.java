/*
 * Runs an Android CountDownTimer toward an end time kept in Preferences, and sends each one-second
 * tick, as formatted parts, and the finish to an optional listener. start cancels any running
 * timer and sets the end time to one day ahead if none is stored. It finishes at once if the end
 * time has already passed. Reaching the end stores 0 under the same key; since 0 differs from the
 * -1 default, later starts go straight to finished instead of beginning a new day.
 */
package unnamed;

import android.os.CountDownTimer;

import java.util.concurrent.TimeUnit;

/**
 * 倒计时控制器
 */
public class CountDownController {
    private Listener listener;

    /**
     * 接收计时器回调的侦听器。
     */
    public interface Listener {
        /**
         * 时间更新时调用。
         *
         * @param values 格式化后的剩余时间
         */
        void onTimeUpdate(String[] values);

        /**
         * 在计时器结束时调用。
         */
        void onFinished();
    }

    /**
     * 取消任何正在运行的计时器。
     */
    public void cancelTimer() {
        if (null != this.timer) {
            this.timer.cancel();
            // Nulling the field lets later start and cancel calls see that no timer is running.
            this.timer = null;
        }
    }

    private CountDownTimer timer;

    /**
     * 设置侦听器。
     *
     * @param listener 调用到的侦听器。
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * 启动计时器：使用存储的结束时间，
     * 没有存储时间时从现在起一天后结束。
     */
    public void start() {
        this.cancelTimer();
        long futureTime = Preferences.getLong("hw9gZ4KI", -1L);
        long currentTime = System.currentTimeMillis();
        // -1 is the default meaning no end time is stored; the first start fixes it at now plus
        // 86,400,000 ms.
        if (futureTime == -1) {
            futureTime = currentTime + TimeUnit.DAYS.toMillis(1);
            Preferences.putLong("hw9gZ4KI", futureTime);
        }

        long delta = futureTime - currentTime;
        if (delta <= 0) { // 已经到期
            // Storing 0 keeps later starts in this branch instead of scheduling a new day.
            Preferences.putLong("hw9gZ4KI", 0L);
            if (this.listener != null) {
                this.listener.onFinished();
            }
            return;
        }
        // With a 1000 ms interval, onTick fires about once per second until delta has elapsed.
        this.timer = new CountDownTimer(delta, 1000) {
            @Override
            public void onFinish() {
                Preferences.putLong("hw9gZ4KI", 0L);
                // The listener is read at each callback, so a listener set or cleared after start
                // still takes effect.
                if (getListener(CountDownController.this) != null) {
                    getListener(CountDownController.this).onFinished();
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                if (getListener(CountDownController.this) != null) {
                    String[] values = DurationFormatter.toParts(millisUntilFinished);
                    getListener(CountDownController.this).onTimeUpdate(values);
                }
            }
        };
        this.timer.start();
    }

    /**
     * Static accessor that the anonymous timer uses to read the listener field.
     */
    static Listener getListener(CountDownController countDownController) {
        return countDownController.listener;
    }
}
