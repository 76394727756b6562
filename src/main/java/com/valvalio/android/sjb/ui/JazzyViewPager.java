package com.valvalio.android.sjb.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.valvalio.android.sjb.R;

import java.util.HashMap;

/**
 * A ViewPager that turns, flips, stacks or zooms the pages while they slide (TransitionEffect,
 * or the style attribute of the JazzyViewPager styleable). fadeEnabled fades the pages that slide
 * out; outlineEnabled puts each page into an OutlineContainer drawn in outlineColor.
 *
 * The adapter tells the pager which object it made for each position (setObjectForPosition), so
 * that findViewFromObject can find the page view again, e.g. to remove it in destroyItem.
 */
public class JazzyViewPager extends ViewPager {

	/** In the order of the style enum values. */
	public enum TransitionEffect {
		Standard, Tablet, CubeIn, CubeOut, FlipVertical, FlipHorizontal, Stack, ZoomIn, ZoomOut,
		RotateUp, RotateDown, Accordion
	}

	private TransitionEffect effect = TransitionEffect.Standard;
	private boolean fadeEnabled;
	private boolean outlineEnabled;
	private int outlineColor = Color.WHITE;
	private final HashMap<Integer, Object> objects = new HashMap<Integer, Object>();

	public JazzyViewPager(Context context) {
		this(context, null);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.JazzyViewPager);
		effect = TransitionEffect.values()[a.getInt(R.styleable.JazzyViewPager_style, 0)];
		fadeEnabled = a.getBoolean(R.styleable.JazzyViewPager_fadeEnabled, false);
		outlineEnabled = a.getBoolean(R.styleable.JazzyViewPager_outlineEnabled, false);
		outlineColor = a.getColor(R.styleable.JazzyViewPager_outlineColor, Color.WHITE);
		a.recycle();
		setPageTransformer(true, new EffectTransformer());
	}

	public void setTransitionEffect(TransitionEffect effect) {
		this.effect = effect;
	}

	public void setObjectForPosition(Object object, int position) {
		objects.put(position, object);
	}

	/** The child showing the object given for position, or null. */
	public View findViewFromObject(int position) {
		Object object = objects.get(position);
		if (object == null || getAdapter() == null) {
			return null;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (getAdapter().isViewFromObject(child, object)) {
				return child;
			}
		}
		return null;
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (outlineEnabled && !(child instanceof OutlineContainer)) {
			OutlineContainer container = new OutlineContainer(getContext(), outlineColor);
			container.addView(child, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			child = container;
		}
		super.addView(child, index, params);
	}

	/** position is -1 for the page left of the centre, 0 centred, 1 right of it. */
	private class EffectTransformer implements PageTransformer {
		@Override
		public void transformPage(View page, float position) {
			float width = page.getWidth();
			float height = page.getHeight();
			float offset = Math.abs(position);
			page.setPivotX(width / 2);
			page.setPivotY(height / 2);
			page.setTranslationX(0);
			page.setRotation(0);
			page.setRotationX(0);
			page.setRotationY(0);
			page.setScaleX(1);
			page.setScaleY(1);
			page.setAlpha(fadeEnabled && offset < 1 ? 1 - offset : 1);
			if (offset >= 1) {
				return;
			}
			switch (effect) {
				case Tablet:
					page.setRotationY(30 * position);
					break;
				case CubeIn:
					page.setPivotX(position < 0 ? 0 : width);
					page.setRotationY(-90 * position);
					break;
				case CubeOut:
					page.setPivotX(position < 0 ? width : 0);
					page.setRotationY(90 * position);
					break;
				case FlipVertical:
				case FlipHorizontal:
					// The page turns in place; its back half is hidden.
					page.setTranslationX(-width * position);
					if (effect == TransitionEffect.FlipVertical) {
						page.setRotationX(180 * position);
					} else {
						page.setRotationY(180 * position);
					}
					page.setAlpha(offset > 0.5f ? 0 : page.getAlpha());
					break;
				case Stack:
					// The next page waits in place under the one sliding away.
					if (position > 0) {
						page.setTranslationX(-width * position);
					}
					break;
				case ZoomIn:
					page.setScaleX(1 - offset / 2);
					page.setScaleY(1 - offset / 2);
					break;
				case ZoomOut:
					page.setScaleX(1 + offset / 2);
					page.setScaleY(1 + offset / 2);
					break;
				case RotateUp:
					page.setPivotY(0);
					page.setRotation(-15 * position);
					break;
				case RotateDown:
					page.setPivotY(height);
					page.setRotation(15 * position);
					break;
				case Accordion:
					// Each page folds toward its outer edge and the two share the width.
					page.setTranslationX(-width * position);
					page.setPivotX(position < 0 ? 0 : width);
					page.setScaleX(1 - offset);
					break;
				default:
					break;
			}
		}
	}
}
