// Stand-in for the members of the viewfinder-compose library that the two ViewfinderKtExternalSyntheticLambda
// remnants call; no served artifact holds them under these names. Nothing runs them: they only let the
// remnants compile and do nothing.
package androidx.camera.viewfinder.compose

import androidx.camera.viewfinder.core.TransformationInfo
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints

object ViewfinderKt {
    @JvmStatic
    fun `$r8$lambda$Z7L4kWC3BmDXxjNjp6iFMVFKhrk`(
        placeable: Placeable, i: Int, i2: Int, constraints: Constraints, i3: Int, i4: Int,
        transformationInfo: TransformationInfo, i5: Int, contentScale: ContentScale, alignment: Alignment,
        transformer: MutableCoordinateTransformer, state: MutableState<*>, scope: Placeable.PlacementScope
    ): Any? = Unit

    @JvmStatic
    fun `$r8$lambda$v1O39dgBOPysecv_6tKsfiTWzqk`(
        constraints: Constraints, i: Int, i2: Int, transformationInfo: TransformationInfo, i3: Int,
        contentScale: ContentScale, alignment: Alignment, transformer: MutableCoordinateTransformer,
        state: MutableState<*>, scope: GraphicsLayerScope
    ): Any? = Unit
}

/** Empty stand-in for the library's coordinate transformer type. */
class MutableCoordinateTransformer
