package com.game.android.activity;

import android.content.Intent;

/**
 * Receives the results of activities started for a result; the hosting activity hands each result
 * on until a listener takes it.
 */
public interface ActivityResultListener {
    /** @return true when this listener handled the result */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
