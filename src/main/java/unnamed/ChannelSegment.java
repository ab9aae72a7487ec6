/*
 * Segment of a linked channel structure that holds SEGMENT_SIZE slots in one AtomicReferenceArray,
 * with slot i's element at 2*i and its state at 2*i+1. Elements are written with lazySet, while
 * states use set, compareAndSet and getAndSet, so state changes are the atomic points that threads
 * race on. onCancellation settles a cancelled waiter by moving the slot state to an interrupted
 * marker and clearing the element. For a receiver it also reports the cancelled cell to the
 * channel; for a sender it passes the element to the channel's undelivered handler, if one is set.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * 通道段：每个槽位占两个位置，分别存放元素和状态。
 */
public final class ChannelSegment extends LinkedSegment {

    private final ChannelCore channel;
    private final AtomicReferenceArray slots;

    public ChannelSegment(long id, ChannelSegment prev, ChannelCore channel, int pointers) {
        super(id, prev, pointers);
        this.channel = channel;
        // Twice SEGMENT_SIZE entries: one element and one state per slot.
        this.slots = new AtomicReferenceArray(ChannelConstants.SEGMENT_SIZE * 2);
    }

    private final void lazySetData(int index, Object value) {
        // The element half of a slot is written with lazySet, an ordered write that is weaker than
        // the volatile set used for states.
        this.slots.lazySet(index * 2, value);
    }

    public final void setState(int index, Object state) {
        this.slots.set((index * 2) + 1, state);
    }

    public final void setData(int index, Object data) {
        this.lazySetData(index, data);
    }

    @Override
    public int getSegmentSize() {
        return ChannelConstants.SEGMENT_SIZE;
    }

    /**
     * 处理取消的插槽
     *
     * @param index   在段内的索引，发送方的索引偏移一个段大小
     * @param cause   取消原因
     * @param context 操作上下文
     */
    @Override
    public void onCancellation(int index, Throwable cause, ExecutionContext context) {
        int segmentSize = ChannelConstants.SEGMENT_SIZE;
        // Indexes at or above SEGMENT_SIZE mark a sender cancellation; with a size of 32, for
        // example, index 35 becomes sender slot 3.
        boolean isSender = index >= segmentSize;
        if (isSender)
            index = index - segmentSize;

        // The element is read before the state loop, so it can still go to the undelivered handler
        // after the slot is cleared.
        Object element = getElement(index);
        while (true) {
            Object state = getState(index);
            if (state instanceof SlotWaiter || state instanceof ExpandWaiter) {
                // CAS from the observed waiter to the interrupted marker; if another thread
                // changed the state first, the loop rereads the state and tries again.
                if (casState(index, state, isSender ? ChannelConstants.interruptedSend() : ChannelConstants.interruptedReceive())) {
                    clearData(index);
                    // The flag is true only for a receiver, which makes cleanupSlot also report
                    // the cancelled cell to the channel.
                    cleanupSlot(index, !isSender);
                    if (isSender) {
                        UnaryCallback onUndelivered = getChannel().undeliveredHandler;
                        if (onUndelivered != null) UndeliveredHandlers.invoke(onUndelivered, element, context);
                    }
                    return;
                } else {
                    continue;
                }
            } else if (state == ChannelConstants.interruptedSend() || state == ChannelConstants.interruptedReceive()) {
                // The slot is already interrupted: only the element is cleared, and a sender's
                // element still goes to the handler.
                clearData(index);
                if (isSender) {
                    UnaryCallback onUndelivered = getChannel().undeliveredHandler;
                    if (onUndelivered != null) UndeliveredHandlers.invoke(onUndelivered, element, context);
                }
                return;
            } else if (state == ChannelConstants.resumingByReceiver() || state == ChannelConstants.resumingByExpand()) {
                // Another party is resuming this slot; spin until the state reaches a settled
                // value.
                continue;
            } else if (state == ChannelConstants.buffered() || state == ChannelConstants.DONE_RECEIVE || state == ChannelConstants.closed()) {
                // Buffered, received and closed slots need no cleanup on cancellation.
                return;
            } else {
                throw new IllegalStateException("unexpected state: " + state);
            }
        }
    }

    public final boolean casState(int index, Object expect, Object update) {
        return this.slots.compareAndSet((index * 2) + 1, expect, update);
    }

    public final void clearData(int index) {
        this.lazySetData(index, null);
    }

    public final Object getAndSetState(int index, Object update) {
        return this.slots.getAndSet((index * 2) + 1, update);
    }

    public final ChannelCore getChannel() {
        ChannelCore result = this.channel;
        NullChecks.checkNotNull(result);
        return result;
    }

    public final Object getElement(int index) {
        return this.slots.get(index * 2);
    }

    public final Object getState(int index) {
        return this.slots.get((index * 2) + 1);
    }

    public final void cleanupSlot(int index, boolean byReceiver) {
        if (byReceiver) {
            ChannelCore ch = this.getChannel();
            long offset = id;
            // Global cell index is the segment id times SEGMENT_SIZE plus the slot; for example,
            // id 2, size 32 and slot 5 give 69.
            ch.onReceiveCancelled((offset * ChannelConstants.SEGMENT_SIZE) + index);
        }
        // onSlotCleaned runs for both senders and receivers.
        this.onSlotCleaned();
    }

    /**
     * Returns the element and leaves null in the slot, so the segment no longer references it.
     */
    public final Object retrieveElement(int index) {
        Object elem = getElement(index);
        clearData(index);
        return elem;
    }

}
