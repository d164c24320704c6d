/*
 * Registers HelperModule with React Native. The package adds no view managers and creates one new
 * HelperModule for each application context passed in.
 */
package com.dalvatia.tvremote.helper

import android.view.View

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager

import java.util.ArrayList

class HelperPackage : ReactPackage {
    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<View, ReactShadowNode<*>>> {
        return emptyList()
    }

    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        val modules: MutableList<NativeModule> = ArrayList()

        // Each new module registers its own background broadcast receiver in its init block.
        modules.add(HelperModule(reactContext))

        return modules
    }
}
