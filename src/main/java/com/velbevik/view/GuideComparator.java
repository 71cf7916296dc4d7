package com.velbevik.view;

import java.util.Comparator;

public final class GuideComparator implements Comparator {
}
