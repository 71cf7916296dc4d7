package com.velbevik.view.component;

public abstract class CursorPager {
}
