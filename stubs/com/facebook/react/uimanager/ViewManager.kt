/*
 * Stand-in for React Native's view managers (see stubs/com/facebook/react/ReactNative.kt for why):
 * the app declares none, so only the types are here.
 */
package com.facebook.react.uimanager

import android.view.View

abstract class ViewManager<T : View, C : ReactShadowNode<*>>

interface ReactShadowNode<T : ReactShadowNode<T>>
