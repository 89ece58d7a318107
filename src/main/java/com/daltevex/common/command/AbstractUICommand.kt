/*
 * A UI command whose label is a mutable property, so the label can change.
 */
package com.daltevex.common.command

import com.daltevex.common.properties.MutableProperty

abstract class AbstractUICommand(val label: MutableProperty<String?>) : UICommand
