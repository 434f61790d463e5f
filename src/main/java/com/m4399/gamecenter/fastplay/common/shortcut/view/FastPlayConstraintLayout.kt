/*
 * A ConstraintLayout subclass that adds no behaviour and is built only through the two-argument
 * constructor that XML inflation uses.
 */
package com.m4399.gamecenter.fastplay.common.shortcut.view

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet

class FastPlayConstraintLayout(
        context: Context,
        attrs: AttributeSet?
) : ConstraintLayout(context, attrs) {
}
