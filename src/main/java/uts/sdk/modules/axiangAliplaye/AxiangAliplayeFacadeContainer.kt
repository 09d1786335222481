/*
 * Hosts a player facade's view and uses configuration changes to detect picture-in-picture
 * transitions of the hosting Activity. When the Activity's PiP state differs from the state the
 * facade has recorded, the container stores the new state. Only when this facade is the one held
 * as the active PiP facade does it post the enter or exit handler to the facade's UI handler.
 */
package uts.sdk.modules.axiangAliplaye

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.widget.FrameLayout

internal class AxiangAliplayeFacadeContainer : FrameLayout {
    private var hostContext: Context
    private var facade: AxiangAliplayeFacade
    constructor(context: Context, facade: AxiangAliplayeFacade) : super(context){
        this.hostContext = context
        this.facade = facade
    }
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // isInPictureInPictureMode is available only from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val activity = this.hostContext as? Activity
            if (activity != null) {
                val isInPip = activity.isInPictureInPictureMode
                if (isInPip != this.facade.isCurrentlyInPip) {
                    this.facade.isCurrentlyInPip = isInPip
                    val activePipFacade = AxiangAliplayeFacade.activePipFacade?.get()
                    if (activePipFacade == this.facade) {
                        if (isInPip) {
                            this.facade.uiHandler.post {
                                this.facade.handleEnterPip()
                            }
                        } else {
                            this.facade.uiHandler.post {
                                this.facade.handleExitPip()
                            }
                        }
                    }
                }
            }
        }
    }
}
