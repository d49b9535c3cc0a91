// Stand-in for the unserved lock-pattern library: its runtime exception.
package i.a;

public class g_2 extends RuntimeException {
}
