package com.velbevik.view.journal;

import android.view.View;

final class PhotoClickListener implements View.OnClickListener {
}
