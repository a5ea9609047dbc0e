package com.jalmevan.woman.salwar.suit;

import android.app.Activity;

/**
 * The screen that the exit screen's Yes button and Back hand on to. Nothing in the code says what
 * it shows, so it is a plain Activity.
 */
public class FolderActivity extends Activity {
}
