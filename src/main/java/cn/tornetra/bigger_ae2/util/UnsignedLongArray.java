package cn.tornetra.bigger_ae2.util;

import java.util.Arrays;
import java.util.Objects;

/**
 * Immutable arbitrary-precision unsigned integer backed by little-endian 64-bit limbs.
 */
public final class UnsignedLongArray implements Comparable<UnsignedLongArray> {
    /**
     * Largest limb array accepted by this type.
     */
    public static final int MAX_LIMBS = 1_000_000;
    /**
     * Shared zero value because the type is immutable.
     * <p>
     * Reusing it avoids allocating a new empty limb array for common zero checks.
     */
    public static final UnsignedLongArray ZERO = new UnsignedLongArray(new long[0], true);
    private static final long DECIMAL_BASE = 1_000_000_000L;
    private static final long LOW_INT_MASK = 0xFFFF_FFFFL;
    /**
     * Little-endian unsigned 64-bit limbs.
     * <p>
     * Index 0 stores the least significant 64 bits so carries can move upward without reverse iteration.
     */
    private final long[] limbs;

    /**
     * Creates an unsigned value from normalized or adopted limb storage.
     * <p>
     * Normalization may trim trailing zero limbs according to the caller's ownership guarantee.
     *
     * @param limbs little-endian unsigned limbs
     * @param adopt whether the array is already owned and normalized by this instance
     */
    private UnsignedLongArray(long[] limbs, boolean adopt) {
        // The length is checked before trimming, so an input with trailing zero limbs can be
        // rejected even when its normalized value would be shorter.
        if (limbs.length > MAX_LIMBS) {
            throw new IllegalArgumentException("Too many unsigned integer limbs: " + limbs.length);
        }
        // Adopted arrays skip trimming, so every adopting caller must pass storage with no
        // trailing zero limb and must not keep a reference to it.
        this.limbs = adopt ? limbs : normalize(limbs);
    }

    /**
     * Creates an unsigned integer from a non-negative long.
     * <p>
     * Non-negative values can be represented in Java's signed long without extra limb storage.
     *
     * @param value a non-negative integer value
     * @return unsigned integer with the same value
     */
    public static UnsignedLongArray fromLong(long value) {
        if (value < 0) {
            throw new IllegalArgumentException("Value must be non-negative: " + value);
        }
        return value == 0 ? ZERO : new UnsignedLongArray(new long[]{value}, true);
    }

    /**
     * Interprets the provided limbs as an unsigned little-endian integer.
     * <p>
     * The input array is copied so callers cannot mutate the resulting immutable value.
     *
     * @param limbs little-endian unsigned 64-bit limbs
     * @return unsigned integer equivalent
     */
    public static UnsignedLongArray fromLimbs(long[] limbs) {
        Objects.requireNonNull(limbs, "limbs");
        return limbs.length == 0 ? ZERO : new UnsignedLongArray(limbs.clone(), false);
    }

    /**
     * Parses a non-negative decimal integer string.
     * <p>
     * Digits are consumed in chunks of nine, each folded in by multiplying by 10^9 and adding the chunk.
     *
     * @param value non-empty decimal digits
     * @return unsigned integer equivalent
     */
    public static UnsignedLongArray fromDecimal(String value) {
        Objects.requireNonNull(value, "value");
        if (value.isEmpty()) {
            throw new NumberFormatException("Empty unsigned integer");
        }

        // The leading chunk takes the leftover digits so every later chunk is exactly nine. For
        // example, 20 digits are read as 2, then 9, then 9.
        int firstChunkLength = value.length() % 9;
        if (firstChunkLength == 0) {
            firstChunkLength = 9;
        }

        UnsignedLongArray result = fromLong(parseDecimalChunk(value, 0, firstChunkLength));
        for (int offset = firstChunkLength; offset < value.length(); offset += 9) {
            // Each step shifts the result by nine decimal digits (times 10^9) and adds the next
            // chunk, which is at most 999999999.
            result = result.multiplyAddSmall(DECIMAL_BASE, parseDecimalChunk(value, offset, 9));
        }

        return result;
    }

