/*
 * Forwards floating-window clicks to the listener from ICallObserve as an onFloatWindowClick
 * event.
 */
package uts.sdk.modules.NeteaseCall

import com.netease.yunxin.nertc.ui.floating.FloatingWindowObserver
import io.dcloud.uts._uO
import io.dcloud.uts.console
import io.dcloud.uts.toString_number_nullable

open class CallFloatWindowObserver(options: ICallObserve) : FloatingWindowObserver {
    
    private val listener = options.listener
    init {
        console.log("${NAME["PREFIX"].toString_number_nullable(10)} CallFloatWindowObserver ok")
    }

    override fun onFloatWindowClick() {
        // A click carries no data, so an empty _uO is sent.
        listener("onFloatWindowClick", _uO())
    }
}
