/*
 * Drives the Yelp review block of a POI detail view: the constructor hides the in-app review
 * include and its own container, then caches the text views and five star images. bind accepts a
 * YelpRating or null. Null changes nothing, while a rating stores its URL, shows the container,
 * writes the review count and picks a drawable for each star. A tap on the rate-on-Yelp text opens
 * the stored URL in a browser. unbind clears only the container and that text view.
 */
package com.velbevik.view.document;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.util.AppUtils;
import com.velbevik.util.OpeningHoursFormatter;
import com.velbevik.view.poi.AbstractPoiFragment;
import com.reor_global.barbados.guide.R;

public final class YelpReviewSection implements View.OnClickListener, Bindable {
	public final AbstractPoiFragment poiFragment;
	/**
	 * Set only by bind with a non-null rating; until then a click passes null to the browser
	 * opener.
	 */
	private String yelpUrl;
	public View yelpContainer;
	public TextView rateOnYelpText;
	public TextView reviewText;
	private ImageView star1;
	private ImageView star2;
	private ImageView star3;
	private ImageView star4;
	private ImageView star5;
	
	public YelpReviewSection(View view, AbstractPoiFragment poiFragment) {  
		yelpContainer = view.findViewById(R.id.reviewYelpInc);
		view.findViewById(R.id.reviewInc).setVisibility(View.GONE);
		yelpContainer.setVisibility(View.GONE);
		rateOnYelpText = (TextView) yelpContainer.findViewById(R.id.rateOnYelpTV);
		
		reviewText = (TextView) yelpContainer.findViewById(R.id.reviewTV);
		star1 = (ImageView) yelpContainer.findViewById(R.id.startYelp1IV);
		star2 = (ImageView) yelpContainer.findViewById(R.id.startYelp2IV);
		star3 = (ImageView) yelpContainer.findViewById(R.id.startYelp3IV);
		star4 = (ImageView) yelpContainer.findViewById(R.id.startYelp4IV);
		star5 = (ImageView) yelpContainer.findViewById(R.id.startYelp5IV);
		rateOnYelpText.setOnClickListener(this);
		this.poiFragment = poiFragment;
	}

