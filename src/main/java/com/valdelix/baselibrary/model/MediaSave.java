package com.valdelix.baselibrary.model;

/**
 * Where a photo or recording is kept: on the phone, on the module's card, or both.
 */
public enum MediaSave {
    LOCAL, REMOTE, LOCAL_REMOTE
}
