package com.afollestad.materialdialogs;

/**
 * Stand-in for Material Dialogs' button kinds (the library is served only with a support
 * library that clashes with AndroidX).
 */
public enum DialogAction {
    /**
     * Only two kinds here; Material Dialogs also has NEUTRAL.
     */
    POSITIVE, NEGATIVE
}
