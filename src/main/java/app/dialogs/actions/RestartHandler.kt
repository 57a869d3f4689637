package app.dialogs.actions

import android.content.Intent
import android.os.Process
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.network.response.gamedata.GameDataResponse

/**
 * Restarts the game once it is reloaded: its launcher activity in a new task, then a new process.
 */
object RestartHandler : (GameDataResponse) -> Unit {
    override fun invoke(game: GameDataResponse) {
        val application = TortaFen.instance.application
        val intent = application.packageManager.getLaunchIntentForPackage(application.packageName) ?: return
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        application.startActivity(intent)
        Process.killProcess(Process.myPid())
    }
}
