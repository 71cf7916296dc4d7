package com.velbevik.view;

import java.util.Comparator;

public final class PoiComparator implements Comparator {
}
