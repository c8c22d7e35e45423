/*
 * Creates, once at load, a main-looper handler wrapped in HandlerContext, or null if creation
 * throws. createHandler uses Handler.createAsync through reflection on API 28 and up. Below that
 * it uses the (Looper, Callback, Boolean) constructor with async set to true, and a plain Handler
 * when that constructor is absent.
 */
package app.mainthread

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

/**
 * runCatching turns any reflection failure into null, so every reader of mainHandler must check
 * for null.
 */
@JvmField
val mainHandler: MainDispatcher? = runCatching(
    block = { HandlerContext(createHandler(Looper.getMainLooper(), true)) }
).getOrNull()

// Prefers an asynchronous handler where the platform offers one.
fun createHandler(looper: Looper, isAsync: Boolean): Handler {
    return if (isAsync)
        when {
            Build.VERSION.SDK_INT >= 28 -> Handler::class.java
                .getDeclaredMethod("createAsync", Looper::class.java)
                .invoke(null, looper) as Handler
            else -> {
                try {
                    val constructor =
                        Handler::class.java.getDeclaredConstructor(Looper::class.java, Handler.Callback::class.java, Boolean::class.java)
                    constructor.newInstance(looper, null, true)
                } catch (cause: NoSuchMethodException) {
                    return Handler(looper)
                }

            }
        } else Handler(looper)
}

@Volatile
private var choreographer: Choreographer? = null
