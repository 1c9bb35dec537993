/**
 * map returns axis[value / factor]; a factor of zero throws ArithmeticException, and the boolean
 * is ignored.
 */
final class AxisMath {
    static final int map(int[] axis, boolean guard, int value, int factor) {
        return axis[value / factor];
    }
}
