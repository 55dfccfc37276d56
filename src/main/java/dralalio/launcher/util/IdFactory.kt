package dralalio.launcher.util

import dralalio.launcher.scrollbar.ScrollbarMode
import app.purchase.ItemInfo
import app.purchase.Navigation
import app.purchase.TipType
import java.util.concurrent.atomic.AtomicLong

/**
 * Factory for generating unique 64-bit identifiers.
 *
 * Each source of IDs gets its own range in the bits above the lower 32,
 * so IDs from different sources do not collide.
 */
object IdFactory {
    // region ID encoding methods

    /**
     * Encodes an SQL key for read operations.
     *
     * Structure: `[READ_PREFIX | packed key data]`
     *
     * @param item The item info containing the key data
     * @return A unique 64-bit ID for read operations
     */
    fun encodeSqlKeyRead(item: ItemInfo): Long {
        // Bit 33 marks reads. The packed key must stay below 2^32 so that it never reaches the
        // prefix bits.
        return READ_PREFIX or packSqlKey(item)
    }

    /**
     * Encodes an SQL key for write operations.
     *
     * Structure: `[WRITE_PREFIX | packed key data]`
     *
     * @param item The item info containing the key data
     * @return A unique 64-bit ID for write operations
     */
    fun encodeSqlKeyWrite(item: ItemInfo): Long {
        // Bit 32 marks writes, so the read and write IDs for the same item differ only in bits 32
        // and 33.
        return WRITE_PREFIX or packSqlKey(item)
    }

    /**
     * Packs the group and slot of an item's preferences into one value.
     *
     * Layout: the group shifted left by 16 bits, plus the slot.
     *
     * @param item The item info containing group and slot
     * @return The packed value
     */
    fun packSqlKey(item: ItemInfo): Long {
        val preferences = item.getRow()
        // Example: group 3 and slot 5 give 0x30005 = 196613. A slot of 65536 or more would carry
        // into the group bits.
        return preferences.id.toLong() + (preferences.type shl 16)
    }

    /**
     * Encodes a tip type.
     *
     * Structure: `[VIEW_KIND_START + ordinal]`
     *
     * @param tipType The tip type
     * @return A unique 64-bit ID
     */
    fun encodeViewKind(tipType: TipType): Long {
        // Example: ordinal 2 gives 0x500000002, which stays inside the 0x5 range in the upper
        // bits.
        return VIEW_KIND_START + tipType.ordinal
    }

    /**
     * Encodes a record kind with the MOD_KIND bit set.
     *
     * @param kind The record kind
     * @return ID with MOD_KIND bit set and kind ordinal
     */
    fun encodeRecordKind(kind: RecordKinds.RecordKind): Long {
        // OR-ing here equals adding, because a non-negative Int ordinal never reaches bit 34.
        // Example: ordinal 3 gives 0x400000003.
        return kind.ordinal.toLong() or MOD_KIND_START
    }

    /**
     * Encodes a navigation destination.
     *
     * Structure: `[KIND_ID_START + ordinal]`
     *
     * @param destination The navigation destination
     * @return A unique 64-bit ID
     */
    fun encodeKindId(destination: Navigation.Destination): Long {
        return KIND_ID_START + destination.ordinal
    }

    /**
     * Encodes an integer value.
     *
     * This method handles two cases:
     * 1. Values within the 32-bit unsigned range (0 to 4,294,967,295):
     *    - Sets bits MOD_LIST and MOD_TYPE
     *    - Preserves the integer value in the lower 32 bits
     *    - Example: encodeIntId(123) → 0x300000000 + 123 = 12,884,902,011
     *
     * 2. Values outside the range (negative or > 4,294,967,295):
     *    - Delegates to [nextOverflowId] to generate a counting ID
     *
     * @param i The integer value to encode (can be negative or positive)
     * @return A unique 64-bit ID value
     */
    fun encodeIntId(i: Int): Long {
        val a = 0L
        val b = 1L shl ID_BITS // 4,294,967,296
        val l = i.toLong()

        // Only a negative Int can fail this check, since Int.MAX_VALUE is below 2^32. So -1 takes
        // the next overflow ID, while 123 gives 0x30000007B.
        return if (l < a || l >= b) {
            // Out of range: delegate to overflow counter
            nextOverflowId()
        } else {
            // In range: set MOD_LIST and MOD_TYPE bits
            (MOD_LIST.toLong() or MOD_TYPE.toLong()) or i.toLong()
        }
    }

    /**
     * Encodes a scrollbar mode.
     *
     * Structure: `[SCROLLBAR_START + ordinal]`
     *
     * @param mode The scrollbar mode
     * @return A unique 64-bit ID
     */
    fun encodeScrollbarId(mode: ScrollbarMode): Long {
        return SCROLLBAR_START + mode.ordinal
    }

    // endregion

    // region Sequence generation

    /**
     * Returns the next monotonically increasing sequence number.
     *
     * Starts from zero and increments atomically for thread safety.
     *
     * @return The next sequential ID
     */
    fun nextSequence(): Long {
        // Values start at 0 and carry no prefix bits.
        return sequenceCounter.getAndIncrement()
    }

    // endregion

    // region Overflow ID generation

    /**
     * Returns the next ID from the overflow counter.
     *
     * Used for values that fall outside the normal encoding range.
     * The counter starts at [OVERFLOW_START] and increments atomically.
     *
     * @return The next overflow ID
     */
    fun nextOverflowId(): Long {
        // The first call returns 0x900000000 and the next returns 0x900000001. getAndIncrement
        // never gives two threads the same value.
        return overflowCounter.getAndIncrement()
    }

    // endregion

    // region Bit layout constants

    /** Number of low bits that carry the encoded value. */
    private const val ID_BITS = 32

    /**
     * Module flag for list encoded integers (bit 32).
     */
    private const val MOD_LIST = 0b01L shl ID_BITS // Bit 32

    /**
     * Module flag for type encoded integers (bit 33).
     */
    private const val MOD_TYPE = 0b10L shl ID_BITS // Bit 33

    /**
     * Prefix for read keys.
     * Combined value: 0x200000000
     */
    private const val READ_PREFIX = 0b1_0L shl ID_BITS // Bit 33 set

    /**
     * Prefix for write keys.
     * Combined value: 0x100000000
     */
    private const val WRITE_PREFIX = 0b01L shl ID_BITS // Bit 32 set

    // endregion

    // region Encoding base values

    /**
     * Flag for record kind IDs.
     * Combined value: 0x400000000
     */
    private const val MOD_KIND_START = 1L shl 2 + ID_BITS // Bit 34

    /**
     * Starting value for tip type IDs.
     * Combined value: 0x500000000
     */
    private const val VIEW_KIND_START = 5L shl ID_BITS

    /**
     * Starting value for scrollbar mode IDs.
     * Combined value: 0x600000000
     */
    private const val SCROLLBAR_START = 6L shl ID_BITS

    /**
     * Starting value for navigation destination IDs.
     * Combined value: 0x700000000
     */
    private const val KIND_ID_START = 7L shl ID_BITS

    /**
     * Starting value of the overflow counter.
     * Combined value: 0x900000000
     */
    private const val OVERFLOW_START = 9L shl ID_BITS

    // endregion

    // region Internal state

    /**
     * Overflow counter, starting at [OVERFLOW_START].
     */
    private val overflowCounter = AtomicLong(OVERFLOW_START)

    /**
     * Monotonic sequence counter for general purpose ID generation.
     * Starts from zero and increments for sequential identification.
     */
    private val sequenceCounter = AtomicLong(0L)

    // endregion
}