    /**
     * Returns a defensive copy of the stored little-endian limbs.
     * <p>
     * Defensive copying preserves this class's immutability contract.
     *
     * @return little-endian unsigned 64-bit limbs
     */
    public long[] toLongArray() {
        return limbs.clone();
    }

    /**
     * Returns the number of normalized limbs.
     * <p>
     * A value of zero has zero limbs.
     *
     * @return limb count
     */
    public int limbCount() {
        return limbs.length;
    }

    /**
     * Returns whether this value is zero.
     * <p>
     * Zero is represented by an empty limb array after normalization.
     *
     * @return true when no limbs are present
     */
    public boolean isZero() {
        return limbs.length == 0;
    }

    /**
     * Adds a non-negative long.
     * <p>
     * Single-limb values take a fast path that only checks for one carry limb.
     *
     * @param value non-negative addend
     * @return sum of this value and the addend
     */
    public UnsignedLongArray add(long value) {
        if (value < 0) {
            throw new IllegalArgumentException("Value must be non-negative: " + value);
        }
        if (value == 0) {
            return this;
        }
        if (limbs.length == 0) {
            return fromLong(value);
        }
        if (limbs.length == 1) {
            // Unsigned addition wrapped if the sum is smaller than the original limb, which means
            // a new top limb of 1 is needed.
            long sum = limbs[0] + value;
            if (Long.compareUnsigned(sum, limbs[0]) < 0) {
                return new UnsignedLongArray(new long[]{sum, 1L}, true);
            }
            return new UnsignedLongArray(new long[]{sum}, true);
        }

        long[] result = limbs.clone();
        long sum = result[0] + value;
        result[0] = sum;
        if (Long.compareUnsigned(sum, limbs[0]) >= 0) {
            return new UnsignedLongArray(result, true);
        }

        int index = 1;
        // An all-ones limb overflows to zero when the carry arrives, so the carry keeps moving up.
        // If every limb above index 0 was all ones, a new top limb of 1 is appended.
        while (index < result.length && result[index] == -1L) {
            result[index++] = 0L;
        }
        if (index == result.length) {
            result = Arrays.copyOf(result, result.length + 1);
            result[result.length - 1] = 1L;
        } else {
            result[index] += 1L;
        }
        return new UnsignedLongArray(result, true);
    }

    /**
     * Adds another arbitrary-precision unsigned value.
     * <p>
     * Uses limb-wise carry propagation.
     *
     * @param other unsigned addend
     * @return sum of both values
     */
    public UnsignedLongArray add(UnsignedLongArray other) {
        Objects.requireNonNull(other, "other");
        if (isZero()) {
            return other;
        }
        if (other.isZero()) {
            return this;
        }
        // A single limb with the sign bit clear is a valid non-negative long, so the cheaper
        // add(long) path applies. A higher single limb takes the general loop.
        if (other.limbs.length == 1 && other.limbs[0] >= 0L) {
            return add(other.limbs[0]);
        }

        int resultLength = Math.max(limbs.length, other.limbs.length);
        long[] result = new long[resultLength];
        long carry = 0L;
        for (int i = 0; i < resultLength; i++) {
            long left = i < limbs.length ? limbs[i] : 0L;
            long right = i < other.limbs.length ? other.limbs[i] : 0L;
            long sum = left + right;
            // At most one of the two carries can be set for a limb, so OR-ing them yields 0 or 1.
            long carryFromOperands = Long.compareUnsigned(sum, left) < 0 ? 1L : 0L;
            long withCarry = sum + carry;
            long carryFromPrevious = Long.compareUnsigned(withCarry, sum) < 0 ? 1L : 0L;
            result[i] = withCarry;
            carry = carryFromOperands | carryFromPrevious;
        }

        if (carry == 0) {
            return new UnsignedLongArray(result, true);
        }
        result = Arrays.copyOf(result, resultLength + 1);
        result[resultLength] = carry;
        return new UnsignedLongArray(result, true);
    }

