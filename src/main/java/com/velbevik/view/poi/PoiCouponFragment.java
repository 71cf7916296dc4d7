/*
 * Detail page for a coupon place. initViews looks up the views and hides the opening hours.
 * bindViews then runs a BackgroundTask that loads the place for the given position and publishes
 * results by code: 1118 for the picture, 112 for the description, 7 for the opening hours and
 * 121212 for the related-coupon cursor. onProgressUpdate applies each result on the UI thread if
 * the fragment is still alive. Clicks open the description web view, the coupon website, or the
 * place load.
 */
package com.velbevik.view.poi;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.dao.AttractionDao;
import com.velbevik.storage.GuideLauncher;
import com.velbevik.sync.Synchronisation;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DebugLog;
import com.velbevik.util.MtripUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.async.BackgroundTask;
import com.velbevik.view.component.ImageLoadCallback;
import com.velbevik.view.component.ImageViewWithCallBack;
import com.velbevik.view.component.list.LinearListView;
import com.reor_global.barbados.guide.R;

import android.content.Context;
import android.database.Cursor;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Detail page of a coupon
 */
public final class PoiCouponFragment extends AbstractPoiFragment
{
  /**
   * Related coupons, backed by a cursor that the RelatedCouponAdapter takes over.
   */
  LinearListView couponList;
  TextView openingHoursView;
  View openingHoursSeparator;
  TextView descriptionView;
  View descriptionContainer;
  /**
   * True from onPreExecute until onPostExecute, while the background load runs.
   */
  boolean loading = true;

  /**
   * The number is passed through the fragment arguments under "num" so it survives re-creation.
   */
  static PoiCouponFragment newInstance(int num)
  {
    PoiCouponFragment f = new PoiCouponFragment();
    Bundle args = new Bundle();
    args.putInt("num", num);
    f.setArguments(args);
    return f;
  }


  @Override
  protected final ImageLoadCallback createImageCallback()
  {
    return new ImageLoadCallback()
            {
              @Override
              public void onImageLoaded()
              {
                // Image outcomes are posted only while the fragment is alive. onImageFailed
                // returns true in every case.
                if(!isFragmentDestroyed())
                  postPhotoReady();
              }


              @Override
              public boolean onImageFailed()
              {
                if(!isFragmentDestroyed())
                  postPhotoError();

                return true;
              }
            };
  }

  @Override
  public final String toString()
  {
    // The fragment's text form is just its number, for example "3".
    return number + "";
  }


  @Override
  protected final int getLayoutId()
  {
    return R.layout.guide_html_poi_coupon_activity;
  }

  @Override
  protected final void initViews(View v)
  {
    // The layout must declare this id as an ImageViewWithCallBack, or the cast fails.
    imageView = (ImageViewWithCallBack) v.findViewById(R.id.pictureAttractionDescription);
    imageView.setImageLoadCallback(callback);
    imageView.setVisibility(View.VISIBLE);
    imageView.setOnClickListener(this);
    getImageLoader().setEmptyVisibility(View.GONE);
    language = AppPreferences.getInstance(v.getContext()).locale.getLanguage();
    openingHoursView = (TextView) v.findViewById(R.id.openingHoursTV);
    // Opening hours and their separator stay hidden until code 7 delivers non-blank text.
    openingHoursView.setVisibility(View.INVISIBLE);
    openingHoursSeparator = v.findViewById(R.id.separator_openningHoursInc);
    openingHoursSeparator.setVisibility(View.GONE);
    descriptionView = (TextView) v.findViewById(R.id.descriptionTV);
    descriptionContainer = v.findViewById(R.id.descriptionInc);
    descriptionView.setOnClickListener(this);
    couponList = (LinearListView) v.findViewById(R.id.linkedCouponLV);
  }

