/*
 * Declares an empty Activity subclass that adds no members of its own.
 */
package com.pelneVel;

import android.app.Activity;

public class myTrackedActivity extends Activity {
}
