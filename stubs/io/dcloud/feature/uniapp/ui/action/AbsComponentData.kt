// Stand-in for the uni-app runtime's component data (no registry serves it): the node's data as
// the page gives it, which the component is handed.
package io.dcloud.feature.uniapp.ui.action

open class AbsComponentData<T>