	@Override
	public final void bind(Object value) {

		// A value of any other type throws ClassCastException here, outside every try block.
		YelpRating yelpRating = (YelpRating)value;
		if(yelpRating != null) {
			yelpUrl = yelpRating.url;

			yelpContainer.setVisibility(View.VISIBLE);

			// Failures while writing the count are logged, and the stars are still set below.
			try {
				int numberOfReviews = yelpRating.reviewCount;

				// For 12 the title is "12 " followed by the review_s_ string, which is then
				// underlined and rendered from HTML; zero is shown the same way, and only a
				// negative count clears the text.
				if(numberOfReviews >= 0) {
					String reviewsTitle = null;
					reviewsTitle = numberOfReviews+ " " + reviewText.getContext().getString(R.string.review_s_); 
					reviewsTitle = OpeningHoursFormatter.underline(reviewsTitle);
					reviewText.setText(AppUtils.fromHtml(reviewsTitle));
				} else {
					reviewText.setText("");
				}
			} catch (Exception exception) {
				AppUtils.logException(exception, false);
			}

			
			
			double dbRatingValue = yelpRating.rating;
			ImageView[] imageViews = new ImageView[]{star1, star2, star3, star4, star5};
			
			// If any star view is missing the method returns here, after the URL, visibility and
			// count were already updated.
			if(imageViews[0] == null || imageViews[1] == null || imageViews[2] == null || imageViews[3] == null || imageViews[4] == null) {
				return;
			}
			
			// Each band below fills its whole stars with the drawable named after the band's whole
			// number, e.g. three _3 stars for 3.x, and sets the remaining stars to _0.
			if(dbRatingValue <= 0) {
				imageViews[0].setImageResource(R.drawable.yelp_stars_20x20_0);
				imageViews[1].setImageResource(R.drawable.yelp_stars_20x20_0);
				imageViews[2].setImageResource(R.drawable.yelp_stars_20x20_0);
				imageViews[3].setImageResource(R.drawable.yelp_stars_20x20_0);
				imageViews[4].setImageResource(R.drawable.yelp_stars_20x20_0);

			} else if(dbRatingValue >= 1 && dbRatingValue <= 1.5) {
				imageViews[0].setImageResource(R.drawable.yelp_stars_20x20_1);

				// x % 1 is the fractional part, so 1.2 and 1.5 both give the half-star drawable
				// here and 1.0 gives an empty second star.
				if(dbRatingValue%1 != 0) {
					imageViews[1].setImageResource(R.drawable.yelp_stars_20x20_1_5);
				} else {
					imageViews[1].setImageResource(R.drawable.yelp_stars_20x20_0);
				}
				imageViews[2].setImageResource(R.drawable.yelp_stars_20x20_0);
				imageViews[3].setImageResource(R.drawable.yelp_stars_20x20_0);
				imageViews[4].setImageResource(R.drawable.yelp_stars_20x20_0);

			} else if(dbRatingValue >= 2 && dbRatingValue <= 2.5) {
				imageViews[0].setImageResource(R.drawable.yelp_stars_20x20_2);
				imageViews[1].setImageResource(R.drawable.yelp_stars_20x20_2);
				if(dbRatingValue%1 != 0) {
					imageViews[2].setImageResource(R.drawable.yelp_stars_20x20_2_5);
				} else {
					imageViews[2].setImageResource(R.drawable.yelp_stars_20x20_0);
				}
				imageViews[3].setImageResource(R.drawable.yelp_stars_20x20_0);
				imageViews[4].setImageResource(R.drawable.yelp_stars_20x20_0);

			} else if (dbRatingValue >= 3 && dbRatingValue <= 3.5) {
				imageViews[0].setImageResource(R.drawable.yelp_stars_20x20_3);
				imageViews[1].setImageResource(R.drawable.yelp_stars_20x20_3);
				imageViews[2].setImageResource(R.drawable.yelp_stars_20x20_3);
				if(dbRatingValue%1 != 0) {
					imageViews[3].setImageResource(R.drawable.yelp_stars_20x20_3_5);
				} else {
					imageViews[3].setImageResource(R.drawable.yelp_stars_20x20_0);
				}
				imageViews[4].setImageResource(R.drawable.yelp_stars_20x20_0);

			} else if (dbRatingValue >= 4 && dbRatingValue <= 4.5) {
				imageViews[0].setImageResource(R.drawable.yelp_stars_20x20_4);
				imageViews[1].setImageResource(R.drawable.yelp_stars_20x20_4);
				imageViews[2].setImageResource(R.drawable.yelp_stars_20x20_4);
				imageViews[3].setImageResource(R.drawable.yelp_stars_20x20_4);
				if(dbRatingValue%1 != 0) {
					imageViews[4].setImageResource(R.drawable.yelp_stars_20x20_4_5);
				} else {
					imageViews[4].setImageResource(R.drawable.yelp_stars_20x20_0);
				}
			} else {
				// Reached by 5 and above and by any value between the bands, such as 0.5 or 1.7,
				// which all show five _5 stars.
				imageViews[0].setImageResource(R.drawable.yelp_stars_20x20_5);
				imageViews[1].setImageResource(R.drawable.yelp_stars_20x20_5);
				imageViews[2].setImageResource(R.drawable.yelp_stars_20x20_5);
				imageViews[3].setImageResource(R.drawable.yelp_stars_20x20_5);
				imageViews[4].setImageResource(R.drawable.yelp_stars_20x20_5);
			}
		}
	}

	@Override
	public final void onClick(View view) {
		try {
			switch (view.getId()) {
			default:
				break;
			
			case R.id.rateOnYelpTV:
				Context context = view.getContext();
				GuideNavigator.getInstance();
				GuideNavigator.openUrlInBrowser(yelpUrl, context);
				break;
			
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
	}

	@Override
	public void unbind() {
		// reviewText and the star views stay referenced; a later bind with a non-null rating would
		// fail at yelpContainer.
		yelpContainer = null;
		rateOnYelpText = null;
	}
}
