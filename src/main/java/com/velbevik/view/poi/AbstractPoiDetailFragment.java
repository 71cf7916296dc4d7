/*
 * Base fragment for a place's detail page. It shows the distance label and compass from location
 * and heading updates, and restyles the image, info circle and labels from handler messages
 * depending on whether a picture exists. It stores an image URL the user picked and routes button
 * clicks to booking, description, nearby, contact, route, rating, editing and map actions. Several
 * clicks query the attraction DAO in an AsyncTask and act in onPostExecute only if the fragment is
 * still alive. onDestroy nulls the view fields, after which isSuppressed reports true.
 */
package com.velbevik.view.poi;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.model.ContactInfo;
import com.velbevik.model.PlaceLabel;
import com.velbevik.osm.items.MapArea;
import com.velbevik.osm.views.overlay.CompassView;
import com.velbevik.session.AppSession;
import com.velbevik.storage.GuideLauncher;
import com.velbevik.enums.DetailOrigin;
import com.velbevik.enums.RouteType;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.PoiInfoSelectorFragment;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.component.RoundedBkgLinearLayout;
import com.velbevik.view.fragment.dialog.ContactListFragment;
import com.velbevik.view.fragment.poi.PoiPagerFragment;
import com.reor_global.barbados.guide.R;

import java.util.Locale;

/**
 * Subclasses are expected to assign compass, titleView, suggestedButton, infoContainer and the
 * labels; most handlers null-check them because they can run after onDestroy has cleared them.
 */
public abstract class AbstractPoiDetailFragment extends AbstractPoiFragment
{
  /**
   * compass
   */
  protected CompassView compass;
  /**
   * distance label
   */
  protected TextView titleView;
  /**
   * suggested btn
   */
  protected View suggestedButton;
  /**
   * information container
   */
  protected RoundedBkgLinearLayout infoContainer;
  /**
   * primary label
   */
  protected TextView primaryLabel;
  /**
   * secondary label
   */
  protected TextView secondaryLabel;

  /**
   * can locate on map
   */
  protected boolean canLocate;

