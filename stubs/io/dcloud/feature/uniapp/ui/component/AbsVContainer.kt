// Stand-in for the uni-app runtime's view container (no registry serves it): the parent node
// that a component is placed in.
package io.dcloud.feature.uniapp.ui.component

open class AbsVContainer<T>
