/*
 * Callback that receives the new channel-0 volume from AudioMixer.
 */
package com.dalravik.bank;

public interface VolumeListener {
    void onVolumeChanged(float f);
}
