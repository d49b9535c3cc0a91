// Stand-in for the unserved lock-pattern library: its runtime exception.
package lockpattern.util;

public class InvalidEncrypterException extends RuntimeException {
}
