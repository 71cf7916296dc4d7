/*
 * Shows the signed-in user's name and picture, offers a login button when signed out, and logs out
 * after a confirmation dialog. refreshLoginState chains two AsyncTasks: the first asks AuthService
 * whether a user is logged in and toggles the login button and name, and the second builds a name
 * and image-key pair from stored agency settings or the current Facebook profile. The
 * ProfileTracker created in onCreate repeats that second step on each Facebook profile change, and
 * a successful result for request code 54 repeats the whole check. Views live in fields from
 * onCreateView until onDestroy nulls them, so the post-execute callbacks check isFinishing before
 * touching them.
 */
package com.velbevik.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.velbevik.view.AbstractFacebookActivity;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.GuideChooserMtripLoginActivity;
import com.velbevik.view.component.CircleImageView;
import com.velbevik.view.fragment.dialog.PageActionListener;
import com.reor_global.barbados.guide.R;

public final class UserProfileFragment extends BaseMtripFragment implements PageActionListener {

    /**
     * Set in onCreateView and nulled in onDestroy; rootView opens the logout dialog on click and
     * is disabled while a logout runs.
     */
    View rootView,loginButton;
    CircleImageView iconView;
    TextView nameView;

    /**
     * Receives every result forwarded by onActivityResult; it is created in onCreate, so it exists
     * before any login screen returns.
     */
    private com.facebook.CallbackManager callbackManager;

    /**
     * Reloads the name and picture on each Facebook profile change; stopped and dropped in
     * onDestroy.
     */
    private ProfileTracker profileTracker;



