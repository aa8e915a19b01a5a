package com.valdelix.baselibrary.model;

/**
 * How YUV2JPEG saves a snapshot: through the module's photo service, or straight from 4K frames.
 */
public enum PhotographHandle {
    DEFAULT, SYNC_4K
}
