package com.tellelin.framework;

/**
 * Passed to NetImageView.setImageUrl; the view does not call it back.
 */
public interface OnNetImageLoadListener {
}