    /**
     * Subtracts a non-negative long when the current value is not smaller.
     * <p>
     * Throws {@link ArithmeticException} when the result would be negative.
     *
     * @param value non-negative subtrahend
     * @return difference of this value and the subtrahend
     */
    public UnsignedLongArray subtract(long value) {
        if (value < 0) {
            throw new IllegalArgumentException("Value must be non-negative: " + value);
        }
        if (value == 0) {
            return this;
        }
        // A single limb smaller than the subtrahend, or zero itself, would go negative. Longer
        // values are always at least 2^64 and cannot underflow here.
        if (limbs.length == 0 || (limbs.length == 1 && Long.compareUnsigned(limbs[0], value) < 0)) {
            throw new ArithmeticException("Unsigned subtraction underflow");
        }
        if (limbs.length == 1) {
            long difference = limbs[0] - value;
            return difference == 0 ? ZERO : new UnsignedLongArray(new long[]{difference}, true);
        }

        int outputLength = limbs.length;
        // If the top limb is 1 and the value below it is smaller than the subtrahend, the borrow
        // clears that top limb. The result is then built one limb shorter so adopted storage stays
        // normalized. For example, {5, 1} - 10 gives {2^64 - 5}.
        if (limbs[outputLength - 1] == 1L && lowerPartLessThan(outputLength - 1, value)) {
            outputLength--;
        }

        long[] result = new long[outputLength];
        long borrow = 0L;
        for (int i = 0; i < outputLength; i++) {
            long left = limbs[i];
            long right = i == 0 ? value : 0L;
            long difference = left - right - borrow;
            // With an incoming borrow, left - right - 1 wraps when left <= right. Without one, it
            // wraps only when left < right.
            boolean borrowOut = borrow == 0L
                    ? Long.compareUnsigned(left, right) < 0
                    : Long.compareUnsigned(left, right) <= 0;
            result[i] = difference;
            borrow = borrowOut ? 1L : 0L;
        }
        return new UnsignedLongArray(result, true);
    }

    /**
     * Subtracts another arbitrary-precision unsigned value when this value is not smaller.
     * <p>
     * Throws {@link ArithmeticException} when the result would be negative.
     *
     * @param other unsigned subtrahend
     * @return difference of this value and the subtrahend
     */
    public UnsignedLongArray subtract(UnsignedLongArray other) {
        Objects.requireNonNull(other, "other");
        if (compareTo(other) < 0) {
            throw new ArithmeticException("Unsigned subtraction underflow");
        }
        if (other.isZero()) {
            return this;
        }
        // The same fast-path rule as in add: only single limbs below 2^63 can be passed as a long.
        if (other.limbs.length == 1 && other.limbs[0] >= 0L) {
            return subtract(other.limbs[0]);
        }

        long[] result = limbs.clone();
        long borrow = 0L;
        for (int i = 0; i < result.length; i++) {
            long left = result[i];
            long right = i < other.limbs.length ? other.limbs[i] : 0L;
            long difference = left - right - borrow;
            boolean borrowOut = borrow == 0L
                    ? Long.compareUnsigned(left, right) < 0
                    : Long.compareUnsigned(left, right) <= 0;
            result[i] = difference;
            borrow = borrowOut ? 1L : 0L;
        }
        // Not adopted, because subtracting can leave high limbs zero and they must be trimmed.
        return new UnsignedLongArray(result, false);
    }

