// Stand-in for a coroutines-internal name that no served library has: a flow that wraps another
// with its context, buffer capacity and overflow policy, as kotlinx/coroutines/flow/l1 builds it.
package kotlinx.coroutines.flow.internal;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.d_2;

public final class f_2 implements d_2 {
    public final d_2 flow;
    public final CoroutineContext context;
    public final int capacity;
    public final BufferOverflow onBufferOverflow;

    public f_2(d_2 flow, CoroutineContext context, int capacity, BufferOverflow onBufferOverflow) {
        this.flow = flow;
        this.context = context;
        this.capacity = capacity;
        this.onBufferOverflow = onBufferOverflow;
    }
}
