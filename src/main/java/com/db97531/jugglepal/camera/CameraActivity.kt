package com.db97531.jugglepal.camera

/**
 * The phone's camera screen as the watch remote sees it. The camera opens inside the web page
 * (EmbeddedCameraController), which registers itself here while it is open.
 */
class CameraActivity private constructor() {
    companion object {
        @Volatile
        internal var activeCamera: EmbeddedCameraController? = null

        /** True while the phone's camera is open with its preview running, so it can act on watch commands. */
        fun isRemoteCameraActive(): Boolean = activeCamera?.isReady() == true
    }
}
