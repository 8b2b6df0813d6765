/*
 * An empty TabActivity subclass adding no behavior of its own.
 */
package com.sytero.kuaidi.view;

import android.app.TabActivity;

public class TabHostActivity extends TabActivity 
{
}
