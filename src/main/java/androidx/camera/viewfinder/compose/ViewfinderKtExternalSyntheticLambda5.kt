/*
 * Holds nine values and, when invoked with a GraphicsLayerScope, forwards them with that scope to
 * a ViewfinderKt function, returning whatever it returns. It carries the same constraints,
 * transformation info, content scale, alignment, coordinate transformer and state as the placement
 * lambda, but no Placeable.
 */
package androidx.camera.viewfinder.compose

import androidx.camera.viewfinder.core.TransformationInfo
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Constraints

class ViewfinderKtExternalSyntheticLambda5(
    constraints: Constraints,
    i: Int,
    i2: Int,
    transformationInfo: TransformationInfo,
    i3: Int,
    contentScale: ContentScale,
    alignment: Alignment,
    mutableCoordinateTransformer: MutableCoordinateTransformer,
    mutableState: MutableState<*>
) : Function1<Any?, Any?> {
    /**
     * This field has no JvmField, so it is read through a property accessor.
     */
    val `f$0`: Constraints = constraints
    @JvmField val `f$1`: Int = i
    @JvmField val `f$2`: Int = i2
    @JvmField val `f$3`: TransformationInfo = transformationInfo
    @JvmField val `f$4`: Int = i3
    @JvmField val `f$5`: ContentScale = contentScale
    @JvmField val `f$6`: Alignment = alignment
    @JvmField val `f$7`: MutableCoordinateTransformer = mutableCoordinateTransformer
    @JvmField val `f$8`: MutableState<*> = mutableState

    /**
     * An argument that is not a GraphicsLayerScope fails the cast with ClassCastException.
     */
    override fun invoke(obj: Any?): Any? {
        return ViewfinderKt.`$r8$lambda$v1O39dgBOPysecv_6tKsfiTWzqk`(
            `f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, `f$7`, `f$8`,
            obj as GraphicsLayerScope
        )
    }
}
