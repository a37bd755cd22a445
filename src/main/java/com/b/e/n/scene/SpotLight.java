/*
 * Light node (type 403) holding a light type, intensity, radius, offsets, spot angle and cutoff,
 * with defaults of intensity 1, radius 1 and a π/4 spot angle. applyValues handles the keyed float
 * values the base class leaves unhandled, and the copy constructor clones all of these fields from
 * another light.
 */
package com.b.e.n.scene;

import com.game.engine.math.vector.Vector4Math;
import com.b.e.scene.Scene;

public class SpotLight extends BaseRenderNode {
    protected static final float[] defaultMatrix;
    protected static final float[] defaultDirection;
    protected int lightType = 1;
    protected float intensity;
    protected float radius;
    protected float offsetX;
    protected float offsetY;
    protected float spotAngle;
    protected float cutoff;

    public SpotLight(Scene differentTimeSteps) {
        super(differentTimeSteps, 403);
        this.intensity = 1.0F;
        this.radius = 1.0F;
        this.offsetX = 0.0F;
        this.offsetY = 0.0F;
        this.spotAngle = 0.7853982F;
        this.cutoff = 0.0F;
        this.setBits(2, 4);
        // Colour slot 0 starts at 16777215, that is, 0xFFFFFF.
        this.setColor(0, 16777215);
    }

    public SpotLight(SpotLight differentTimeSteps) {
        super(differentTimeSteps);
        // Defaults are assigned first and then overwritten from the source, so every field ends up
        // copied.
        this.intensity = 1.0F;
        this.radius = 1.0F;
        this.offsetX = 0.0F;
        this.offsetY = 0.0F;
        this.spotAngle = 0.7853982F;
        this.cutoff = 0.0F;
        this.lightType = differentTimeSteps.lightType;
        this.intensity = differentTimeSteps.intensity;
        this.spotAngle = differentTimeSteps.spotAngle;
        this.cutoff = differentTimeSteps.cutoff;
        this.radius = differentTimeSteps.radius;
        this.offsetX = differentTimeSteps.offsetX;
        this.offsetY = differentTimeSteps.offsetY;
    }

    public void setIntensity(float differentTimeSteps) {
        this.intensity = differentTimeSteps;
    }

    @Override
    public boolean applyValues(int differentTimeSteps, float[] base) {
        // Keys the base class handles take priority, and only unhandled keys reach the switch;
        // only base[0] is read.
        boolean valueId = super.applyValues(differentTimeSteps, base);
        if (!valueId) {
            switch(differentTimeSteps) {
                case 106:
                    this.setIntensity(base[0]);
                    break;
                case 107:
                case 108:
                case 109:
                case 110:
                default:
                    // Keys 107 to 110 and any unknown key are reported as unhandled.
                    return false;
                // Example: a base[0] of 90 is stored as about 1.5708 radians.
                case 111:
                    // degrees to radians
                    this.setSpotAngle(base[0] * 0.017453292F);
                    break;
                case 112:
                    this.setCutoff(base[0]);
            }

            // Reached only after one of the three handled keys.
            valueId = true;
        }

        return valueId;
    }

    public void setSpotAngle(float differentTimeSteps) {
        this.spotAngle = differentTimeSteps;
    }

    public void setCutoff(float differentTimeSteps) {
        this.cutoff = differentTimeSteps;
    }

    public void setLightType(int differentTimeSteps) {
        this.lightType = differentTimeSteps;
    }

    @Override
    public Object copy() {
        return new SpotLight(this);
    }

    static {
        // Holds the Vector4Math.ORIGIN_POINT array itself by reference, so no copy is made.
        defaultMatrix = Vector4Math.ORIGIN_POINT;
        // A w of 0 marks a direction along +z rather than a point.
        defaultDirection = new float[]{0.0F, 0.0F, 1.0F, 0.0F};
    }
}
