/*
 * Holds twelve values given at construction and, when invoked with a placement scope, passes them
 * in field order plus that scope to a ViewfinderKt function, returning its result. Only invoke
 * reads the stored fields, so their order must match that function's parameter list.
 */
package androidx.camera.viewfinder.compose

import androidx.camera.viewfinder.core.TransformationInfo
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints

class ViewfinderKtExternalSyntheticLambda4(
    placeable: Placeable,
    i: Int,
    i2: Int,
    constraints: Constraints,
    i3: Int,
    i4: Int,
    transformationInfo: TransformationInfo,
    i5: Int,
    contentScale: ContentScale,
    alignment: Alignment,
    mutableCoordinateTransformer: MutableCoordinateTransformer,
    mutableState: MutableState<*>
) : Function1<Any?, Any?> {
    @JvmField val `f$0`: Placeable = placeable
    @JvmField val `f$1`: Int = i
    @JvmField val `f$2`: Int = i2
    /**
     * Unlike the other fields this one has no JvmField, so it is reached through a property
     * accessor rather than as a plain field.
     */
    val `f$3`: Constraints = constraints
    @JvmField val `f$4`: Int = i3
    @JvmField val `f$5`: Int = i4
    @JvmField val `f$6`: TransformationInfo = transformationInfo
    @JvmField val `f$7`: Int = i5
    @JvmField val `f$8`: ContentScale = contentScale
    @JvmField val `f$9`: Alignment = alignment
    @JvmField val `f$10`: MutableCoordinateTransformer = mutableCoordinateTransformer
    @JvmField val `f$11`: MutableState<*> = mutableState

    /**
     * The argument is cast to Placeable.PlacementScope, so any other type throws
     * ClassCastException.
     */
    override fun invoke(obj: Any?): Any? {
        return ViewfinderKt.`$r8$lambda$Z7L4kWC3BmDXxjNjp6iFMVFKhrk`(
            `f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, `f$7`, `f$8`, `f$9`,
            `f$10`, `f$11`, obj as Placeable.PlacementScope
        )
    }
}