  @Override
  protected final void bindViews(final View view, final int position)
  {
    new BackgroundTask()
    {
      @Override
      protected void onPostExecute(Object result)
      {
        loading = false;
        if(!isFragmentDestroyed())
        {
        }
      }


      @Override
      protected Object doInBackground()
      {
        return loadTripData();
      }


      @Override
      protected void onPreExecute()
      {
        loading = true;
      }


      private Boolean loadTripData()
      {
        try
        {
          new DebugLog("get trip info ");
          AttractionDao attractionDao = getAttractionDao();
          Context context = view.getContext();
          AppPreferences.load(context);

          // poi is replaced by the detail row for this position; nothing is published unless it
          // has a positive subjectId.
          poi = attractionDao.getPoiDetail(position, -1);
          if(poi != null && poi.subjectId > 0)
          {
            String imageUrl = poi.imageUrl;
            int rowId = poi.rowId;
            // The large image URL is built only for a non-blank image name and a positive rowId,
            // with the name URL-encoded; it travels as value[3] and becomes the image tag.
            String largeImageUrl = !AppUtils.isBlankString(imageUrl) && rowId > 0 ? "https://cdn.travelguide.example/img/" + rowId + "/original/" + Synchronisation.urlEncode(imageUrl) : null;
            publishProgress(1118, imageUrl, poi.slug, largeImageUrl);

            if(!AppUtils.isBlankString(poi.description))
              try
              {
                // strip all html tags
                Pattern pattern = Pattern.compile("<.*?>", Pattern.DOTALL);
                Matcher matcher = pattern.matcher(poi.description);
                StringBuffer descriptionBuffer = new StringBuffer();

                while(matcher.find())
                  matcher.appendReplacement(descriptionBuffer, "");
                matcher.appendTail(descriptionBuffer);

                String withoutHtml = descriptionBuffer.toString().replaceAll("\n", "<br/>");
                pattern = null;
                matcher = null;
                descriptionBuffer = null;

                // limit comment
                String commentText = MtripUtils.decodeHtml(withoutHtml).trim();
                withoutHtml = null;
                Spanned description = AppUtils.toSpanned(commentText.substring(0, Math.min(commentText.length(), 2000)));
                commentText = null;
                publishProgress(112, description);
              }
              catch(Exception e)
              {
                // On failure an empty String is published; the handler treats any non-Spanned
                // value as no description.
                publishProgress(112, "");
                AppUtils.logException(e, false);
              }
            else
              publishProgress(112, "");
            // Whatever buildDescription returns is published as the opening hours.
            publishProgress(7, buildDescription());
            Cursor cursor = attractionDao.getPopularAttractions(poi.dbId);
            // The checked cursor is handed to the UI thread, which becomes responsible for closing
            // it.
            publishProgress(121212, AppUtils.checkCursor(cursor));
            cursor = null;
          }
        }
        catch(Exception e)
        {
          AppUtils.logException(e, false);
        }
        // The result is false in every path; the work is reported only through progress updates.
        return false;
      }


      @Override
      protected void onProgressUpdate(Object[] value)
      {
        // Each update needs a code in value[0] and at least one payload.
        if(value != null && value.length >= 2 && value[0] != null)
          try
          {
            int what = Integer.valueOf(value[0].toString());
            AppUtils.ensureUiThread();
            switch(what)
            {
              // related coupons
              case 121212:
                if(!isFragmentDestroyed())
                {
                  RelatedCouponAdapter couponAdapter = (RelatedCouponAdapter) couponList.getAdapter();
                  // The list is hidden first and shown only when a Cursor arrives; a missing
                  // cursor empties an existing adapter.
                  couponList.setVisibility(View.GONE);
                  if(value[1] != null && value[1] instanceof Cursor)
                  {
                    couponList.setVisibility(View.VISIBLE);
                    Cursor cursor = (Cursor) value[1];
                    // An existing adapter swaps in the new cursor, and a new adapter is created
                    // only the first time.
                    if(couponAdapter != null)
                      couponAdapter.swapCursor(cursor);
                    else
                      couponList.setAdapter(new RelatedCouponAdapter(PoiCouponFragment.this, cursor, getAppContext()));
                    cursor = null;
                  }
                  else if(couponAdapter != null)
                    couponAdapter.swapCursor(null);
                }
                else if(value[1] instanceof Cursor)
                  ((Cursor) value[1]).close();
                break;

              // picture
              case 1118:
                if(!isFragmentDestroyed())
                {
                  Object imageUrl = value[1];
                  Object imageTag = value[3];
                  // A null or blank URL fails the picture through the callback instead of calling
                  // the loader.
                  if(imageUrl == null)
                  {
                    callback.onImageFailed();
                    break;
                  }
                  String frameDesurl = imageUrl != null ? imageUrl.toString() : null;
                  if(AppUtils.isBlankString(frameDesurl))
                  {
                    callback.onImageFailed();
                    break;
                  }
                  getImageLoader().displayImageWithTag(frameDesurl, imageTag != null ? imageTag.toString() : null, imageView, getAppContext(), null);
                }
                break;

              // description
              case 112:
                try
                {
                  if(!isFragmentDestroyed() && descriptionContainer != null && descriptionView != null)
                  {
                    Object value1 = value[1];
                    // Only a Spanned with non-blank text counts as a description; an empty String
                    // hides both the container and the text.
                    boolean hasDescription = value1 != null && value1 instanceof Spanned && ((Spanned) value1).toString().trim().length() > 0;
                    descriptionContainer.setVisibility(hasDescription ? View.VISIBLE : View.GONE);
                    descriptionView.setVisibility(hasDescription ? View.VISIBLE : View.GONE);
                    if(hasDescription)
                    {
                      descriptionView.setText((Spanned) value1);
                      descriptionView.invalidate();
                      descriptionView.forceLayout();
                    }
                    value1 = null;
                  }
                }
                catch(Exception ignored)
                {
                  // If applying the text fails, the container is hidden so no empty block remains.
                  if(descriptionContainer != null)
                    descriptionContainer.setVisibility(View.GONE);
                }
                break;

              // opening hours
              case 7:
                if(!isFragmentDestroyed())
                  if(openingHoursView != null)
                  {
                    // Any non-Spanned payload becomes "", which hides both the hours and their
                    // separator.
                    CharSequence spanned = value[1] != null && value[1] instanceof Spanned ? (Spanned) value[1] : "";
                    boolean hasOpeningHours = spanned != null && spanned.toString().trim().length() > 0;
                    openingHoursView.setVisibility(hasOpeningHours ? View.VISIBLE : View.GONE);
                    openingHoursView.setText(spanned);
                    openingHoursSeparator.setVisibility(hasOpeningHours ? View.VISIBLE : View.GONE);
                  }
                break;
            }
          }
          catch(Exception e)
          {
            AppUtils.logException(e, false);
          }
      }
    }.execute();
  }

