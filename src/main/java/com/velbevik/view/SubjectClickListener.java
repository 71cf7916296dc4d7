package com.velbevik.view;

import android.view.View;

final class SubjectClickListener implements View.OnClickListener {
}
