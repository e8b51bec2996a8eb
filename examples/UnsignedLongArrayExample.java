import cn.tornetra.bigger_ae2.util.UnsignedLongArray;

/**
 * Adds, subtracts and compares two decimal numbers of any size.
 * <p>
 * Run after the build: {@code java -cp target/classes examples/UnsignedLongArrayExample.java A B}.
 */
public class UnsignedLongArrayExample {
    public static void main(String[] args) {
        // Both arguments are required, and each must be plain decimal digits; an empty string, a
        // sign or any other character throws NumberFormatException.
        final UnsignedLongArray a = UnsignedLongArray.fromDecimal(args[0]);
        final UnsignedLongArray b = UnsignedLongArray.fromDecimal(args[1]);
        System.out.println("A + B = " + a.add(b));
        try {
            System.out.println("A - B = " + a.subtract(b));
        } catch (ArithmeticException e) {
            // Unsigned values cannot go below zero, so A < B has no difference to print.
            System.out.println("A - B: " + e.getMessage());
        }
        // Only the sign of the comparison is used.
        final int comparison = a.compareTo(b);
        System.out.println("A is " + (comparison < 0 ? "smaller than" : comparison == 0 ? "equal to" : "larger than") + " B");
    }
}
