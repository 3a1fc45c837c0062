/*
 * Binds the views of CleanwaterActivityTemp's layout to that activity's fields. Each field is
 * looked up by id through finder.findRequiredView, and the description string names the field that
 * is missing if the lookup fails. The return, use-water and filter images also get listeners that
 * pass the click to target.onClick, which branches on the view id. reset sets all thirteen bound
 * fields back to null.
 */
package com.aldaza.tech.midi.smart.cleanwater.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.widget.NoScrollViewPager;

public class CleanwaterActivityTemp$$ViewInjector implements ButterKnife.Injector<CleanwaterActivityTemp> {
  /**
   * source is the object whose views are searched; ButterKnife.inject(this) in the activity passes
   * the activity itself.
   */
  public void inject(final ButterKnife.Finder finder, final CleanwaterActivityTemp target, Object source) {
    // One local is reused for every lookup, and each result is cast to its field's type at
    // assignment.
    View view;
    view = finder.findRequiredView(source, R.id.iv_return, "field 'ivReturn' and method 'onClick'");
    target.ivReturn = (ImageView) view;
    // Forwards to the activity's onClick, which finishes the screen for iv_return.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_outletTemp, "field 'tvOutletTemp'");
    target.tvOutletTemp = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_water_tds, "field 'tvWaterTds'");
    target.tvWaterTds = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_port_water_tds, "field 'tvPortWaterTds'");
    target.tvPortWaterTds = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_temp, "field 'tvTemp'");
    target.tvTemp = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_inletSpeed, "field 'tvInletSpeed'");
    target.tvInletSpeed = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_outletSpeed, "field 'tvOutletSpeed'");
    target.tvOutletSpeed = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_user_water, "field 'ivUserWater' and method 'onClick'");
    target.ivUserWater = (ImageView) view;
    // Same forwarding; onClick switches the pager to the use-water page or back.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_use_water, "field 'tvUseWater'");
    target.tvUseWater = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_filter, "field 'ivFilter' and method 'onClick'");
    target.ivFilter = (ImageView) view;
    // Same forwarding; onClick switches the pager to the filter page or back.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_filter, "field 'tvFilter'");
    target.tvFilter = (TextView) view;
    // Cast to NoScrollViewPager because init_view calls setNoScroll on it.
    view = finder.findRequiredView(source, R.id.viewPage, "field 'viewPage'");
    target.viewPage = (NoScrollViewPager) view;
  }

  /**
   * Drops all thirteen references, including the three clickable images; their listeners stay
   * attached to the views.
   */
  public void reset(CleanwaterActivityTemp target) {
    target.ivReturn = null;
    target.tvTitle = null;
    target.tvOutletTemp = null;
    target.tvWaterTds = null;
    target.tvPortWaterTds = null;
    target.tvTemp = null;
    target.tvInletSpeed = null;
    target.tvOutletSpeed = null;
    target.ivUserWater = null;
    target.tvUseWater = null;
    target.ivFilter = null;
    target.tvFilter = null;
    target.viewPage = null;
  }
}
