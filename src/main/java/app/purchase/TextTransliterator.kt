/*
 * Builds a transliterator from the string given to create, which goes to
 * Transliterator.getInstance as its id. When the feature flag is set, the ICU class is called
 * directly; otherwise it is reached through reflection. Every failure during creation is logged
 * and turned into null. The reflective wrapper also logs and returns null when a call throws, so
 * callers must handle null from both create and transliterate.
 */
package app.purchase

import android.icu.text.Transliterator
import dralalio.launcher.util.FeatureFlags
import dralalio.launcher.util.MiscUtils
import java.lang.reflect.Method

interface TextTransliterator {

    fun transliterate(text: String): String?

    companion object {

        fun create(text: String): TextTransliterator? {
            try {
                if (FeatureFlags.isIcuTransliteratorPublic) {
                    return IcuTransliterator(Transliterator.getInstance(text))
                }

                // Class.forName and getMethod throw when the lookup fails, so those failures reach
                // the catch below.
                val transliteratorClass = Class.forName("android.icu.text.Transliterator")
                val getInstanceMethod = transliteratorClass.getMethod(
                    "getInstance", String::class.java
                )
                val transliterateMethod = transliteratorClass.getMethod(
                    "transliterate", String::class.java
                )
                if (getInstanceMethod == null || transliterateMethod == null) {
                    return null
                }

                // getInstance is static, hence the null receiver; a null instance also yields no
                // transliterator.
                val instance = getInstanceMethod.invoke(null, text) ?: return null
                return ReflectiveTransliterator(instance, transliterateMethod)
            } catch (t: Throwable) {
                MiscUtils.logThrowable(t)
                return null
            }
        }

        private class IcuTransliterator(
            private val transliterator: Transliterator,
        ) : TextTransliterator {
            override fun transliterate(text: String): String? {
                return transliterator.transliterate(text)
            }
        }

        private class ReflectiveTransliterator(
            private val target: Any,
            private val transliterateMethod: Method,
        ) : TextTransliterator {
            override fun transliterate(text: String): String? {
                return try {
                    // A non-String result fails the cast and is logged and turned into null by the
                    // catch.
                    transliterateMethod.invoke(target, text) as String?
                } catch (t: Throwable) {
                    MiscUtils.logThrowable(t)
                    null
                }
            }
        }
    }
}
