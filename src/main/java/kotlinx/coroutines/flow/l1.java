/*
 * Helpers for shared flows backed by a ring buffer: slot indexing by bit masking, and fusing a
 * shared flow with a requested capacity and overflow policy.
 */
package kotlinx.coroutines.flow;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.Channel;
import kotlinx.coroutines.flow.internal.ChannelFlowOperatorImpl;
import kotlinx.coroutines.internal.Symbol;

public abstract class l1 {
    public static final Symbol NO_VALUE = new Symbol("NO_VALUE");

    public static final Object getBufferAt(Object[] buffer, long index) {
        // Masking requires a power-of-two length: with length 8, index 10 maps to slot 2.
        return buffer[(int)index & (buffer.length - 1)];
    }

    public static final void setBufferAt(Object[] buffer, long index, Object value) {
        buffer[(int)index & (buffer.length - 1)] = value;
    }

    public static final Flow fuseSharedFlow(SharedFlow flow, CoroutineContext context, int capacity, BufferOverflow onBufferOverflow) {

        // The flow is returned unchanged only for RENDEZVOUS or OPTIONAL_CHANNEL with SUSPEND; any
        // other combination is wrapped in a ChannelFlowOperatorImpl.
        return (capacity == Channel.RENDEZVOUS || capacity == Channel.OPTIONAL_CHANNEL) && onBufferOverflow == BufferOverflow.SUSPEND ? flow : new ChannelFlowOperatorImpl(flow, context, capacity, onBufferOverflow);
    }
}
