// Stand-in for the uni-app runtime's component data (no registry serves it): the node's type and
// attributes as the page gives them.
package io.dcloud.feature.uniapp.ui.action

open class AbsComponentData<T>(val type: String? = null, val attrs: T? = null)
