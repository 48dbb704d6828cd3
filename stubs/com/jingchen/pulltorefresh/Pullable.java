package com.jingchen.pulltorefresh;

/**
 * Stand-in for jingchen's Pullable: whether the content may be pulled down (it is at its top) or
 * up (it is at its end).
 */
public interface Pullable {
    boolean canPullDown();

    boolean canPullUp();
}
