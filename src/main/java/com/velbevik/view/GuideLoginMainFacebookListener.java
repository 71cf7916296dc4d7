package com.velbevik.view;

import android.view.View;

final class GuideLoginMainFacebookListener implements View.OnClickListener {
}
