package stubs

import android.os.Looper
import com.tencent.tmgp.ttzg.MainActivity
import com.unity3d.player.UnityPlayer
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start, doing Unity's part: starts the game server's stand-in, launches App and MainActivity
 * under Robolectric, then calls on MainActivity each `Method argument` line of the calls file
 * given as -Dcalls and prints what each returns. The Unity stand-in prints every message the game
 * receives. Run: mvn test -Dtest=Start -Dcalls=<file>
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun run() {
        GameServer.start()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        for (line in File(System.getProperty("calls")).readLines().map { it.trim() }.filter { it.isNotEmpty() }) {
            val name = line.substringBefore(' ')
            val argument = line.substringAfter(' ', "")
            val method = MainActivity::class.java.methods.first { it.name == name }
            println("> $line")
            val arguments = method.parameterTypes.map<Class<*>, Any> {
                when (it) {
                    Long::class.javaPrimitiveType -> argument.toLong()
                    Float::class.javaPrimitiveType -> argument.toFloat()
                    else -> argument
                }
            }
            val result = method.invoke(activity, *arguments.toTypedArray())
            if (method.returnType != Void.TYPE) println("= $result")
            settle()
        }
    }
}

/**
 * Runs the main looper until done() holds, or for at most timeoutMs.
 */
fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return true
        Thread.sleep(20)
    }
    return false
}

/**
 * Runs the main looper until neither the server nor the game has heard anything new for quietMs.
 */
fun settle(quietMs: Long = 1000) {
    var seen = -1
    var quietSince = System.currentTimeMillis()
    idleUntil(30_000) {
        val now = GameServer.calls.size + UnityPlayer.messages.size
        if (now != seen) {
            seen = now
            quietSince = System.currentTimeMillis()
        }
        System.currentTimeMillis() - quietSince > quietMs
    }
}
