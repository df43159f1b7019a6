/*
 * Base class for listeners; a subclass puts its reaction to each dispatched Intent in
 * handleIntent.
 */
package cn.soldalix.groups;

import android.content.Intent;

/**
 * Receives the intents that MGApp dispatches for the actions it was registered for
 * (MGApp.addIntentListener).
 */
public abstract class IntentHandler {

    protected abstract void handleIntent(Intent intent);
}
