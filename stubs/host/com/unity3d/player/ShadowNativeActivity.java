// Stand-in for the Unity host's native side under Robolectric: android.app.NativeActivity loads
// the game's native library ("main", through dalvik.system.BaseDexClassLoader), which does not
// exist on the JVM. This shadow runs only Activity.onCreate instead, so subclasses such as
// MainActivity keep their own onCreate, including its super.onCreate call.
package com.unity3d.player;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The other NativeActivity lifecycle methods are left real: the native calls they make are
 * no-ops under Robolectric, with a native handle of 0.
 */
@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity {

    @RealObject
    private NativeActivity realActivity;

    @Implementation
    protected void onCreate(Bundle savedInstanceState) {
        // Unlike NativeActivity.onCreate, the window's surface and input queue are never taken for
        // native code.
        reflector(ActivityReflector.class, realActivity).onCreate(savedInstanceState);
    }

    @ForType(Activity.class)
    interface ActivityReflector {

        @Direct
        void onCreate(Bundle savedInstanceState);
    }
}