    /**
     * Code 54 matches the request started by the login button, so a successful return from that
     * screen re-runs the full login check. Every result, including that one, is also passed to the
     * CallbackManager so Facebook login results reach the callback registered in onCreate.
     */
    @Override
    public final void onActivityResult(final int requestCode,final  int resultCode, final Intent data) {
       super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==54 && resultCode==Activity.RESULT_OK){
            refreshLoginState();
        }
    if(callbackManager!=null) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
    }

    /**
     * Inflates the profile layout, wires the login and logout clicks and starts the first login
     * check; the login button stays hidden until refreshLoginState finds the user logged out.
     */
    @Override
    public final View onCreateView(final LayoutInflater inflater,final  ViewGroup container, final Bundle savedInstanceState) {

        new com.velbevik.util.DebugLog("UserProfileFragment.updateView");


        // Inflate the layout for this fragment
        View rootViews = inflater.inflate(R.layout.user_profile_fragment, container, false);

        loginButton = rootViews.findViewById(R.id.loginBtn);
        loginButton.setVisibility(View.GONE);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.velbevik.GuideNavigator.getInstance();
                Intent intent = new Intent(getActivity().getApplicationContext(), GuideChooserMtripLoginActivity.class);
                // The mode extra and the request code are both 54; onActivityResult refreshes only
                // for that request code together with RESULT_OK.
                intent.putExtra("MODE_KEY", 54);
                startActivityForResult(intent, 54);
            }
        });

        nameView = (TextView) rootViews.findViewById(R.id.nameET);
        iconView = (CircleImageView) rootViews.findViewById(R.id.iconContactTV);
        iconView.initView();

            rootView = rootViews;

            // A tap anywhere on the root view asks for logout confirmation. The resource id
            // Log_out_from_account is passed as the dialog's action and is the case that
            // onPageSelected handles.
            rootView.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(final View view) {
                    com.velbevik.view.fragment.dialog.AlertDialogFragment.showDialogWithData(getChildFragmentManager()
                            ,getString(R.string.Logout) ,getString(R.string.Cancel),getString(R.string.Log_out_from_account) + " ?", R.string.Log_out_from_account, null);
                }
            });

        refreshLoginState();

        return rootViews;
    }

    /**
     * Two-stage refresh. The first task reads AuthService off the UI thread. Back on the UI
     * thread, a true result hides the login button, shows the name and starts the profile-fields
     * task, while false or null (a failed check) shows the login button and hides the name.
     */
    private void refreshLoginState(){


        (new AsyncTask<Void, Void, Boolean>(){

            @Override
            protected final Boolean doInBackground(final Void... params) {
                return checkLoggedIn();

            }


            @Override
            protected final void onPostExecute(final Boolean isLoggedIn) {
                super.onPostExecute(isLoggedIn);

                // Nothing is updated once isFinishing is true.
                if(isFinishing()){return;}

                if(isLoggedIn != null && isLoggedIn){
                    if(loginButton!=null) {
                        loginButton.setVisibility(View.GONE);
                    }
                    nameView.setVisibility(View.VISIBLE);
                    (new AsyncTask<Void, Void, String[]>(){

                        @Override
                        protected final String[] doInBackground(final Void... params) {
                            return loadProfileFields();

                        }

                        @Override
                        protected final void onPostExecute(final String[] profileFields) {
                            super.onPostExecute(profileFields);
                            // profileFields[0] is the display name and profileFields[1] the key
                            // handed to loadCoverImage; a null array (logged out, no profile, or
                            // an error) leaves the views as they are.
                            if (!isFinishing() && profileFields!=null){
                                loadCoverImage(iconView, profileFields[1]);
                                if(nameView!=null) {
                                    nameView.setText(profileFields[0]);
                                }
                            }
                        }

                        // Chooses what to show. The agency caption wins when the caption and the
                        // Instagram user id are both non-blank, or when AbstractFacebookActivity
                        // reports no Facebook login. Otherwise a Facebook access token and a
                        // current Profile are required: the first name is stored as the agency
                        // name and, when no Instagram user id is set, the Graph picture URL is
                        // stored as the agency owner. Any exception is logged and gives null.
                        private String[] loadProfileFields() {
                            try {
                                Context context = getAppContext();
                                com.velbevik.model.ShareSettings agencyInfo = com.velbevik.util.AppPreferences.getInstance(context).getAgencyInfo(context);

                                boolean showAgencyInfo = (!com.velbevik.util.AppUtils.isBlankString(agencyInfo.caption) && !com.velbevik.util.AppUtils.isBlankString(agencyInfo.getInstagramUserId(context)))
                                        || !AbstractFacebookActivity.isLoggedIn();

                                if (showAgencyInfo) {
                                    // Example: shareType 3 yields {caption, "3"}, while a
                                    // shareType of 0 or less yields an empty second field, which
                                    // makes loadCoverImage clear the picture.
                                    return new String[]{agencyInfo.caption, agencyInfo.shareType > 0 ? "" + agencyInfo.shareType : ""};
                                }

                                boolean loggedIn = AccessToken.getCurrentAccessToken() != null;
                                if (!loggedIn) {
                                    return null;
                                }

                                Profile profile = Profile.getCurrentProfile();
                                if (profile == null) {
                                    return null;
                                }

                                String firstName = com.velbevik.util.AppUtils2.defaultIfEmpty(profile.getFirstName(), "");

                                com.velbevik.util.AppPreferences.setAgencyName(firstName, context);
                                if (com.velbevik.util.AppUtils.isBlankString(agencyInfo.getInstagramUserId(context))) {
                                    String imgUrl = "http://graph.facebook.com/" + profile.getId() + "/picture?type=normal";
                                    com.velbevik.util.AppPreferences.setAgencyOwner(imgUrl, context);
                                }

                                // Unlike the agency branch, shareType is always turned into text
                                // here, so 0 gives "0" and loadCoverImage builds the key
                                // "0_cover_img".
                                return new String[]{firstName, "" + agencyInfo.shareType};
                            } catch (final Exception e) {
                                com.velbevik.util.AppUtils.logException(e, false);
                            }

                            return null;

                        }
                    }).execute();
                }else{
                    if(loginButton!=null) {
                        loginButton.setVisibility(View.VISIBLE);
                    }

                    nameView.setVisibility(View.INVISIBLE);
                }




            }

            // Returns null instead of throwing when AuthService fails; the caller treats null like
            // false.
            private Boolean checkLoggedIn() {
                try{
                    return com.velbevik.storage.AuthService.isLoggedIn(getAppContext());
                }catch (final Exception e) {
                    return null;
                }
            }
        }).execute();

    }

    /**
     * Blank input clears the picture. Otherwise the cache key is the value trimmed, with all
     * spaces removed, plus "_cover_img", so " a b " becomes "ab_cover_img". That key goes to the
     * image loader along with the stored Instagram user id and the data directory. Returns at once
     * if the fragment is finishing or the view is null.
     */
    public final void loadCoverImage(final ImageView iconET,String imageUrl) {
        if (isFinishing() || iconET==null) {return;}
        if (com.velbevik.util.AppUtils.isBlankString(imageUrl)) {
            iconET.setImageBitmap(null);
        } else {
            Context context = getActivity().getApplicationContext();
            String fileId = imageUrl.trim().replaceAll(" ", "") + "_cover_img";
            getImageLoader().loadImage(fileId, preferences.getAgencyInfo(context).getInstagramUserId(context), iconET, context,false, com.velbevik.storage.StoragePaths.getInstance(getAppContext()).getDataDir(),true);
       }
    }


    /**
     * The SDK is initialized before the CallbackManager and LoginManager are used. The registered
     * login callback does nothing, so the UI follows logins through onActivityResult and the
     * profile tracker instead.
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FacebookSdk.sdkInitialize(getAppContext());

        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {
                    }
                });

        // The Facebook ProfileTracker starts tracking when constructed, so it reports changes from
        // here until onDestroy stops it. It can fire before any views exist, which is why its
        // result handling checks nameView and loadCoverImage checks iconView.
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {

                (new AsyncTask<Void, Void, String[]>(){

                    @Override
                    protected final String[] doInBackground(final Void... params) {
                        return loadProfileFields();

                    }

                    @Override
                    protected final void onPostExecute(final String[] profileFields) {
                        super.onPostExecute(profileFields);
                        if (!isFinishing() && profileFields!=null){
                            loadCoverImage(iconView, profileFields[1]);
                            if(nameView!=null) {
                                nameView.setText(profileFields[0]);
                            }
                        }

                    }

                    // Same rules as the loadProfileFields inside refreshLoginState; a change to
                    // one must be copied to the other, or the two paths will show different names
                    // and pictures.
                    private String[] loadProfileFields() {
                        try {
                            Context context = getAppContext();
                            com.velbevik.model.ShareSettings agencyInfo = com.velbevik.util.AppPreferences.getInstance(context).getAgencyInfo(context);

                            boolean showAgencyInfo = (!com.velbevik.util.AppUtils.isBlankString(agencyInfo.caption) && !com.velbevik.util.AppUtils.isBlankString(agencyInfo.getInstagramUserId(context)))
                                    || !AbstractFacebookActivity.isLoggedIn();

                            if (showAgencyInfo) {
                                return new String[]{agencyInfo.caption, agencyInfo.shareType > 0 ? "" + agencyInfo.shareType : ""};
                            }

                            boolean loggedIn = AccessToken.getCurrentAccessToken() != null;
                            if (!loggedIn) {
                                return null;
                            }

                            Profile profile = Profile.getCurrentProfile();
                            if (profile == null) {
                                return null;
                            }

                            String firstName = com.velbevik.util.AppUtils2.defaultIfEmpty(profile.getFirstName(), "");

                            com.velbevik.util.AppPreferences.setAgencyName(firstName, context);
                            if (com.velbevik.util.AppUtils.isBlankString(agencyInfo.getInstagramUserId(context))) {
                                String imgUrl = "http://graph.facebook.com/" + profile.getId() + "/picture?type=normal";
                                com.velbevik.util.AppPreferences.setAgencyOwner(imgUrl, context);
                            }

                            return new String[]{firstName, "" + agencyInfo.shareType};
                        } catch (final Exception e) {
                            com.velbevik.util.AppUtils.logException(e, false);
                        }

                        return null;
                    }
                }).execute();
            }
        };

    }

    /**
     * Views are dropped so that late task results find nulls, and the tracker is stopped so no
     * further profile changes start tasks.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        iconView = null;
        nameView = null;

        rootView = null;
        loginButton = null;

        if(profileTracker!=null) {
            profileTracker.stopTracking();
            profileTracker = null;
        }

    }

    /**
     * No-op; only onPageSelected reacts to the dialog.
     */
    @Override
    public final void onPageAction(int action, String actionValue) {

    }


    /**
     * Only the logout confirmation is handled. The task disables the root view and sends handler
     * message 95 before logging out. Afterwards it sends progress message 95, shows the login
     * button, hides the name, clears the picture and re-enables the root view, whatever the
     * outcome.
     */
    @Override
    public final void onPageSelected(int action, String actionValue) {
        switch(action) {
            case R.string.Log_out_from_account:
                (new AsyncTask<Void, Void, Boolean>() {
                    private Boolean logout() {
                        try{
                            // The Facebook session is cleared before the account data is reset. Any
                            // exception is logged and gives false, and onPostExecute then re-reads
                            // the login state instead of keeping the logged-out UI.
                            com.facebook.login.LoginManager.getInstance().logOut();
                            return com.velbevik.util.AppPreferences.getInstance(getAppContext()).resetAppData(getAppContext(),null
                                    , getDatabase());
                        }catch(Exception e){
                            com.velbevik.util.AppUtils.logException(e, false);
                            return false;
                        }
                    }

                    @Override
                    protected final Boolean doInBackground(final Void... params) {
                        return logout();
                    }
                    @Override
                    protected final void onPostExecute(final Boolean isOk) {
                        if (!isFinishing()) {
                            ((AbstractMtripActivity) getActivity()).sendProgressMessage(95);
                            if(loginButton!=null){
                                loginButton.setVisibility(View.VISIBLE);
                            }
                            if(nameView!=null){
                                nameView.setVisibility(View.INVISIBLE);
                            }
                            if(rootView!=null){
                                rootView.setEnabled(true);
                            }

                            if(iconView!=null)
                            iconView.setImageBitmap(null);
                            if(!Boolean.TRUE.equals(isOk)){
                                refreshLoginState();
                            }
                        }
                    }

                    // Runs on the UI thread before the background logout; the host activity must
                    // be an AbstractMtripActivity for the cast to succeed.
                    @Override
                    protected final void onPreExecute() {
                            rootView.setEnabled(false);
                            ((AbstractMtripActivity) getActivity()).sendHandlerMessage(95);
                    }

                }).execute();
                break;
        }
    }

    @Override
    public final void onPageClosed(int action) {
    }

}
