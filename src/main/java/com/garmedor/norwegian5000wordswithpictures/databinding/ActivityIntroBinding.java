/*
 * Holds direct references to the intro screen's views so that each is looked up once. inflate
 * builds the activity_intro layout without a parent, the private constructor finds each view by id
 * under that root, and getRoot returns the root.
 */
package com.garmedor.norwegian5000wordswithpictures.databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;
import com.garmedor.norwegian5000wordswithpictures.R;
import me.relex.circleindicator.CircleIndicator3;

/**
 * View binding of layout activity_intro, as the view binding generator writes it: one field for
 * each view with an id.
 */
public final class ActivityIntroBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnBack;

  @NonNull
  public final Button btnNext;

  @NonNull
  public final CircleIndicator3 indicator;

  @NonNull
  public final LinearLayout lvIndicator;

  @NonNull
  public final ViewPager2 viewPager2;

  /**
   * Each lookup searches only under rootView, so every id must be in activity_intro; the final
   * fields are set once, here.
   */
  private ActivityIntroBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
    this.btnBack = rootView.findViewById(R.id.btnBack);
    this.btnNext = rootView.findViewById(R.id.btnNext);
    this.indicator = rootView.findViewById(R.id.indicator);
    this.lvIndicator = rootView.findViewById(R.id.lvIndicator);
    this.viewPager2 = rootView.findViewById(R.id.viewPager2);
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityIntroBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with attachToRoot false returns the layout's own top view, which the cast
    // requires to be a RelativeLayout.
    return new ActivityIntroBinding((RelativeLayout) inflater.inflate(R.layout.activity_intro, null, false));
  }
}
