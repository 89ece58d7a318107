/* Stand-in for org.mkui's CPComponent, which can't be had here: a component is a JavaFX node */
package org.mkui.component

import javafx.scene.Node

interface CPComponent {
    val nativeComponent: Node
}
