package com.b.e.n.scene;

public class Lens {

    // updated by camera
    private float start, end, current;
    private final Camera camera;
    private float fieldOfView = (float) Math.PI / 2;
    private float distance = 300f;

    public Lens(Camera owner) {
        this.camera = owner;
        // Runs only after camera is assigned, since interpolate reads the camera's zoom.
        setTransition(0, 0.13f, (float) Math.PI / 2);
    }

    /**
     * Scales a size by the tangent of half the field of view, relative to half the screen size
     *
     * @param screenDiag  screen size
     * @param measure     object size
     * @param fieldOfView field of view angle
     * @return the scaled value
     */
    public static float computeHalfHeight(float screenDiag, float measure, float fieldOfView) {
        // Example: with a 90 degree field of view, tan(45°) = 1, so a measure of 100 on a screen
        // of 800 gives 0.25.
        return measure * (float) Math.tan(fieldOfView / 2.0f) / (screenDiag / 2.0f);
    }

    /**
     * @return camera distance
     */
    public final float getDistance() {
        return distance;
    }

    /**
     * linear interpolation from start to end
     *
     * @param percent [0..1]
     */
    protected void interpolate(float percent) {
        current = start + (end - start) * percent;
    }

    /**
     * Set up the transition range and the field of view
     *
     * @param start
     * @param end
     * @param fieldOfView
     */
    public void setTransition(float start, float end, float fieldOfView) {
        this.start = start;
        this.end = end;
        this.fieldOfView = fieldOfView;
        // The camera's zoom is used as the fraction, so it should be in 0..1.
        interpolate(camera.getZoom());
    }

    /**
     * @return camera distance
     */
    public final float getCurrent() {
        // Returns distance, not the interpolated current value.
        return distance;
    }

    /**
     * Recomputes the current value for another field of view
     *
     * @param ntfov
     * @return the current value, scaled for the field of view ntfov
     */
    public final float getValueForFov(float ntfov) {
        // An equal field of view returns current unscaled, avoiding the tangent calls.
        return ((ntfov == fieldOfView) ? current : current * ((float) (Math.tan(ntfov / 2.0f) / Math.tan(fieldOfView / 2.0f))));
    }
}
