/*
 * Binds SettingFragment's sixteen widgets from its layout and clears them, through
 * ButterKnife.inject in onCreateView and ButterKnife.reset in onDestroyView. The layout holds five
 * rows, each a minus button, a level image and a plus button. All ten minus and plus buttons
 * forward clicks to the fragment's single onClick, which tells them apart by view id.
 */
package com.aldaza.tech.midi.smart.cleanbody.view;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.aldaza.tech.midi.smart.R;

public class SettingFragment$$ViewInjector implements ButterKnife.Injector<SettingFragment> {
  /**
   * Every findRequiredView call throws if its id is missing from source, and the quoted text names
   * the field in the message, so the layout must contain all sixteen ids.
   */
  public void inject(ButterKnife.Finder finder, final com.aldaza.tech.midi.smart.cleanbody.view.SettingFragment target, Object source) {
    View view;
    // The same view reference is stored in the field and given a listener; the listener captures
    // target, which is why target is declared final.
    view = finder.findRequiredView(source, R.id.suiwenjian, "field 'suiwenjian' and method 'onClick'");
    target.suiwenjian = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    // Level images get no listener; they only display the level and carry it as a tag.
    target.suiwen = (ImageView) finder.findRequiredView(source, R.id.suiwen, "field 'suiwen'");
    view = finder.findRequiredView(source, R.id.suiwenjia, "field 'suiwenjia' and method 'onClick'");
    target.suiwenjia = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    // The liuliang row repeats the jian, image, jia pattern of the suiwen row.
    view = finder.findRequiredView(source, R.id.liuliangjian, "field 'liuliangjian' and method 'onClick'");
    target.liuliangjian = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    target.liuliang = (ImageView) finder.findRequiredView(source, R.id.liuliang, "field 'liuliang'");
    view = finder.findRequiredView(source, R.id.liuliangjia, "field 'liuliangjia' and method 'onClick'");
    target.liuliangjia = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    // The fengwen and zhuowen rows below follow the same pattern, each with its own minus and plus
    // ids.
    view = finder.findRequiredView(source, R.id.fengwenjian, "field 'fengwenjian' and method 'onClick'");
    target.fengwenjian = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    target.fengwen = (ImageView) finder.findRequiredView(source, R.id.fengwen, "field 'fengwen'");
    view = finder.findRequiredView(source, R.id.fengwenjia, "field 'fengwenjia' and method 'onClick'");
    target.fengwenjia = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.zhuowenjian, "field 'zhuowenjian' and method 'onClick'");
    target.zhuowenjian = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    target.zhuowen = (ImageView) finder.findRequiredView(source, R.id.zhuowen, "field 'zhuowen'");
    view = finder.findRequiredView(source, R.id.zhuowenjia, "field 'zhuowenjia' and method 'onClick'");
    target.zhuowenjia = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    // The wenzhi row is wired the same way; its image is redrawn through the fragment's
    // weizhishow.
    view = finder.findRequiredView(source, R.id.wenzhijian, "field 'wenzhijian' and method 'onClick'");
    target.wenzhijian = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    target.wenzhi = (ImageView) finder.findRequiredView(source, R.id.wenzhi, "field 'wenzhi'");
    view = finder.findRequiredView(source, R.id.wenzhijia, "field 'wenzhijia' and method 'onClick'");
    target.wenzhijia = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    // yedeng is bound without a listener here; SettingFragment attaches its own toggle listener
    // after injection.
    target.yedeng = (Button) finder.findRequiredView(source, R.id.yedeng, "field 'yedeng'");
  }

  /**
   * Nulls every field bound by inject so the fragment holds no views after its view is destroyed;
   * the listeners set on the views stay in place.
   */
  public void reset(com.aldaza.tech.midi.smart.cleanbody.view.SettingFragment target) {
    target.suiwenjian = null;
    target.suiwen = null;
    target.suiwenjia = null;
    target.liuliangjian = null;
    target.liuliang = null;
    target.liuliangjia = null;
    target.fengwenjian = null;
    target.fengwen = null;
    target.fengwenjia = null;
    target.zhuowenjian = null;
    target.zhuowen = null;
    target.zhuowenjia = null;
    target.wenzhijian = null;
    target.wenzhi = null;
    target.wenzhijia = null;
    target.yedeng = null;
  }
}
