package uts.sdk.modules.NeteaseCall

import io.dcloud.uts.UTSObject

open class ICallObserve : UTSObject {
	var listener: (type: String, event: Any) -> Unit;

	/**
	 * listener receives an event type and its payload.
	 */
	constructor(listener: (type: String, event: Any) -> Unit) : super() {
		this.listener = listener
	}
}
