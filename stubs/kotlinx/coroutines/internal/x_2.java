// Stand-in for a coroutines-internal name that no served library has: a named marker symbol,
// with only what kotlinx/coroutines/flow/l1 calls.
package kotlinx.coroutines.internal;

public final class x_2 {
    private final String symbol;

    public x_2(String symbol) {
        this.symbol = symbol;
    }

    @Override
    public String toString() {
        return "<" + symbol + ">";
    }
}
