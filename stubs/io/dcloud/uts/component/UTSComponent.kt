// Stand-in for the uni-app runtime's native component base (no registry serves it): the host
// creates the component, which builds its view in NVLoad, and drives it through its lifecycle.
package io.dcloud.uts.component

import android.content.Context
import android.view.View
import io.dcloud.feature.uniapp.UniSDKInstance
import io.dcloud.feature.uniapp.ui.action.AbsComponentData
import io.dcloud.feature.uniapp.ui.component.AbsVContainer
import io.dcloud.uts.Map

abstract class UTSComponent<V : View>(
    instance: UniSDKInstance?,
    parent: AbsVContainer<out Any?>?,
    componentData: AbsComponentData<out Any?>?,
) {
    @JvmField
    var `$androidContext`: Context? = instance?.context

    open fun created() {}

    abstract fun NVLoad(): V

    open fun NVLoaded() {}

    open fun NVLayouted() {}

    open fun NVUpdateStyles(styles: Map<String, Any?>) {}

    open fun NVBeforeUnload() {}

    open fun NVUnloaded() {}

    open fun unmounted() {}
}
