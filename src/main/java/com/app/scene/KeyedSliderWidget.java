/*
 * Slider control that writes one integer setting under several keys and reads it back from the
 * first key. A frame index becomes a value between the first key's configured minimum and maximum,
 * which is stored under every key. A layout with type -1 maps the stored value back to the nearest
 * frame.
 */
package com.app.scene;

import com.b.e.engine.GameSettings;
import com.b.e.numeric.MathUtils;
import com.b.e.scene2.TargetQuery;

public class KeyedSliderWidget extends ControlWidget {
    private final GameSettings settings;
    private final String[] keys;
    private final int minValue;
    private final int maxValue;

    public KeyedSliderWidget(SplashScene scene, int type, int subType,
            TargetQuery targetQuery, GameSettings config, String[] keyList) {
        super(scene, type, subType, targetQuery);
        settings = config;
        keys = keyList;
        // Bounds come from the first key only; every key shares them.
        minValue = config.getMinValue(getKey3());
        maxValue = config.getMaxValue(getKey3());
    }

    private String getKey3() {
        return keys[0];
    }

    @Override
    public void setFrameIndex(int index) {
        super.setFrameIndex(index);
        // The fraction from fractionOf is mapped by lerpInt into minValue..maxValue.
        float t = fractionOf(index);
        int offset = MathUtils.lerpInt(minValue, maxValue, t);
        // Every key gets the same value, so the keys stay in step.
        for (int i = 0; i < keys.length; i++) {
            settings.putInt(keys[i], offset);
        }
    }

    @Override
    protected void onLayout(int type, int phase) {
        super.onLayout(type, phase);
        if (type == -1) {
            // map the stored setting back onto a slot index
            int state = settings.getIntValue(getKey3());
            int steps = getFrameCount();
            int slotIndex;
            // A single frame always maps to slot 0. With two frames, 0 selects slot 0 and any
            // other stored value selects slot 1.
            if (steps == 1) {
                slotIndex = 0;
            } else if (steps == 2) {
                slotIndex = state == 0 ? 0 : 1;
            } else {
                int offset = state - minValue;
                // Adding half the range rounds to the nearest slot: range 0..10 with 5 steps maps 7
                // to slot (7*4+5)/10 = 3. Equal min and max divides by zero.
                slotIndex = (offset * (steps - 1) + (maxValue - minValue) / 2) / (maxValue - minValue);
            }

            super.setFrameIndex(slotIndex);
        }
    }
}
