/*
 * Host stand-in, not app code: the system's side of picture-in-picture. Robolectric's Activity only
 * notes that picture-in-picture was asked for; Android also keeps the params the Activity gives and
 * tells it that it is now in picture-in-picture. This shadow (registered in robolectric.properties)
 * keeps all of Robolectric's Activity and adds those two parts.
 */
package com.example.fbreader.stubs

import android.app.Activity
import android.app.PictureInPictureParams
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowActivity

@Implements(Activity::class)
class ShadowPipActivity : ShadowActivity() {
    @RealObject
    private lateinit var activity: Activity

    /** The params of the picture-in-picture window, as last given. */
    var pipParams: PictureInPictureParams? = null
        private set

    @Implementation
    override fun enterPictureInPictureMode(params: PictureInPictureParams): Boolean {
        pipParams = params
        super.enterPictureInPictureMode(params)
        activity.onPictureInPictureModeChanged(true, activity.resources.configuration)
        return true
    }

    @Implementation
    protected fun setPictureInPictureParams(params: PictureInPictureParams) {
        pipParams = params
    }
}