    /**
     * Converts to a signed Java long when it fits in a non-negative signed value.
     * <p>
     * Represented values at or above 2^63 saturate to {@link Long#MAX_VALUE}.
     *
     * @return signed long value or saturated maximum
     */
    public long toLongSaturated() {
        if (limbs.length == 0) {
            return 0L;
        }
        // A limb with the sign bit clear is below 2^63 and is returned as it is. Anything larger
        // saturates.
        if (limbs.length <= 1 && limbs[0] >= 0L) {
            return limbs[0];
        }
        return Long.MAX_VALUE;
    }

    /**
     * Multiplies by a small unsigned factor and adds an unsigned addend.
     * <p>
     * The limb-wide addition is required for correct carry propagation on large values.
     * {@link Math#multiplyHigh(long, long)} computes signed high bits, so negative
     * operands are corrected into unsigned high bits before carry handling.
     *
     * @param multiplier unsigned multiplier limb
     * @param addend     non-negative addend
     * @return product plus addend
     */
    private UnsignedLongArray multiplyAddSmall(long multiplier, long addend) {
        if (isZero()) {
            return addend == 0 ? ZERO : fromLong(addend);
        }

        long carry = addend;
        for (long limb : limbs) {
            // First pass only works out the final carry, so the output array can be sized exactly
            // before the second pass fills it; both passes must stay identical.
            long low = limb * multiplier;
            long high = Math.multiplyHigh(limb, multiplier);
            // Math.multiplyHigh treats a limb with its top bit set as negative. For the
            // non-negative multiplier used here, adding the multiplier back gives the unsigned
            // high 64 bits.
            if (limb < 0L) {
                high += multiplier;
            }
            long withCarry = low + carry;
            // The sum wrapped, so one is carried into the high word. The high word of limb *
            // multiplier + carry always fits in one limb.
            if (Long.compareUnsigned(withCarry, low) < 0) {
                high += 1L;
            }
            carry = high;
        }

        int outputLength = limbs.length + (carry == 0L ? 0 : 1);
        long[] result = new long[outputLength];
        carry = addend;
        for (int i = 0; i < limbs.length; i++) {
            long limb = limbs[i];
            long low = limb * multiplier;
            long high = Math.multiplyHigh(limb, multiplier);
            if (limb < 0L) {
                high += multiplier;
            }
            long withCarry = low + carry;
            if (Long.compareUnsigned(withCarry, low) < 0) {
                high += 1L;
            }
            result[i] = withCarry;
            carry = high;
        }
        if (carry != 0L) {
            result[limbs.length] = carry;
        }
        return new UnsignedLongArray(result, true);
    }

    /**
     * Returns whether the lowest {@code lowerLength} limbs, read as one number, are below {@code value}.
     */
    private boolean lowerPartLessThan(int lowerLength, long value) {
        for (int i = lowerLength - 1; i >= 1; i--) {
            if (limbs[i] != 0L) {
                return false;
            }
        }
        return Long.compareUnsigned(limbs[0], value) < 0;
    }

    private static int parseDecimalChunk(String value, int offset, int length) {
        int result = 0;
        int end = offset + length;
        for (int i = offset; i < end; i++) {
            char digit = value.charAt(i);
            // Any sign, space or other non-digit is rejected, so only plain decimal digits are
            // accepted.
            if (digit < '0' || digit > '9') {
                throw new NumberFormatException("Invalid unsigned integer: " + value);
            }
            // Nine digits are at most 999999999, which fits in an int without overflow.
            result = result * 10 + digit - '0';
        }
        return result;
    }

    private static long[] normalize(long[] source) {
        int length = source.length;
        while (length > 0 && source[length - 1] == 0L) {
            length--;
        }
        return length == source.length ? source : Arrays.copyOf(source, length);
    }

