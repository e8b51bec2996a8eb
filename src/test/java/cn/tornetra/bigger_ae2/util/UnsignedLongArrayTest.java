/*
 * Checks the UnsignedLongArray value type through its public API: building it from longs, limb
 * arrays and decimal text, printing it, adding, subtracting, unsigned comparison, equality and
 * clamping to a long. Limb arrays are read least significant first, so {1, 1} stands for 2^64 + 1,
 * and a limb of -1L means 2^64 - 1. Each test builds its own values, and the 2^128 literal is the
 * only state they share.
 */
package cn.tornetra.bigger_ae2.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class UnsignedLongArrayTest {
    /** 2^128, written out so that printing and parsing are checked against a fixed literal. */
    private static final String TWO_POW_128 = "340282366920938463463374607431768211456";

    @Test
    void buildsFromLongAndLimbsAndReadsBack() {
        final long[] input = {7L, 0L, 0L};
        final UnsignedLongArray value = UnsignedLongArray.fromLimbs(input);
        // Later changes to the input or to a returned copy must not reach the immutable value.
        input[0] = 8L;
        value.toLongArray()[0] = 9L;
        // Trailing zero limbs are dropped, so {7, 0, 0} reads back as a single limb.
        assertArrayEquals(new long[]{7L}, value.toLongArray());
        assertEquals(1, value.limbCount());
        assertEquals(7L, value.toLongSaturated());
        assertEquals(UnsignedLongArray.fromLong(7L), value);

        assertSame(UnsignedLongArray.ZERO, UnsignedLongArray.fromLong(0L));
        // An all-zero array trims to no limbs at all, which gives zero with a limb count of 0.
        final UnsignedLongArray trimmedZero = UnsignedLongArray.fromLimbs(new long[]{0L, 0L});
        assertTrue(trimmedZero.isZero());
        assertEquals(0, trimmedZero.limbCount());
        assertEquals(0L, trimmedZero.toLongSaturated());
    }

    @Test
    void parsesDecimal() {
        // 18446744073709551617 is 2^64 + 1, so both limbs hold 1.
        assertArrayEquals(new long[]{1L, 1L}, UnsignedLongArray.fromDecimal("18446744073709551617").toLongArray());
    }

    @Test
    void printsDecimal() {
        // {0, 0, 1} is 2^128, which must print as the literal.
        assertEquals(TWO_POW_128, UnsignedLongArray.fromLimbs(new long[]{0L, 0L, 1L}).toString());
        assertEquals("0", UnsignedLongArray.ZERO.toString());
    }

    @Test
    void adds() {
        assertEquals(UnsignedLongArray.fromLong(42L), UnsignedLongArray.fromLong(40L).add(2L));
        final UnsignedLongArray sum = UnsignedLongArray.fromDecimal(TWO_POW_128)
                .add(UnsignedLongArray.fromDecimal("18446744073709551617"));
        // 2^128 + 2^64 + 1: nothing carries, and the middle limb simply becomes 1.
        assertEquals("340282366920938463481821351505477763073", sum.toString());
    }

    @Test
    void subtracts() {
        // Only the low limb changes, since 10 - 4 = 6 needs no borrow from the 3.
        assertArrayEquals(new long[]{6L, 3L}, UnsignedLongArray.fromLimbs(new long[]{10L, 3L}).subtract(4L).toLongArray());
        final UnsignedLongArray difference = UnsignedLongArray.fromDecimal(TWO_POW_128)
                .subtract(UnsignedLongArray.fromDecimal("18446744073709551617"));
        // 2^128 - 2^64 - 1 has to borrow through both lower limbs.
        assertEquals("340282366920938463444927863358058659839", difference.toString());
    }

    @Test
    void comparesAndTestsEquality() {
        final UnsignedLongArray small = UnsignedLongArray.fromLong(1L);
        // A limb with its sign bit set is above 2^63 and must compare as unsigned.
        final UnsignedLongArray high = UnsignedLongArray.fromLimbs(new long[]{-1L});
        final UnsignedLongArray twoLimbs = UnsignedLongArray.fromLimbs(new long[]{0L, 1L});
        assertTrue(small.compareTo(high) < 0);
        // 2^64 - 1 takes one limb and 2^64 takes two, so the longer value is the larger.
        assertTrue(high.compareTo(twoLimbs) < 0);
        assertTrue(twoLimbs.compareTo(high) > 0);
        assertEquals(0, high.compareTo(UnsignedLongArray.fromDecimal("18446744073709551615")));

        assertTrue(small.compareTo(2L) < 0);
        assertEquals(0, small.compareTo(1L));
        // 2^64 - 1 exceeds 2^63 - 1 even though its limb is negative as a signed long.
        assertTrue(high.compareTo(Long.MAX_VALUE) > 0);
        assertTrue(twoLimbs.compareTo(Long.MAX_VALUE) > 0);
        assertTrue(UnsignedLongArray.ZERO.compareTo(1L) < 0);
        assertEquals(0, UnsignedLongArray.ZERO.compareTo(0L));

        final UnsignedLongArray same = UnsignedLongArray.fromLimbs(new long[]{0L, 1L, 0L});
        // The trailing zero limb is trimmed, so equals and hashCode match the two-limb value.
        assertEquals(twoLimbs, same);
        assertEquals(twoLimbs.hashCode(), same.hashCode());
        assertNotEquals(twoLimbs, high);
        // A string holding the same digits is not equal.
        assertNotEquals(twoLimbs, "18446744073709551616");
    }

    @Test
    void carriesIntoNewTopLimb() {
        final UnsignedLongArray allOnes = UnsignedLongArray.fromLimbs(new long[]{-1L, -1L});
        // Adding 1 to 2^64 - 1 overflows the single limb and creates a second one.
        assertArrayEquals(new long[]{0L, 1L}, UnsignedLongArray.fromLimbs(new long[]{-1L}).add(1L).toLongArray());
        // 2^128 - 1 + 1 carries through both limbs into a new third one.
        assertArrayEquals(new long[]{0L, 0L, 1L}, allOnes.add(1L).toLongArray());
        // (2^128 - 1) + (2^64 - 1): both an operand carry and a carried-in carry reach the top.
        assertArrayEquals(new long[]{-2L, 0L, 1L}, allOnes.add(UnsignedLongArray.fromLimbs(new long[]{-1L})).toLongArray());
    }

    @Test
    void borrowsAndTrims() {
        // (2^64 + 5) - 10 borrows from the high limb, which drops to 0 and is trimmed.
        final UnsignedLongArray cleared = UnsignedLongArray.fromLimbs(new long[]{5L, 1L}).subtract(10L);
        assertEquals("18446744073709551611", cleared.toString());
        assertEquals(1, cleared.limbCount());
        // 2^128 - 5: the borrow runs through the zero middle limb, leaving 2^64 - 5 and 2^64 - 1,
        // and the emptied top limb is trimmed.
        assertArrayEquals(new long[]{-5L, -1L}, UnsignedLongArray.fromLimbs(new long[]{5L, 0L, 1L}).subtract(10L).toLongArray());
        // 2^128 - (2^128 - 2^64 + 1) leaves one limb of three.
        final UnsignedLongArray trimmed = UnsignedLongArray.fromLimbs(new long[]{0L, 0L, 1L})
                .subtract(UnsignedLongArray.fromLimbs(new long[]{1L, -1L}));
        assertArrayEquals(new long[]{-1L}, trimmed.toLongArray());
    }

    @Test
    void rejectsInvalidArguments() {
        final UnsignedLongArray three = UnsignedLongArray.fromLong(3L);
        // Negative long arguments throw IllegalArgumentException, which is distinct from the
        // ArithmeticException thrown for results below zero.
        assertThrows(IllegalArgumentException.class, () -> UnsignedLongArray.fromLong(-1L));
        assertThrows(IllegalArgumentException.class, () -> three.add(-1L));
        assertThrows(IllegalArgumentException.class, () -> three.subtract(-1L));
        assertThrows(IllegalArgumentException.class, () -> three.compareTo(-1L));

        // Any result below zero throws ArithmeticException, including when the operand has more
        // limbs.
        assertThrows(ArithmeticException.class, () -> three.subtract(4L));
        assertThrows(ArithmeticException.class, () -> UnsignedLongArray.ZERO.subtract(1L));
        assertThrows(ArithmeticException.class, () -> three.subtract(UnsignedLongArray.fromLimbs(new long[]{0L, 1L})));

        // Empty text, a leading sign of either kind and non-digit characters are all rejected.
        for (final String text : new String[]{"", "-1", "+1", "12x"}) {
            assertThrows(NumberFormatException.class, () -> UnsignedLongArray.fromDecimal(text), text);
        }
        // The array holds only zeros, so the length limit applies to the array as given, not after
        // trimming.
        assertThrows(IllegalArgumentException.class,
                () -> UnsignedLongArray.fromLimbs(new long[UnsignedLongArray.MAX_LIMBS + 1]));
    }

    @Test
    void chunksDecimalDigits() {
        // This 20-digit value is still below 2^64, so it fits in one limb.
        assertArrayEquals(new long[]{0xAB54_A98C_EB1F_0AD2L}, UnsignedLongArray.fromDecimal("12345678901234567890").toLongArray());
        // Leading zeros leave the value unchanged, even when they make the text 21 characters
        // long.
        assertEquals(UnsignedLongArray.fromLong(42L), UnsignedLongArray.fromDecimal("000000000000000000042"));
        // With leading zeros in front, 2^64 still gives two limbs.
        assertArrayEquals(new long[]{0L, 1L}, UnsignedLongArray.fromDecimal("0018446744073709551616").toLongArray());
        // 10^18 ends in 18 zero digits, and printing must keep every one of them.
        assertEquals("1000000000000000000", UnsignedLongArray.fromLong(1_000_000_000_000_000_000L).toString());
    }

    @Test
    void saturatesAtTwoPow63() {
        // The value is clamped at Long.MAX_VALUE: 2^63 - 1 passes through unchanged, while a
        // single limb of 2^63 (Long.MIN_VALUE) and the value 2^64 both clamp to it.
        assertEquals(Long.MAX_VALUE, UnsignedLongArray.fromLong(Long.MAX_VALUE).toLongSaturated());
        assertEquals(Long.MAX_VALUE, UnsignedLongArray.fromLimbs(new long[]{Long.MIN_VALUE}).toLongSaturated());
        assertEquals(Long.MAX_VALUE, UnsignedLongArray.fromLimbs(new long[]{0L, 1L}).toLongSaturated());
    }
}
