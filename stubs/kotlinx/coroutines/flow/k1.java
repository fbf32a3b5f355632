// Stand-in for a coroutines flow type that no served library has under this name: a shared flow,
// which l1 hands back unchanged as a d_2.
package kotlinx.coroutines.flow;

public interface k1 extends d_2 {
}
