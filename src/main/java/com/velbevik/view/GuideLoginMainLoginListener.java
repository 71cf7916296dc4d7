package com.velbevik.view;

import android.view.View;

final class GuideLoginMainLoginListener implements View.OnClickListener {
}
