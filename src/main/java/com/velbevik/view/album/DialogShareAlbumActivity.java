/*
 * Shows a dialog-style activity of share choices and reports the user's pick back to its caller
 * with setResult. The pick is either RESULT_OK with an Intent whose action is "send_by_mail",
 * "send_by_facebook" or "send_postcard", or RESULT_CANCELED. The caller's Intent extras decide
 * which buttons show: SHOW_EDIT_BTN enables the postcard option, and KEY_HAS_PICTURE_TO_SHARE,
 * together with ShareDialog's support for photo content, governs the Facebook button. A tap on the
 * content root outside the buttons goes through onLocationCheckRequired, which cancels and closes.
 */
package com.velbevik.view.album;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.velbevik.view.AbstractMtripActivity;
import com.reor_global.barbados.guide.R;

public class DialogShareAlbumActivity extends AbstractMtripActivity {

    @Override
    protected final void onSetup(Bundle savedInstanceState) {
        super.onSetup(savedInstanceState);

        setContentView(R.layout.dialog_share_album_activity);

        final Intent intentSource = getIntent();
        // Defaults to false, so a caller that omits this extra gets no postcard button and no
        // separator.
        final boolean permissionToManageAlbum = intentSource.getBooleanExtra("SHOW_EDIT_BTN", false);

        findViewById(R.id.sendByEmailBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                // If this check fails, no result is set and the dialog stays open.
                if (ensureInternetConnected(R.string.You_are_not_connected_to_the_Internet)) {
                    Intent intentResult = new Intent();
                    intentResult.setAction("send_by_mail");
                    setResult(Activity.RESULT_OK, intentResult);
                    DialogShareAlbumActivity.this.finish();
                }
            }
        });

        final Button shareByFacebookBtn = (Button) findViewById(R.id.sendByFacebookBtn);
        // Evaluated once at setup, and the click listener below reuses this snapshot instead of
        // asking again.
        final boolean shareDialogUnavailable = !ShareDialog.canShow(SharePhotoContent.class);
        final boolean hasPictureToShare = intentSource.getBooleanExtra("KEY_HAS_PICTURE_TO_SHARE", false);
        // The button is hidden only when photo content cannot be shown and a picture is present;
        // in the other three combinations it stays visible.
        if (shareDialogUnavailable && hasPictureToShare) {
            shareByFacebookBtn.setVisibility(View.GONE);
        }
        shareByFacebookBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                // With canShow true this always takes the else branch; only canShow false with no
                // picture extra yields RESULT_CANCELED.
                if (shareDialogUnavailable && !hasPictureToShare) {
                    setResult(Activity.RESULT_CANCELED);
                } else {
                    Intent intentResult = new Intent();
                    intentResult.setAction("send_by_facebook");
                    setResult(Activity.RESULT_OK, intentResult);
                }
                DialogShareAlbumActivity.this.finish();
            }
        });

        View sendPostCardBtn = findViewById(R.id.sendPostCardBtn);
        if (permissionToManageAlbum) {
            sendPostCardBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View view) {
                    Intent intentResult = new Intent();
                    intentResult.setAction("send_postcard");
                    setResult(Activity.RESULT_OK, intentResult);
                    DialogShareAlbumActivity.this.finish();
                }
            });
        } else {
            // The separator is hidden along with the button, so no stray divider is left in the
            // layout.
            findViewById(R.id.separatorSendPostCard).setVisibility(View.GONE);
            sendPostCardBtn.setVisibility(View.GONE);
        }

        // Clicks that no child button consumes reach this root content view and dismiss the
        // dialog.
        View mainFrameLayout = findViewById(android.R.id.content);
        mainFrameLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                onLocationCheckRequired();
            }
        });
    }

    @Override
    public final void onLocationResult(int resultCode, int issuedRequestMask, Location bestLocation) {}

    @Override
    public final void onLocationCheckRequired() { // user can 'close' dialog by clicking outside send button
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result of any activity started from here straight through to this activity's
        // own caller, whatever the request code, and then closes.
        setResult(resultCode, data);
        finish();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final boolean shouldRegisterLocalReceiver() {
        return false;
    }
}
