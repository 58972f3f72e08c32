/*
 * Shows or hides its children by animating its own height between zero and a remembered expanded
 * height while fading alpha, starting collapsed or expanded per the collapsed XML attribute.
 * Before any animation runs, onMeasure takes the expanded height from the parent's offered size
 * and reports zero height when starting collapsed. collapse and expand check the current state and
 * hand off to animation, which flips the state at once and resizes the view frame by frame through
 * its layout params.
 */
package com.obnovio.sdk.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.obnovio.sdk.R;

public class ExpandLinearLayout extends LinearLayout {

      /**
       * Stays false until the first animation; while false, onMeasure overrides the expanded
       * height and applies the initial collapsed state.
       */
      boolean inited = false;
      boolean initCollapsed = true;

      private int mExpandHeight;
      private boolean mAnimating = false;
      /**
       * Flipped when an animation starts, so it names the target state; onMeasure records heights
       * only while this is false.
       */
      private boolean mCollapsed = false;
      private int mDuration = 500;

      public ExpandLinearLayout(Context context) {
          this(context, null);
      }

      public ExpandLinearLayout(Context context, AttributeSet attrs) {
          this(context, attrs, 0);
      }

      public ExpandLinearLayout(Context context, AttributeSet attrs, int defStyle) {
          super(context, attrs, defStyle);

          // Reads the duration in milliseconds (500 if absent) and the starting state, which also
          // seeds initCollapsed for the first measure.
          TypedArray a = context.obtainStyledAttributes(attrs, R.styleable
                  .ExpandLinearLayout);
          mDuration = a.getInteger(R.styleable.ExpandLinearLayout_duration, mDuration);
          mCollapsed = initCollapsed = a.getBoolean(R.styleable.ExpandLinearLayout_collapsed,
                  initCollapsed);
          a.recycle();

      }

      @Override
      protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
          super.onMeasure(widthMeasureSpec, heightMeasureSpec);

          if (!mCollapsed) {
              mExpandHeight = getMeasuredHeight();
          }

          if (!inited) {
              mExpandHeight = MeasureSpec.getSize(heightMeasureSpec);
              if (initCollapsed) {
                  setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 0);
              }
          }
      }


      /**
       * No-op when already collapsed; otherwise height goes from mExpandHeight to 0 and alpha from
       * 1 to 0, e.g. 300 to 0 over 500 ms by default.
       */
      public void collapse() {
            System.out.println("aaaaa:mExpandHeight=" + mExpandHeight);
          if (mCollapsed) {
              return;
          }
          animation(mExpandHeight, 0, 1, 0);
      }

      public void expand() {
            System.out.println("aaaaa:mExpandHeight=" + mExpandHeight);
          if (!mCollapsed) {
              return;
          }
          animation(0, mExpandHeight, 0, 1);
      }

      private void animation(int from, int to, float alphaPre, float
              alphaAfter) {
          // Rejects overlapping runs; the flag is set in onAnimationStart and cleared in
          // onAnimationEnd.
          if (mAnimating) {
              return;
          }
          inited = true;
          final ExpandLinearLayout that = this;
          // Flipped before starting so a collapse does not record its shrinking heights as
          // mExpandHeight.
          mCollapsed = !mCollapsed;
          AnimatorSet animator = new AnimatorSet();
          animator.setDuration(mDuration);
          ValueAnimator heightAnimator = ValueAnimator.ofInt(from, to);
          heightAnimator.setInterpolator(new DecelerateInterpolator());
          heightAnimator.addUpdateListener(new ValueAnimator
                  .AnimatorUpdateListener() {
              @Override
              public void onAnimationUpdate(ValueAnimator animation) {
                  int val = (Integer) animation.getAnimatedValue();
                  System.out.println("aaaaa:"+val);
                  // Each frame writes the height into the layout params and reassigns them, which
                  // requests a new layout at that height.
                  ViewGroup.LayoutParams params = that.getLayoutParams();
                  params.height = val;
                  that.setLayoutParams(params);
              }
          });
          Animator alphaAnimator = ObjectAnimator.ofFloat(this, "alpha",
                  alphaPre, alphaAfter);
          animator.playTogether(heightAnimator, alphaAnimator);
          animator.addListener(new Animator.AnimatorListener() {
              @Override
              public void onAnimationStart(Animator animation) {
                  mAnimating = true;
              }

              @Override
              public void onAnimationEnd(Animator animation) {
                  mAnimating = false;
              }

              @Override
              public void onAnimationCancel(Animator animation) {

              }

              @Override
              public void onAnimationRepeat(Animator animation) {

              }
          });
          animator.start();
      }
  }
