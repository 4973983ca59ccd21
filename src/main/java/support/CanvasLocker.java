/*
 * Locks a drawing canvas on a SurfaceView's holder and exposes it through the public canvas field,
 * which is null whenever locking fails. Callers draw on that canvas and must post it back through
 * the holder. On Android O and later, lockCanvas tries a hardware canvas first, while
 * lockSoftwareCanvas always takes the software path.
 */
package support;

import android.graphics.Canvas;
import android.os.Build;
import android.view.SurfaceView;

public class CanvasLocker {
    public Canvas canvas;
    private boolean hardwareLocked;
    private final SurfaceView surfaceView;

    public CanvasLocker(SurfaceView surfaceView) {
        this.canvas = null;
        this.hardwareLocked = false;
        this.surfaceView = surfaceView;
    }

    public void lockCanvas() {
        // Cleared first so that a failed lock leaves null here, not the canvas from an earlier
        // frame.
        this.canvas = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                this.canvas = this.surfaceView.getHolder().lockHardwareCanvas();
                if (this.canvas != null) {
                    this.hardwareLocked = true;
                }
            } catch (Exception e) {
                // hardwareLocked is never cleared, so after one successful hardware lock a later
                // failure leaves canvas null.
                if (!this.hardwareLocked) {
                    this.canvas = this.surfaceView.getHolder().lockCanvas();
                }
            }
        } else {
            this.canvas = this.surfaceView.getHolder().lockCanvas();
        }
    }

    public void lockSoftwareCanvas() {
        this.canvas = null;
        this.canvas = this.surfaceView.getHolder().lockCanvas();
    }
}
