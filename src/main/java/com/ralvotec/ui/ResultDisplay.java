/*
 * Shows a result given as a string code, and clears it again with reset.
 */
package com.ralvotec.ui;

public interface ResultDisplay {
    void showResult(String resultCode);

    void reset();
}
