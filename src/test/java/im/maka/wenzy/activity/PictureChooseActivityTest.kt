/*
 * Tests PictureChooseActivity as a one-shot relay. Started for a result, it at once opens a system
 * chooser over a single-image GET_CONTENT request with request code 999. It then finishes with
 * whatever that chooser returns. The loop runs a fresh activity for a pick and for a cancel, each
 * built from the intent the caller started it with.
 */
package im.maka.wenzy.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PictureChooseActivityTest {

    /** Opens the single-image picker; a pick goes back as RESULT_OK with the picker's data, a cancel as RESULT_CANCELED. */
    @Test
    fun picksOrCancelsAndFinishes() {
        // A plain Activity acts as the caller, so the request code and the intent it sends can be
        // captured.
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        caller.startActivityForResult(Intent(caller, PictureChooseActivity::class.java), 7)
        val start = shadowOf(caller).nextStartedActivityForResult
        assertEquals(7, start.requestCode)

        for (picked in listOf(Intent().setData(Uri.parse("content://media/external/images/media/42")), null)) {
            // Building from start.intent gives the picker exactly the intent a real caller sends.
            val activity = Robolectric.buildActivity(PictureChooseActivity::class.java, start.intent).setup().get()
            val picker = shadowOf(activity).nextStartedActivityForResult
            assertEquals(999, picker.requestCode)
            assertEquals(Intent.ACTION_CHOOSER, picker.intent.action)
            assertEquals("选择图片", picker.intent.getCharSequenceExtra(Intent.EXTRA_TITLE))
            val pick = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
            assertEquals("image/*", pick.type)
            // A single image only: the inner request carries no EXTRA_ALLOW_MULTIPLE.
            assertFalse(pick.hasExtra(Intent.EXTRA_ALLOW_MULTIPLE))
            assertFalse(activity.isFinishing)

            // The chooser's result is fed back as if the system returned it. A null picked is the
            // cancel case, which comes with no data.
            shadowOf(activity).receiveResult(picker.intent, if (picked != null) Activity.RESULT_OK else Activity.RESULT_CANCELED, picked)
            assertTrue(activity.isFinishing)
            if (picked != null) {
                assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
                // assertSame means the picker's result intent is passed on as the same object, not
                // rebuilt.
                assertSame(picked, shadowOf(activity).resultIntent)
            } else {
                assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
                assertNull(shadowOf(activity).resultIntent)
            }
        }
    }
}