  @Override
  public final void onDestroy()
  {
    super.onDestroy();
    openingHoursSeparator = null;
    descriptionView = null;
    descriptionContainer = null;
    openingHoursView = null;
    // The loaded place's caches are released along with the views.
    if(poi != null)
      poi.releaseCaches();
  }

  @Override
  public final void saveResult(Integer resultCode, Integer requestCode, String result)
  {}


  @Override
  public final void handleMessage(Message msg)
  {
    try
    {
      if(!isFragmentDestroyed())
        if(msg != null)
          switch(msg.what)
          {
            // Message 2 removes the picture from the layout with GONE, and message 3 shows it
            // again.
            case 2:
              if(imageView != null)
                imageView.setVisibility(View.GONE);
              break;

            case 3:
              if(imageView != null)
                imageView.setVisibility(View.VISIBLE);
              break;

            default:
              break;
          }
    }
    catch(Exception e)
    {
      AppUtils.logException(e, false);
    }
  }

  @Override
  public final void onClick(View v)
  {
    if(v != null)
    {
      try
      {
        switch(v.getId())
        {
          case R.id.descriptionTV:
          case R.id.chevronTV:
            // The title passed is the place name. Newlines become <br/> for HTML display.
            GuideNavigator.getInstance().openWebViewDescription(getActivity(), poi.description != null ? poi.description.replaceAll("\n", "<br/>") : "", poi.name, poi.dbId);
            break;

          case R.id.pictureAttractionDescription:
          case R.id.suggestedBtn:
            // A coupon offer (case-insensitive) opens its website, but only when the URL
            // validates; any other offer stores the id and launches the place load.
            if("coupon".equalsIgnoreCase(poi.offerType))
            {
              if(AppUtils.isValidUrl(poi.website))
                GuideNavigator.getInstance().openInfoWebView((AbstractMtripActivity) getActivity(), null, "", poi.website);
            }
            else
            {
              preferences.putInt("HK_CURRENT_POI_ID_FOR_SUGGESSTED", poi.dbId);
              getActivity().getIntent();
              GuideLauncher.launchPoiLoad(((AbstractGuideHtmlPoiActivity) getActivity()), poi.dbId, poi.poiId, getAttractionDao());
            }
            break;

          default:
            break;
        }
      }
      catch(Exception e)
      {
        AppUtils.logException(e, false);
      }
    }
  }

}
