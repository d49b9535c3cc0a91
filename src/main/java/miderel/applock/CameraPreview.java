/*
 * Ties a camera's preview to a surface's lifecycle. The preview starts once a camera is set and
 * the surface exists, whichever comes last, and it restarts on every surface change. setCamera and
 * the holder callbacks share the surfaceReady flag to decide whether starting is possible yet.
 */
package miderel.applock;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.IOException;

/**
 * Shows the live camera picture on the given SurfaceView while the intruder selfie is taken.
 */
@SuppressWarnings("deprecation")
public class CameraPreview extends View implements SurfaceHolder.Callback {

    private final SurfaceHolder holder;
    private Camera camera;
    private boolean surfaceReady;

    public CameraPreview(Activity activity, SurfaceView surfaceView) {
        super(activity);
        holder = surfaceView.getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // The surface may already exist before the callback is added, and then surfaceCreated will
        // not report it, so readiness is read here.
        surfaceReady = holder.getSurface() != null && holder.getSurface().isValid();
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
        if (surfaceReady)
            startPreview();
    }

    private void startPreview() {
        if (camera == null)
            return;
        try {
            // Stopping first lets the same path serve both the first start and a restart after a
            // size change.
            camera.stopPreview();
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        surfaceReady = false;
    }
}
