/*
 * Builds the SDK's action menu dialog and sends an analytics event when it is created and again
 * when it is destroyed. Once the view exists, setupViews applies the stored background colour, the
 * translated labels and the button visibility from PrefGame and PrefSupport; the buttons are then
 * wired to their handlers. The language spinner comes last. Picking a language calls
 * switchLanguage through TortaFenApi. With no core URL this happens at once; otherwise a
 * MessageDialog first asks the user to restart. A successful switch saves the language, calls
 * setupViews again to redo the labels and notifies the SDK callback.
 */
package app.dialogs.actions

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import app.dialogs.BaseDialogFragment
import app.dialogs.MessageDialog
import app.dialogs.langs.LangsSpinnerAdapter
import app.game.restart.RestartAction
import network.api.TortaFenApi
import app.net.model.SwitchLangRequest
import app.utils.hide
import app.utils.launch
import app.utils.setHidden
import app.utils.setVisible
import app.utils.translate
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.R
import tortafen.octomobsdk.events.sendAnalyticEvent
import tortafen.octomobsdk.shared.LoginState
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefSupport
import java.util.Locale

class ActionsDialog : BaseDialogFragment() {
    companion object {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)

        setupViews()

        requireView().findViewById<Button>(R.id.btClose).setOnClickListener(ActionsCloseClick(this))
        requireView().findViewById<Button>(R.id.btExitGame).setOnClickListener(ExitGameClick(this))
        requireView().findViewById<Button>(R.id.btAuth).setOnClickListener(AuthClick)
        requireView().findViewById<Button>(R.id.btServer).setOnClickListener(ServerClick)
        requireView().findViewById<Button>(R.id.btBuy).setOnClickListener(PayClickListener)
        requireView().findViewById<Button>(R.id.btCommunity).setOnClickListener(CommunityClick(this))
        requireView().findViewById<Button>(R.id.btSupport).setOnClickListener(SupportClick(this))

