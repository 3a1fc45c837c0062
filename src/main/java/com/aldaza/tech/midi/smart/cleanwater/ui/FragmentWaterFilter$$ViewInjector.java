/*
 * Connects FragmentWaterFilter's twelve TextView fields to a layout and wires its four buy views
 * to the fragment's onClick. For each filter row, inject stores a day label, a rate label and a
 * buy view. Each buy view gets its own listener, which passes the clicked view on to
 * target.onClick. reset nulls the twelve fields.
 */
package com.aldaza.tech.midi.smart.cleanwater.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.aldaza.tech.midi.smart.R;

public class FragmentWaterFilter$$ViewInjector implements ButterKnife.Injector<FragmentWaterFilter> {
  public void inject(ButterKnife.Finder finder, final FragmentWaterFilter target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_mian_day, "field 'tvMianDay'");
    target.tvMianDay = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_mian_rate, "field 'tvMianRate'");
    target.tvMianRate = (TextView) view;
    // The description names both the field and the method because this view serves the binding and
    // the click handler alike; a missing id fails the whole inject.
    view = finder.findRequiredView(source, R.id.tv_buy_mian, "field 'tvBuyMian' and method 'onClick'");
    target.tvBuyMian = (TextView) view;
    // target is declared final so this anonymous listener can capture it; the clicked view arrives
    // as p0, letting onClick tell the four buy views apart by id.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_keli_day, "field 'tvKeliDay'");
    target.tvKeliDay = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_keli_rate, "field 'tvKeliRate'");
    target.tvKeliRate = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_buy_keli, "field 'tvBuyKeli' and method 'onClick'");
    target.tvBuyKeli = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_romo_day, "field 'tvRomoDay'");
    target.tvRomoDay = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_romo_rate, "field 'tvRomoRate'");
    target.tvRomoRate = (TextView) view;
    view = finder.findRequiredView(source, R.id.buy_romo, "field 'buyRomo' and method 'onClick'");
    target.buyRomo = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_tan_day, "field 'tvTanDay'");
    target.tvTanDay = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_tan_rate, "field 'tvTanRate'");
    target.tvTanRate = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_buy_tan, "field 'tvBuyTan' and method 'onClick'");
    target.tvBuyTan = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Runs from ButterKnife.reset in onDestroyView; after it tvMianDay is null, and the fragment's
   * reply handler checks for that before touching any label.
   */
  public void reset(FragmentWaterFilter target) {
    target.tvMianDay = null;
    target.tvMianRate = null;
    target.tvBuyMian = null;
    target.tvKeliDay = null;
    target.tvKeliRate = null;
    target.tvBuyKeli = null;
    target.tvRomoDay = null;
    target.tvRomoRate = null;
    target.buyRomo = null;
    target.tvTanDay = null;
    target.tvTanRate = null;
    target.tvBuyTan = null;
  }
}
