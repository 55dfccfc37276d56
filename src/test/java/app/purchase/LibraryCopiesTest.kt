/*
 * Unit checks on three small classes: AuthHeaders.basicAuth, the links built by
 * ClassifiedText.Builder, and how BaseKeyframeAnimation handles progress and picks a keyframe.
 */
package app.purchase

import android.view.animation.LinearInterpolator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LibraryCopiesTest {

    @Test
    fun basicAuthEncodesUserAndPasswordInTheGivenCharset() {
        // The exact header expected for user "a" and password "b" in UTF-8.
        assertEquals("Basic YTpi", AuthHeaders.basicAuth("a", "b", Charsets.UTF_8))
    }

    @Test
    fun linkListsEntityTypesFromTheHighestScoreAndRejectsAnEndBeforeItsStart() {
        // The link covers characters 5 to 8, "555", with two scored entity types.
        val text = ClassifiedText.Builder("call 555 or mail a@b.c")
            .addLink(5, 8, mapOf("address" to 0.2f, "phone" to 0.9f))
            .build()
        val link = text.links.single()
        // Index 0 is the type with the highest score: phone at 0.9 beats address at 0.2.
        assertEquals("phone", link.getEntityType(0))
        // A type that was never scored reads as 0.
        assertEquals(0f, link.getConfidenceScore("email"), 0f)
        assertThrows(IllegalArgumentException::class.java) {
            // An end of 2 before a start of 3 is refused at addLink, before build.
            ClassifiedText.Builder("x").addLink(3, 2, mapOf("phone" to 1f))
        }
    }

    @Test
    fun animationNotifiesOnlyWhenProgressMovesAndReadsTheKeyframeItIsIn() {
        // The two keyframes split progress at 0.5, each with a linear interpolator.
        val first = Keyframe<Int>(LinearInterpolator(), 0f, 0.5f)
        val second = Keyframe<Int>(LinearInterpolator(), 0.5f, 1f)
        val animation = object : BaseKeyframeAnimation<Int, String>(listOf(first, second)) {
            override fun getValue(keyframe: Keyframe<Int>, progress: Float) =
                (if (keyframe === first) "first " else "second ") + progress
        }
        var notified = 0
        animation.addUpdateListener { notified++ }
        animation.setProgress(0.75f)
        // Setting the same progress a second time does not notify again, so the count stays at 1.
        animation.setProgress(0.75f)
        assertEquals(1, notified)
        // 0.75 falls in the second keyframe, and getValue receives progress within it: (0.75 -
        // 0.5) / (1 - 0.5) = 0.5.
        assertEquals("second 0.5", animation.currentValue)
    }
}
