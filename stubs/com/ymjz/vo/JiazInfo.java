/*
 * Stand-in for the ym driving-licence result (com.ymjz.vo.JiazInfo; not served). State 1 means recognised.
 */
package com.ymjz.vo;

public class JiazInfo {
    private final int ymRecognState;
    public JiazInfo(String text) {
        ymRecognState = text == null ? 0 : 1;
    }

    public int getYMrecognState() {
        return ymRecognState;
    }
}
