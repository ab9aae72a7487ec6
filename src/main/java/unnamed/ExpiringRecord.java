/*
 * Tracks an expiring value whose last update time is stored in Preferences under the config's key,
 * and offers two singletons built with a false and a true config flag. Expiry is the stored time
 * plus the config's stale offset; when nothing is stored and the minute offset is positive, it is
 * a session base time plus those minutes minus the stale offset instead. isValid returns true when
 * 15 seconds or less remain, and renewIfExpired then obtains a request, reusing an unfinished
 * active task or submitting a new RecordTask. A stored boolean preference makes both expiry checks
 * return false.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

/**
 * 过期记录基类
 * 根据指定配置维护过期时间
 */
public class ExpiringRecord extends RecordBase {
    private final ExpiryConfig config;
    private PendingJob pendingJob;
    private PendingJob pendingTask;


    ExpiringRecord(ExpiryConfig config) {
        this.config = config;
    }

    /**
     * 检索过期偏移量
     */
    private long getStaleOffset() {
        return this.config.getStaleOffset();
    }

    private static abstract class DefaultHolder {
        /**
         * The holder classes create each instance on first access, through JVM class
         * initialization.
         */
        static final ExpiringRecord instance = new ExpiringRecord(new ExpiryConfig(false));
    }

    private static abstract class DebugHolder {
        static final ExpiringRecord instance = new ExpiringRecord(new ExpiryConfig(true));
    }

    public static ExpiringRecord getInstance() {
        return DefaultHolder.instance;
    }

    public static ExpiringRecord getTestInstance() {
        return ExpiringRecord.DebugHolder.instance;
    }

    /**
     * 提供此记录的名称
     *
     * @return 配置中的名称
     */
    @Override
    public String getName() {
        return this.config.name;
    }


    @Override
    public void onStop(RecordTask task) {
        super.onStop(task);
        // 取消挂起的任务
        if (null != this.pendingTask) {
            // pendingTask keeps its reference after cancel; only releaseTask or setPendingTask
            // replace it.
            this.pendingTask.cancel();
        }
        // 取消挂起的工作并释放引用
        if (null != this.pendingJob) {
            this.pendingJob.cancel();
            this.pendingJob = null;
        }
    }

    /**
     * 任务附加时调用。
     *
     * @param task 被附加的任务
     */
    @Override
    public void onAttach(RecordTask task) {
        super.onAttach(task);
    }

    @Override
    public void onResume(RecordTask task) {
        super.onResume(task);
        this.setStoredTime(System.currentTimeMillis()); //重置我们的时间值
    }

    /**
     * 指示记录是否将在15秒内过期（或已过期）
     */
    public boolean isValid() {
        // With ads removed the record is exempt and never reports that it needs renewal.
        if (Preferences.getBoolean("kmgJSgyY", false)) {
            return false;
        }

        long timeElapsed = System.currentTimeMillis();
        // Compute how much time is left.
        long timeLeft = this.getExpiryTime() - timeElapsed;
        // True when at most 15,000 ms remain, and also once expired; for example, expiry at
        // now+10,000 gives true and at now+20,000 gives false.
        return timeLeft <= TimeUnit.SECONDS.toMillis(15);
    }

    /**
     * 指示当前记录是否已过期。
     */
    public boolean isExpired() {
        // Same preference exemption as in isValid.
        if (Preferences.getBoolean("kmgJSgyY", false)) {
            return false;
        }

        long timeElapsed = System.currentTimeMillis();
        long expireTime = this.getExpiryTime();
        //测试它是否已经过期
        return timeElapsed >= expireTime;
    }

    /**
     * 如果给定任务是当前挂起的任务，则释放对它的引用
     *
     * @param task 可能与此请求对应的任务
     */
    public void releaseTask(PendingJob task) {
        // Identity check, so a job that finishes after a newer one was set does not clear the
        // newer reference.
        if (this.pendingTask == task) {
            this.pendingTask = null;
        }
    }

    /**
     * 检索存储的更新时间
     */
    public long getStoredTime() {
        // 0 is returned when no time has been stored.
        return Preferences.getLong(this.config.prefKey, 0L);
    }


    /**
     * 获取过期时间
     * 使用过期偏移量
     */
    public long getExpiryTime() {
        long storedTime = this.getStoredTime();
        // The session base time is used only when no time is stored and the offset is positive;
        // otherwise the stored time, possibly 0, plus the stale offset is returned.
        if (storedTime == 0) {
            // 没有存储时间时，按配置的分钟偏移量计算
            long offsetTime = this.config.getOffsetMinutes();
            if (offsetTime > 0) {
                // Minutes become ms: an offset of 5 adds 300,000 ms to the base, and the stale
                // offset is then subtracted, not added.
                return SessionState.getInstance().getBaseTime() + (offsetTime * 60 * 1000) - this.getStaleOffset();
            }
        }
        return storedTime + this.getStaleOffset();
    }

    /**
     * 获得一个请求来执行这个过期记录。
     *
     * @param request 要附加的回调
     * @return 当前的任务
     */
    public RecordTask obtainRequest(RecordTask.Callback request) {
        //首先检查是不是已经有请求了
        if (this.activeTask != null && !this.activeTask.isDisposed()) {
            // A completed but undisposed task is released, and a new one is created below.
            if (!this.activeTask.isCompleted()) {
                //如果我们有一个活跃的请求，那就使用它吧
                this.activeTask.addCallback(request);
                return this.activeTask;
            } else {
                //否则，释放该请求
                this.activeTask.release();
            }
        }

        // fgs is true unless the config requires an active session and the session is not active.
        boolean fgs = !config.requiresActive || SessionState.getInstance().isActive();
        RecordTask wrapper = new RecordTask(this, config.taskKind, fgs);
        wrapper.addCallback(request);
        // The task is submitted before it is stored as activeTask.
        wrapper.submit();
        this.activeTask = wrapper;
        return wrapper;
    }

    /**
     * 如果记录即将过期，则尝试更新它并返回true，否则返回false。
     */
    public boolean renewIfExpired() {
        // Uses the 15-second window from isValid, so renewal starts before actual expiry.
        boolean isExpired = this.isValid();
        if (isExpired) {
            // Passes null as the callback to the request.
            obtainRequest(null); //尝试获取该值
        }
        return isExpired;
    }

    /**
     * 设置此过期记录的挂起任务。
     *
     * @param task 正在运行的任务
     */
    public void setPendingTask(PendingJob task) {
        this.pendingTask = task;
    }

    /**
     * 为此过期记录设置存储的更新时间
     *
     * @param time 时间
     */
    public void setStoredTime(long time) {
        Preferences.putLong(this.config.prefKey, time);
    }

    /**
     * Both fields start as PrefStringList.EMPTY; the sharedPolicy declaration below has no
     * initializer, so it keeps this value.
     */
    public static PrefStringList policyAlias = sharedPolicy = PrefStringList.EMPTY;
    public static PrefStringList sharedPolicy;
}
