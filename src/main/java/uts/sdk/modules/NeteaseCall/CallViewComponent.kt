/*
 * Wraps a CallLayout view as a UTS native component so a page can place it in its layout. The
 * framework drives the lifecycle: NVLoad builds the view, and the load, layout, style, unload and
 * unmount hooks follow. Each override here only logs a line tagged with NAME["PREFIX"] from
 * Index.kt and keeps no state of its own.
 */
package uts.sdk.modules.NeteaseCall

import com.netease.yunxin.nertc.ui.view.CallLayout
import io.dcloud.feature.uniapp.UniSDKInstance
import io.dcloud.feature.uniapp.ui.action.AbsComponentData
import io.dcloud.feature.uniapp.ui.component.AbsVContainer
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.component.UTSComponent
import io.dcloud.uts.console

// 定义组件类
open class CallViewComponent(instance: UniSDKInstance?, parent: AbsVContainer<out Any?>?, componentData: AbsComponentData<out Any?>?) : UTSComponent<CallLayout>(instance, parent, componentData) {

	override fun created() {
        console.log("${NAME["PREFIX"]} CallLayout created")
    }

    // 初始化节点View
    override fun NVLoad(): CallLayout {
	    // The double-bang throws if the component has no Android context yet. The returned layout
	    // becomes the component's native view.
	    val layout = CallLayout(this.`$androidContext`!!)
        console.log("${NAME["PREFIX"]} CallLayout NVLoad, ${layout}")
        return layout
    }

    // 组件DOM加载完执行
    override fun NVLoaded() {
        // Logs the result of converting 1080 device pixels through UTSAndroid.devicePX2px
        // alongside the load message.
        console.log("${NAME["PREFIX"]} CallLayout NVLoaded, ${UTSAndroid.devicePX2px(1080)}")
    }

    override fun NVLayouted() {
        console.log("${NAME["PREFIX"]} CallLayout NVLayouted")
    }

    // 组件样式更新
    override fun NVUpdateStyles(styles: Map<String, Any?>) {
        // Incoming styles are only logged and are not applied to the CallLayout.
        console.log("${NAME["PREFIX"]} CallLayout NVUpdateStyles, ${styles}")
    }

    // 组件从DOM上卸载前
    override fun NVBeforeUnload() {
        console.log("${NAME["PREFIX"]} CallLayout NVBeforeUnload")
    }

    // 组件从DOM上卸载后
    override fun NVUnloaded() {
        console.log("${NAME["PREFIX"]} CallLayout NVUnloaded")
    }

    // 组件引擎销毁
    override fun unmounted() {
        console.log("${NAME["PREFIX"]} CallLayout unmounted")
    }
}