    @Override
    public int compareTo(UnsignedLongArray other) {
        // Normalized values have no trailing zero limbs, so more limbs always means a larger
        // value. Equal lengths are compared from the most significant limb down.
        int lengthComparison = Integer.compare(limbs.length, other.limbs.length);
        if (lengthComparison != 0) {
            return lengthComparison;
        }
        for (int i = limbs.length - 1; i >= 0; i--) {
            int limbComparison = Long.compareUnsigned(limbs[i], other.limbs[i]);
            if (limbComparison != 0) {
                return limbComparison;
            }
        }
        return 0;
    }

    /**
     * Compares this value to a non-negative long.
     * <p>
     * Normalized zero has no limbs, and values with more than one limb are guaranteed to be larger
     * than any signed non-negative long.
     *
     * @param value non-negative integer value
     * @return negative, zero, or positive comparison result
     */
    public int compareTo(long value) {
        if (value < 0) {
            throw new IllegalArgumentException("Value must be non-negative: " + value);
        }
        if (limbs.length == 0) {
            return value == 0 ? 0 : -1;
        }
        // More than one normalized limb means the value is at least 2^64, which is above any long.
        if (limbs.length > 1) {
            return 1;
        }
        return Long.compareUnsigned(limbs[0], value);
    }

    @Override
    public boolean equals(Object obj) {
        // Normalization gives each value exactly one limb array, so comparing arrays element by
        // element is value equality.
        return obj == this
                || obj instanceof UnsignedLongArray other && Arrays.equals(limbs, other.limbs);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(limbs);
    }

    @Override
    public String toString() {
        if (isZero()) {
            return "0";
        }

        long[] current = limbs;
        int currentLength = current.length;
        // This is an initial capacity guess of two nine-digit chunks per limb. A limb can need
        // slightly more than two, so the array doubles when it fills.
        int[] chunks = new int[Math.max(1, limbs.length * 2)];
        int chunkCount = 0;

        // Repeatedly divide by 10^9, processing each limb as two 32-bit halves, collecting remainders.
        while (currentLength > 0) {
            long[] quotient = new long[currentLength];
            long remainder = 0L;
            for (int i = currentLength - 1; i >= 0; i--) {
                long limb = current[i];

                // The remainder is below 10^9 (< 2^30), so remainder << 32 stays below 2^62 and
                // never reaches the sign bit. The quotient of each 32-bit step is below 2^32, so
                // the two halves can be rejoined with a shift.
                long high = (remainder << 32) | (limb >>> 32);
                long quotientHigh = high / DECIMAL_BASE;
                remainder = high % DECIMAL_BASE;

                // The same step on the low 32 bits, carrying the remainder from the high half. For
                // example, 2^64 - 1 divided by 10^9 gives quotient 18446744073 and remainder
                // 709551615.
                long low = (remainder << 32) | (limb & LOW_INT_MASK);
                long quotientLow = low / DECIMAL_BASE;
                remainder = low % DECIMAL_BASE;

                quotient[i] = (quotientHigh << 32) | quotientLow;
            }

            if (chunkCount == chunks.length) {
                chunks = Arrays.copyOf(chunks, chunks.length * 2);
            }
            chunks[chunkCount++] = (int) remainder;
            // Leading zero limbs of the quotient are dropped so the loop stops once the quotient
            // reaches zero.
            while (currentLength > 0 && quotient[currentLength - 1] == 0L) {
                currentLength--;
            }
            current = quotient;
        }

        StringBuilder result = new StringBuilder(chunkCount * 9);
        // The most significant chunk is written without leading zeros. All lower chunks are
        // zero-padded to nine digits.
        result.append(chunks[chunkCount - 1]);
        for (int i = chunkCount - 2; i >= 0; i--) {
            appendPaddedChunk(result, chunks[i]);
        }
        return result.toString();
    }

    private static void appendPaddedChunk(StringBuilder result, int chunk) {
        // Writes exactly nine digits. For example, 42 becomes "000000042".
        for (int divisor = 100_000_000; divisor > 0; divisor /= 10) {
            result.append((char) ('0' + chunk / divisor));
            chunk %= divisor;
        }
    }
}
