package enums

/**
 * Enum constants kept as ints numbered from 1; 0 stands for none.
 */
object IntEnum {
    /** The numbers of an enum with [count] constants. */
    @JvmStatic
    fun values(count: Int): IntArray = IntArray(count) { it + 1 }

    /** The ordinal of a numbered constant; 0 is no constant. */
    @JvmStatic
    fun ordinal(value: Int): Int {
        if (value == 0) throw NullPointerException()
        return value - 1
    }
}
