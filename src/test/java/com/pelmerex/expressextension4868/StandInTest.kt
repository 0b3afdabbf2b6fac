package com.pelmerex.expressextension4868

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import com.facebook.internal.FacebookInitProvider
import com.google.firebase.provider.FirebaseInitProvider
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandInService
import java.lang.reflect.Proxy

/**
 * Runs the app under Robolectric against the stand-in service, started once per JVM, and does the
 * host's part that a device does at process start: the manifest's content providers.
 */
@RunWith(RobolectricTestRunner::class)
abstract class StandInTest {

    @Before
    fun startHost() {
        System.setProperty("ee4868.service", service.url())
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.pelmerex.expressextension4868.firebaseinitprovider")
        Robolectric.setupContentProvider(FacebookInitProvider::class.java, "com.pelmerex.expressextension4868.FacebookInitProvider")
    }

    /** Runs the main looper until [done] holds: service answers arrive there from OkHttp's threads. */
    fun waitFor(what: String = "the service", done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(10)
        }
    }

    /** What a service class answers: [call] starts it with a listener L, whose onResultSuccess hands the model on; null on onResultFail. */
    inline fun <reified L, T> answer(call: (L) -> Unit): T? {
        var got: Any? = null
        var done = false
        call(Proxy.newProxyInstance(L::class.java.classLoader, arrayOf(L::class.java)) { _, m, a ->
            got = if (m.name == "onResultSuccess") a!![0] else null; done = true; null } as L)
        waitFor { done }
        @Suppress("UNCHECKED_CAST") return got as T?
    }

    /** A finger's tap at the middle of [view], through its window as touches go: a view drawn over it takes the tap. */
    fun tap(view: View) {
        shadowOf(Looper.getMainLooper()).idle()
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) view.rootView.dispatchTouchEvent(
            MotionEvent.obtain(0, 0, action, at[0] + view.width / 2f, at[1] + view.height / 2f, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    companion object {
        val service: StandInService by lazy { StandInService.start(0) }
    }
}
