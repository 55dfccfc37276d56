/*
 * Decides whether Chinese or Japanese wins from a LocaleList plus an optional single locale. The
 * single locale is checked first, or the default locale when it is null. Otherwise the list is
 * scanned in order, and the first zh or ja entry decides. Equality, hashing and toString use only
 * the list.
 */
package app.purchase

import android.os.LocaleList
import java.util.Locale

/**
 * A wrapper around [android.os.LocaleList].
 */
class LocaleListCompat private constructor(
    val list: LocaleList,
    private val locale: Locale?
) {

    companion object {

        private fun isChineseLocale(locale: Locale?): Boolean {
            return locale != null && "zh" == locale.language
        }

        private fun isJapaneseLocale(locale: Locale?): Boolean {
            return locale != null && "ja" == locale.language
        }

        /**
         * A null locale makes both queries check Locale.getDefault() before scanning the system
         * list.
         */
        fun createDefault(): LocaleListCompat {
            return LocaleListCompat(LocaleList.getDefault(), null)
        }
    }

    private fun getLocaleOrDefault(): Locale {
        return locale ?: Locale.getDefault()
    }

    /**
     * This should return true if Chinese is preferred over Japanese
     */
    fun isChineseFirst(): Boolean {
        if (isChineseLocale(getLocaleOrDefault())) {
            return true
        }
        val count = list.size()
        // Example: the list [en, ja, zh] returns false because ja is met before zh; an empty list,
        // or one with neither language, also returns false.
        for (i in 0 until count) {
            val l = list.get(i)
            if (isChineseLocale(l)) {
                return true
            }
            if (isJapaneseLocale(l)) {
                return false
            }
        }
        return false
    }

    /**
     * This should return true if Japanese is preferred over Chinese
     */
    fun isJapaneseFirst(): Boolean {
        if (isJapaneseLocale(getLocaleOrDefault())) {
            return true
        }
        val count = list.size()
        // Same scan as isChineseFirst with the two checks swapped, so a zh entry before any ja
        // ends the search with false.
        for (i in 0 until count) {
            val l = list.get(i)
            if (isJapaneseLocale(l)) {
                return true
            }
            if (isChineseLocale(l)) {
                return false
            }
        }
        return false
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LocaleListCompat) return false
        // The locale field is ignored, so two instances with equal lists but different locales
        // compare equal.
        return list == other.list
    }

    override fun hashCode(): Int {
        return list.hashCode()
    }

    override fun toString(): String {
        return list.toString()
    }
}