  /**
   * save result
   */
  @Override
  public void saveResult(Integer resultCode, Integer requestCode, String result)
  {
    // Results can arrive after the fragment is torn down, when the views are already null.
    if(!isFragmentDestroyed())
    {
      switch(resultCode)
      {
        // Result code 248 is ignored entirely, so no image change and no progress message.
        case 248:
          break;

        default:
          // Request code -110 shows the suggested button in place of the picture and stores
          // nothing.
          if(requestCode.intValue() == -110)
          {
            suggestedButton.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.INVISIBLE);
          }
          else
          {
            // Any other request code treats result as the chosen image URL, hides the suggested
            // button and loads the picture into imageView.
            suggestedButton.setVisibility(View.GONE);
            ImageLoader loader = ((AbstractMtripActivity) getActivity()).getImageLoader();
            // Simple display mode uses the tagged loader with no tag; otherwise the option-based
            // loader is used with three false flags and one true flag.
            if(((AbstractMtripActivity) getActivity()).isSimpleDisplay())
            {
              loader.setEmptyVisibility(View.GONE);
              loader.displayTaggedImage(result, null, imageView, getAppContext());
            }
            else
            {
              loader.setEmptyVisibility(View.GONE);
              loader.displayImageWithOptions(result, imageView, getAppContext(), false, false, false, true);
            }
            // The URL is persisted, and poi is replaced by the instance that updatePoi returns, so
            // later reads see the stored row.
            poi.imageUrl = result;
            poi = getAttractionDao().updatePoi(poi);
          }
          ((AbstractMtripActivity) getActivity()).sendProgressMessage(93);
          break;
      }
    }
  }


  @Override
  protected final void onLocationUpdated()
  {
    if(titleView != null && !isFragmentDestroyed())
    {
      // Distance is shown only when the text exists and locating is allowed. INVISIBLE rather than
      // GONE keeps the label's space in the layout.
      if(poi.distanceText != null && canLocate)
      {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(poi.distanceText);
      }
      else
        titleView.setVisibility(View.INVISIBLE);
    }
  }


  protected final void updateCompass(double lat, double lng, float azimuth)
  {
    try
    {
      if(!isFragmentDestroyed() && infoContainer != null && compass != null)
      {
        // The float returned by getDistanceWithAccuracy for this position and azimuth is what the
        // compass needle is turned to.
        float bearing = getDistanceWithAccuracy(lat, lng, azimuth);
        // The info circle appears only for a valid coordinate with a non-blank distance text other
        // than the literal "..."; otherwise it is GONE.
        infoContainer.setVisibility(GeoUtils.isValidLocation(lat, lng) && !AppUtils.isBlankString(poi.distanceText) && !poi.distanceText.equalsIgnoreCase("...") ? View.VISIBLE : View.GONE);
        // The compass itself is made visible even when the info circle is hidden.
        compass.setVisibility(View.VISIBLE);
        compass.setBearing(bearing);
      }
    }
    catch(Exception e)
    {
      // Failures are logged with the false flag and swallowed, so a bad location never crashes the
      // UI.
      AppUtils.logException(e, false);
    }
  }

  @Override
  public void onDestroy()
  {
    // The fields are cleared after the parent's teardown. Later callbacks then find null views and
    // skip their work.
    super.onDestroy();
    secondaryLabel = null;
    suggestedButton = null;
    primaryLabel = null;
    compass = null;
    titleView = null;
    infoContainer = null;
  }

  @Override
  public final void handleMessage(Message msg)
  {
    try
    {
      if(!isFragmentDestroyed())
      {
        if(msg != null)
        {
          switch(msg.what)
          {
            // Message 1 hides the suggested button and message 0 shows it again.
            case 1:
              if(suggestedButton != null)
                suggestedButton.setVisibility(View.GONE);
              break;

            case 0:
              if(suggestedButton != null)
                suggestedButton.setVisibility(View.VISIBLE);
              break;

            // Message 2 applies the no-picture style: image hidden, info circle set to the
            // no-picture colour, grey compass and distance text, the suggested-button background
            // and light grey labels.
            case 2:
              if(imageView != null)
                imageView.setVisibility(View.INVISIBLE);
              if(infoContainer != null)
                infoContainer.setBackgroundColor(circleColorNoPicture);
              compass.setTextColor(greyColor);
              titleView.setTextColor(greyColor);
              if(suggestedButton != null)
                suggestedButton.setBackgroundResource(R.drawable._bkg_button_suggested);
              if(primaryLabel != null)
                primaryLabel.setTextColor(lightGreyColor);
              if(secondaryLabel != null)
                secondaryLabel.setTextColor(lightGreyColor);
              break;

            // Message 3 restores the image, circle colour and default text colours, but leaves the
            // labels and the suggested-button background as they were.
            case 3:
              if(imageView != null)
                imageView.setVisibility(View.VISIBLE);
              if(infoContainer != null)
                infoContainer.setBackgroundColor(circleColor);
              compass.setTextColor(defaultColor);
              titleView.setTextColor(defaultColor);
              break;

            case 4:
              // Message 4 carries the azimuth as a Float in msg.obj and recomputes the compass for
              // the current place's coordinates.
              if(poi != null)
                updateCompass(poi.getLatitude(), poi.getLongitude(), (Float) msg.obj);
              break;

            // Message 5 applies the full picture style: suggested background removed (resource 0)
            // and the labels switched to the white colour state list.
            case 5:
              if(imageView != null)
                imageView.setVisibility(View.VISIBLE);
              if(suggestedButton != null)
                suggestedButton.setBackgroundResource(0);
              if(infoContainer != null)
                infoContainer.setBackgroundColor(circleColor);
              ColorStateList colors = AppUtils.getColorStateList(getContext(), R.drawable._txt_icon_white_color);
              if(primaryLabel != null)
                primaryLabel.setTextColor(colors);
              if(secondaryLabel != null)
                secondaryLabel.setTextColor(colors);
              compass.setTextColor(defaultColor);
              titleView.setTextColor(defaultColor);
              break;
          }
        }
      }
    }
    catch(Exception e)
    {
      // A wrong msg.obj type or a cleared view ends up here and is only logged.
      AppUtils.logException(e, false);
    }
  }

  @Override
  public boolean isSuppressed()
  {
    // A destroyed fragment, where compass was nulled, counts as suppressed whatever the parent
    // says.
    return compass == null || super.isSuppressed();
  }

  /**
   * click listener
   *
   * @see android.view.View.OnClickListener#onClick(android.view.View)
   */
  @Override
  public void onClick(View v)
  {
    if(v != null)
    {
      try
      {
        switch(v.getId())
        {
          case R.id.bookNowBarBtn:
          case R.id.bookNowBarBtn2:
            PlaceLabel place = getDataCache();
            // Locale.US keeps %d in ASCII digits. The host is the place's website with its first
            // "www" swapped for "m", or a default mobile host. aid is -1, hotel_id is
            // poi.position, and the currency comes from the cached place label, or is empty.
            String url = String.format(Locale.US, "%s?aid=%d&hotel_id=%d&stage=0&hostname=www.booking.com&test=0&lang=%s&selected_currency=%s", poi.website != null ? poi.website.replaceFirst("www", "m") : "m.booking.com", -1, poi.position, AppPreferences.formatLanguage(AppPreferences.getLocale(getAppContext()).getLanguage()), place != null && place.label != null ? place.label : "");
            // The booking screen opens only when the built URL validates, after the access check
            // is recorded.
            if(AppUtils.isValidUrl(url))
            {
              ((AbstractMtripActivity) getActivity()).checkAccess("Booking", "book", poi.name, true);
              GuideNavigator.getInstance().openBookingDate(getActivity(), poi.comment, url);
            }
            break;

          case R.id.descriptionInc:
          case R.id.chevronTV:
            // Newlines become <br/> because the text is shown as HTML; a null description opens an
            // empty page.
            GuideNavigator.getInstance().openWebViewDescription(getActivity(), poi.description != null ? poi.description.replaceAll("\n", "<br/>") : "", poi.comment, poi.dbId);
            break;

          case R.id.nearByInc:
            GuideNavigator.getInstance().openNearByPlace(false, poi.dbId, poi.subjectId, getActivity(), ((AbstractGuideHtmlPoiActivity) getActivity()).getClass());
            break;

          case R.id.bookInfoBtn:
            // Contact details are read off the UI thread. The choice of action happens in
            // onPostExecute.
            new AsyncTask<Void, Void, ContactInfo>()
            {
              @Override
              protected ContactInfo doInBackground(Void... params)
              {
                return loadContactInfo();
              }


              @Override
              protected void onPostExecute(ContactInfo result)
              {
                super.onPostExecute(result);
                if(!isFragmentDestroyed() && result != null && poi != null)
                {
                  boolean cP = !AppUtils.isBlankString(result.phone);
                  boolean cE = !AppUtils.isBlankString(result.email);
                  boolean cW = !AppUtils.isBlankString(result.website);
                  // hM is true when at least two of phone, email and website are non-blank. For
                  // example, phone plus website gives the list dialog, and website alone gives a
                  // single action.
                  boolean hM = (cP && (cW || cE)) || (cW && (cP || cE)) || (cE && (cP || cW));
                  if(!hM)
                  {
                    String actionKey = null;
                    String actionValue = null;
                    // With one channel the priority is email, then phone, then website. With none,
                    // key and value stay null and are passed on that way.
                    if(!AppUtils.isBlankString(result.email))
                    {
                      actionKey = "email";
                      actionValue = result.email;
                    }
                    else if(!AppUtils.isBlankString(result.phone))
                    {
                      actionKey = "phone";
                      actionValue = result.phone;
                    }
                    else if(!AppUtils.isBlankString(result.website))
                    {
                      actionKey = "webSite";
                      actionValue = result.website;
                    }
                    AppUtils.handleContactAction(actionKey, actionValue, poi.name, (AbstractMtripActivity) getActivity());
                  }
                  else
                    ContactListFragment.showContactList(getChildFragmentManager(), result, poi.name);
                }
              }


              private ContactInfo loadContactInfo()
              {
                ContactInfo result = null;
                try
                {
                  // A DAO failure returns null, and onPostExecute then does nothing.
                  result = getAttractionDao().getBookingInfo(poi.dbId);
                }
                catch(Exception e)
                {
                  AppUtils.logException(e, false);
                }
                return result;
              }
            }.execute();
            break;

          case R.id.routeBtn:
            if(canLocate)
            {
              // Routing needs a locatable place and is skipped when the upgrade dialog is shown
              // instead.
              if(!((AbstractMtripActivity) getActivity()).showUpgradeDialog())
              {
                new AsyncTask<Void, Void, Boolean>()
                {
                  @Override
                  protected Boolean doInBackground(Void... params)
                  {
                    Boolean result = false;
                    try
                    {
                      // The dialog is told whether a current accommodation exists, meaning an id
                      // greater than 0; a DAO error leaves this false.
                      result = getAttractionDao().getCurrentAccommodationId() > 0;
                    }
                    catch(Exception e)
                    {
                      AppUtils.logException(e, false);
                    }
                    return result;
                  }


                  @Override
                  protected void onPostExecute(Boolean result)
                  {
                    super.onPostExecute(result);
                    if(!isFragmentDestroyed() && poi != null)
                      GuideNavigator.getInstance().showTripStepDialog(poi.dbId, -1, poi.subjectId, getActivity(), result.booleanValue(), false, DetailOrigin.POI_DETAIL, getActivity()
                          .getSupportFragmentManager());
                  }
                }.execute();
              }
            }
            break;

          case R.id.contactInfo:
            // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
            v.getContext().startActivity(new Intent(Intent.ACTION_DIAL, MtripUtils.toTelUri(poi.phone)));
            break;

          case R.id.rateItPoiDetailBtn:
            GuideNavigator.getInstance().openRateReview(getActivity(), poi.dbId, false, true);
            break;

          case R.id.editPoiBtn:
            GuideNavigator.getInstance().showSelectionDialog(poi.dbId, poi.categoryId, poi.subjectId, R.string.Public_Place, getChildFragmentManager());
            break;

          case R.id.reportErrorBtn:
            PoiInfoSelectorFragment.newInstance(getChildFragmentManager());
            break;

          case R.id.numberOfVotesTV:
            GuideNavigator.getInstance().openUsersReview(getActivity(), poi.dbId, getActivity().getIntent());
            break;

          case R.id.suggestedBtn:
          case R.id.pictureAttractionDescription:
            // The place id is stored under this preference key before the load is launched.
            preferences.putInt("HK_CURRENT_POI_ID_FOR_SUGGESSTED", poi.dbId);
            getActivity().getIntent();
            GuideLauncher.launchPoiLoad(((AbstractGuideHtmlPoiActivity) getActivity()), poi.dbId, poi.poiId, getAttractionDao());
            break;

          case R.id.locateOnMapBtn:
            if(canLocate)
            {
              // In map mode the map opens directly; otherwise the bounds are checked first in the
              // background.
              if(((AbstractGuideHtmlPoiActivity) getActivity()).isMapModeEnabled())
                GuideNavigator.getInstance().openMap(getActivity(), true, null);
              else
              {
                new AsyncTask<Void, Void, Boolean>()
                {
                  @Override
                  protected Boolean doInBackground(Void... params)
                  {
                    return checkMapBounds();
                  }


                  @Override
                  protected void onPostExecute(Boolean result)
                  {
                    super.onPostExecute(result);

                    if(!isFragmentDestroyed() && result != null)
                    {
                      try
                      {
                        if(result)
                        {
                          FragmentActivity activity = getActivity();
                          AppSession.getInstance();
                          Context applicationContext = activity.getApplicationContext();
                          // The place's coordinates are saved to preference slot 1 before the
                          // search results open in LOCATE_POI mode.
                          AppPreferences.saveLatitude(poi.getLatitude(), 1, applicationContext);
                          AppPreferences.saveLongitude(poi.getLongitude(), 1, applicationContext);
                          activity.getIntent();
                          GuideNavigator.showSearchResultsPoi(activity, poi.dbId, -1, RouteType.LOCATE_POI, false, -1);
                        }
                        else
                        {
                          // Outside the map, the dialog goes to the child fragment manager when
                          // the page sits inside a PoiPagerFragment, and to the activity's manager
                          // otherwise.
                          if(getParentFragment() instanceof PoiPagerFragment)
                            GuideNavigator.getInstance().showDialogWithLabels(getChildFragmentManager(), getString(R.string.This_location_is_outside_the_map_boundaries), getString(R.string.Do_you_want_to_show_this_location_in_the_Maps_application__), R.string.Do_you_want_to_show_this_location_in_the_Maps_application__, getAppContext());
                          else
                          {
                            FragmentActivity activity = getActivity();
                            GuideNavigator.getInstance().showDialogWithLabels(activity.getSupportFragmentManager(), getString(R.string.This_location_is_outside_the_map_boundaries), getString(R.string.Do_you_want_to_show_this_location_in_the_Maps_application__), R.string.Do_you_want_to_show_this_location_in_the_Maps_application__, activity.getApplicationContext());
                          }
                        }
                      }
                      catch(Exception e)
                      {
                        AppUtils.logException(e, false);
                      }
                    }
                  }
                }.execute();
              }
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

  /**
   * Check map bounds from selected place to locate
   *
   * @return true, if point is in map boundaries
   */
  private Boolean checkMapBounds()
  {
    // Checks the selected place against the map's bounds; the result defaults to false, which is
    // also returned after any exception.
    Boolean result = false;
    try
    {
      SessionUtils.init(getAppContext());
      // The "ghost_city" session city key accepts every point without a bounds check.
      if("ghost_city".equalsIgnoreCase(SessionUtils.getCityKey()))
        result = true;
      else
      {
        // Otherwise the point must lie inside the box returned by findBoundingBox(true, true).
        result = getAttractionDao().findBoundingBox(true, true).containsPoint(poi);
        // For a main-only guide, a point outside the main box is still accepted when it falls in
        // an area that exists and is not marked visible.
        if(!result && getAttractionDao().isMainOnly())
        {
          MapArea sp = getAttractionDao().getBoundingBoxAt(poi, false);
          result = sp != null && !sp.visible;
        }
      }
    }
    catch(Exception e)
    {
      AppUtils.logException(e, false);
      result = false;
    }

    return result;
  }

}