        updateLanguageSpinner()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        sendAnalyticEvent("actions_menu_open", null)
    }

    override fun onDestroy() {
        sendAnalyticEvent("actions_menu_close", null)
        super.onDestroy()
    }

    private fun setupViews() {
        val root = requireView().findViewById<RelativeLayout>(R.id.rlRoot)
        // Color.parseColor throws IllegalArgumentException if the stored value is not a colour
        // string such as #RRGGBB, and that would stop the view setup.
        root.background = ColorDrawable(Color.parseColor(PrefGame.getBackgroundColor()))

        requireView().findViewById<TextView>(R.id.tvTitle).text = ""

        requireView().findViewById<Button>(R.id.btAuth).text = translate("Account login")
        requireView().findViewById<Button>(R.id.btBuy).text = translate("Add funds")
        requireView().findViewById<Button>(R.id.btCommunity).text = translate("Community")
        requireView().findViewById<Button>(R.id.btExitGame).text = translate("Close the game")
        requireView().findViewById<Button>(R.id.btServer).text = translate("Server selection")
        requireView().findViewById<Button>(R.id.btSupport).text = translate("Support")

        // The Community button is hidden when its URL is null or blank or the feature is off, so a
        // set URL with the flag off stays hidden.
        requireView().findViewById<Button>(R.id.btCommunity).setHidden(
            PrefGame.getCommunityUrl().isNullOrBlank() || !PrefGame.getCommunityEnabled()
        )
        // The Support button shows only if it is enabled and either a support URL or a support
        // email exists; with no URL but an email, it is shown.
        requireView().findViewById<Button>(R.id.btSupport).setHidden(
            (PrefGame.getSupportUrl().isNullOrBlank() && PrefSupport.getEmail().isNullOrBlank()) || !PrefGame.getSupportEnabled()
        )

        // Each of the four visibility flags in PrefGame drives one button through setVisible.
        requireView().findViewById<Button>(R.id.btAuth).setVisible(PrefGame.getAuthVisible())
        requireView().findViewById<Button>(R.id.btBuy).setVisible(PrefGame.getBuyVisible())
        requireView().findViewById<Button>(R.id.btExitGame).setVisible(PrefGame.getExitVisible())
        requireView().findViewById<Button>(R.id.btServer).setVisible(PrefGame.getServerVisible())
        requireView().findViewById<TextView>(R.id.tvVersion).text = "TortaFen SDK v.1.2.7"
    }

    private fun updateLanguageSpinner() {
        // A null context means the fragment is not attached. This matters because the restart
        // prompt's onDismiss calls this method again.
        if (context == null) {
            return
        }

        // With fewer than two languages there is nothing to choose, so the spinner is hidden. This
        // check comes before the login check, so it applies even when the user is logged out.
        if (PrefGame.getLanguages().size < 2) {
            requireView().findViewById<Spinner>(R.id.spLangs).hide()
            return
        }

        // When the user is not logged in, the spinner is left without an adapter or listener.
        if (PrefSession.getLoginState() == LoginState.NONE) {
            return
        }

        val spinner = view?.findViewById<Spinner>(R.id.spLangs)
        spinner?.adapter = LangsSpinnerAdapter(requireContext())
        // The listener is cleared before setSelection so that setting the selection from code does
        // not start a language switch. The match ignores case, so "EN" finds "en", and
        // indexOfFirst gives -1 if the stored language is missing.
        spinner?.onItemSelectedListener = null
        spinner?.setSelection(
            (spinner?.adapter as LangsSpinnerAdapter).items.indexOfFirst {
                it.code.equals(PrefGame.getLanguage(), true)
            },
            false
        )
        spinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The spinner is looked up again from the fragment's current view rather than
                // taken from the listener's arguments.
                val spinner = this@ActionsDialog.view?.findViewById<Spinner>(R.id.spLangs)
                // The code is lowercased with the default locale, so "EN" is sent as "en".
                val lang = (spinner?.adapter as LangsSpinnerAdapter).items[position].code
                    .lowercase(Locale.getDefault())

                // Without a core url the language is switched at once, otherwise a game restart is offered
                if (PrefGame.getCoreUrl().isNullOrBlank()) {
                    // If the request fails, EmptyErrorHandler ignores it: the stored language is
                    // kept and no callback runs.
                    TortaFenApi.refreshApi("https://core.") { api ->
                        api.switchLanguage(
                            PrefGame.getAppId(),
                            PrefGame.getToken(),
                            SwitchLangRequest(lang)
                        ).launch({
                            PrefGame.setLanguage(lang)
                            setupViews()
                            TortaFen.getInstance().tortaFenCallBack?.onLanguageChanged(PrefGame.getLanguage())
                        }, EmptyErrorHandler)
                    }
                } else {
                    // The IllegalStateException that fragment transactions can throw once the
                    // activity's state is lost is caught and dropped here.
                    try {
                        val activity = activity
                        val ft = activity?.supportFragmentManager?.beginTransaction()
                        val prev = activity?.supportFragmentManager?.findFragmentByTag("Change lang")

                        // The lookup by tag "Change lang" stops a second prompt from being stacked
                        // while one is already showing.
                        if (prev == null) {
                            val dialog = MessageDialog.newInstance(
                                title = "",
                                text = translate("In order to change languages, you need to restart the game. Restart now?")
                            )

                            // Declining leaves the stored language as it was, and rebuilding the
                            // spinner moves its selection back to that language.
                            dialog.onDismiss = {
                                updateLanguageSpinner()
                                dialog.close()
                            }

                            // Because the prompt cannot be cancelled, back presses and outside
                            // taps do not dismiss it, so the user has to press a button.
                            dialog.isCancelable = false
                            // After a successful switch, the restart is started with RestartAction
                            // and then the prompt is closed. On failure the prompt stays open.
                            dialog.onConfirm = {
                                TortaFenApi.refreshApi("https://core.") { api ->
                                    api.switchLanguage(
                                        PrefGame.getAppId(),
                                        PrefGame.getToken(), SwitchLangRequest(lang)
                                    ).launch({
                                        PrefGame.setLanguage(lang)
                                        setupViews()
                                        TortaFen.getInstance().tortaFenCallBack?.onLanguageChanged(PrefGame.getLanguage())
                                        TortaFenApi.refreshApi("https://core.", RestartAction(null, RestartHandler))
                                        dialog.close()
                                    }, EmptyErrorHandler)
                                }
                            }

                            ft?.add(dialog, "Change lang")
                            // commitAllowingStateLoss allows the commit even after the activity
                            // has saved its state. executePendingTransactions adds the prompt at
                            // once, so a quick second selection finds it by tag.
                            ft?.commitAllowingStateLoss()
                            activity?.supportFragmentManager?.executePendingTransactions()
                        }
                    } catch (e: IllegalStateException) {
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    /**
     * The views that onViewCreated and setupViews look up come from the dialog_actions layout.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_actions, container, false)
    }
}
