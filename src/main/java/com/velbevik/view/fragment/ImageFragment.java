package com.velbevik.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velbevik.storage.StoragePaths;
import com.velbevik.view.AbstractMtripActivity;
import com.reor_global.barbados.guide.R;

/**
 * <p/>
 * A fragment that is owned by an {@link AbstractMtripActivity} and
 * returns a simple image view
 */
public final class ImageFragment extends BaseMtripFragment {

    /**
     * The image's name
     */
    String pictureName;

    /**
     * The image's url
     */
    String url;

    /**
     * This variable is to know whether this fragment will be used for the logo or for the images
     */
    private boolean isLogo;

    /**
     * The fragment's image view
     */
    private ImageView imageView;

    /**
     * Create a new instance of this fragment using the provided parameters.
     */
    public static ImageFragment newInstance(TitledFlag imageDetails)
    {
        // instantiate the image fragment
        ImageFragment newImageFragment = new ImageFragment();

        // create the arguments and attach to the fragment
        Bundle args = new Bundle();
        // TitledFlag's title, description and selected carry the picture name, url and logo flag.
        // These keys must match the ones read in onCreate.
        args.putString("picture_name", imageDetails.title);
        args.putString("url", imageDetails.description);
        args.putBoolean("isLogo", imageDetails.selected);
        newImageFragment.setArguments(args);

        // return the new fragment
        return newImageFragment;
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();

        // Drops references so the destroyed fragment holds no view or strings.
        pictureName = null;
        url = null;
        imageView = null;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        // Arguments are always set by newInstance. A fragment created any other way has null
        // arguments and fails here.
        super.onCreate(savedInstanceState);

        // get the image name
        pictureName = getArguments().getString("picture_name");
        // get the image's url
        url = getArguments().getString("url");
        // image for the logo or image
        isLogo = getArguments().getBoolean("isLogo");
    }

    /**
     * isLogo picks the layout. Both layouts must contain photoIV.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(isLogo ? R.layout.image_logo_fragment : R.layout.image_fragment, container, false);

        // get a reference to the image view
        imageView = (ImageView) view.findViewById(R.id.photoIV);

        // return the view
        return view;
    }

    /**
     * The host activity must be an AbstractMtripActivity, since its image loader is reached
     * through a cast. Loading waits for the activity so that cast has an activity to work on.
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // start loading the image
        ((AbstractMtripActivity) getActivity()).getImageLoader().loadImage(pictureName, url, imageView, getAppContext(), true, StoragePaths.getInstance(getAppContext()).getGraphicsDataDir(), true);
    }
}
