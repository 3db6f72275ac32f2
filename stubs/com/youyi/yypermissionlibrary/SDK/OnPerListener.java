package com.youyi.yypermissionlibrary.SDK;

/**
 * Stand-in for the permission library com.youyi.yypermissionlibrary, which no registry serves.
 */
public interface OnPerListener {
    void result(boolean pass, String message);
}
