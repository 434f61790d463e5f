/*
 * Two results a dialog can end with: OK or Cancel.
 */
package com.dialog;

/**
 * 对话框结果
 */
public enum DialogResult {
    OK, Cancel
}
