package com.velbevik.view;

import android.view.View;

final class GuideLoginMainJoinListener implements View.OnClickListener {
}
