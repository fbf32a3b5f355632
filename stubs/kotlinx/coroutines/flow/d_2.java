// Stand-in for a coroutines flow type that no served library has under this name: a flow,
// as kotlinx/coroutines/flow/l1 uses it.
package kotlinx.coroutines.flow;

public interface d_2 {
}
