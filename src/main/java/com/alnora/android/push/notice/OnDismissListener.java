/*
 * Single-method callback that takes no arguments, so the implementer cannot tell a deletion from a
 * timeout.
 */
package com.alnora.android.push.notice;

/**
 * 来电通知被移除（删除或超时）时回调
 */
public interface OnDismissListener {
    void onDimiss();
}
