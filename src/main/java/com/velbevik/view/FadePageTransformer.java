package com.velbevik.view;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * This class implements {@link ViewPager.PageTransformer}. Implements a transform effect via alpha.
 */
public final class FadePageTransformer implements ViewPager.PageTransformer
{
    
    /** 
     * {@inheritDoc}
     */
    @Override
    public void transformPage( View view, float position )
    {
        // Pages one full width or more from centre are invisible.
        if ( position <= -1.0F || position >= 1.0F ) {
            // The page is off-screen.
            view.setTranslationX( view.getWidth() * position );
            view.setAlpha( 0.0F );
        } else if ( position == 0.0F ) {
            // The page is selected.
            view.setTranslationX( view.getWidth() * position );
            view.setAlpha( 1.0F );
        } 
        else {
            // The page is currently being scrolled / swiped.
            view.setTranslationX( view.getWidth() * -position );
            view.setAlpha( 1.0F - Math.abs( position ) );
        }
    }
}
