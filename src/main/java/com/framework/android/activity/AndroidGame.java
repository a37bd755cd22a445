/*
 * The Android side of the engine. It answers the engine's create hooks with Android
 * implementations, fills the configuration with facts about the app and device, and runs the frame
 * loop as the Runnable of the activity's game thread. Hooks that run while the engine is being
 * built reach the activity through the platform object, because this class's activity field is
 * still null then. Methods called later use the field directly. When the loop ends, it finishes
 * the activity on the UI thread.
 */
package com.framework.android.activity;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.provider.Settings;

import com.b.a.resources.NativeResourceLoader;
import com.b.e.al.input.InputManager;
import com.b.e.buffer2.DirectBufferAllocator;
import com.b.e.engine.GameEngine;
import com.b.e.n.text.FontManager;
import com.b.e.numeric.SoftwareMath;
import com.b.e.props.PropertyBag;
import com.b.e.resource.AbstractResourceLoader;
import com.b.e.social.SocialManager;
import com.engine.android.math.MathLib;
import com.game.platform.android.input.AndroidInputHandler;
import com.game.platform.view.text.AndroidFontFactory;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

/**
 * The game engine on Android: builds the Android implementations of the engine's subsystems for
 * the activity that hosts it, and runs the game loop on a thread of its own.
 */
public class AndroidGame extends GameEngine implements ActivityHolder, Runnable {

    /**
     * Null until the engine's constructor returns; see host.
     */
    private final BaseActivity activity;

    public AndroidGame(BaseActivity activity) {
        super(activity.getPlatform());
        this.activity = activity;
    }

    // The engine's constructor calls the create and config methods below before this class's own
    // fields are set, so they reach the activity through the platform.
    private BaseActivity host() {
        // The cast holds because the constructor passes the activity's Platform to the engine.
        return ((BaseActivity.Platform) getPlatform()).getActivity();
    }

    @Override
    public Activity getActivity() {
        // The engine's services ask for it while the engine is still being built.
        return activity != null ? activity : host();
    }

    @Override
    protected void initConfig(PropertyBag bag) {
        super.initConfig(bag);
        BaseActivity host = host();
        // TV is decided by the current UI mode; every other mode counts as mobile.
        boolean tv = ((UiModeManager) host.getSystemService(Context.UI_MODE_SERVICE)).getCurrentModeType()
                == Configuration.UI_MODE_TYPE_TELEVISION;
        bag.putObject("APP_NAME", String.valueOf(host.getApplicationInfo().loadLabel(host.getPackageManager())));
        // Null when the package info cannot be read.
        bag.putObject("APP_VERSION", host.getVersionName());
        bag.putObject("PLATFORM", "Android");
        bag.putObject("DEVICE_LOCALE", Locale.getDefault().toString());
        bag.putBoolean("PLATFORM_IS_TV", tv);
        bag.putBoolean("PLATFORM_IS_MOBILE", !tv);
    }

    @Override
    public String resolveSetting(String name) {
        // DEVICE_ID is the only setting answered here; every other name gives null.
        if ("DEVICE_ID".equals(name)) {
            return Settings.Secure.getString(host().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return null;
    }

    /** Opens a web address in the device's browser; false when nothing can show it. */
    @Override
    public boolean load(String uri) {
        try {
            // Uses the field, so this must be called only after construction has finished.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    @Override
    public SocialManager createUpdatable(GameEngine engine) {
        return new SocialManager(engine, null);
    }

    @Override
    public FontManager createFeatureModule(GameEngine engine, int stereoFlag) {
        return new AndroidFontFactory(engine, stereoFlag, host());
    }

    @Override
    public DirectBufferAllocator createResources() {
        return new DirectBufferAllocator() {
            @Override
            public void register(ByteBuffer buffer) {
                // Buffers go to GL as they are, so they take the platform's byte order.
                buffer.order(ByteOrder.nativeOrder());
            }
        };
    }

    @Override
    public InputManager createRenderManager() {
        return new AndroidInputHandler(this, host());
    }

    @Override
    public SoftwareMath createCanvas() {
        return new MathLib();
    }

    @Override
    public AbstractResourceLoader createCommandPipeline() {
        return new NativeResourceLoader(host());
    }

    @Override
    public boolean supportsPause() {
        return true;
    }

    @Override
    protected void sleepMs(int sleepTime) {
        try {
            Thread.sleep(sleepTime);
        } catch (InterruptedException e) {
            // An interrupt is taken as a request to exit, so the loop in run stops after the frame
            // in progress.
            requestExit();
        }
    }

    /**
     * The game loop: shows the game, then runs frames until the game asks to exit, and closes the
     * activity when it does. After each frame the resource bank takes the next pending load
     * request, so the resources a screen asks for arrive while its loading scene shows.
     */
    @Override
    public void run() {
        awaitFrameReady();
        // The exit flag is checked once per frame, so a request made during a frame takes effect
        // only after that frame and its resource step.
        while (!isExitRequested()) {
            runFrame();
            getSceneGraph().releaseEntryWith(0, true, 1);
        }
        // The activity is finished from its UI thread, not from this loop thread; run returns
        // right after posting the task.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.finish();
            }
        });
    }
}
