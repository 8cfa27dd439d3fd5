/*
 * Builds a one-row bar entirely in code: a back-arrow TextView that starts hidden, a title that
 * fills whatever width is left, and a row that holds action TextViews at the right. All three
 * children get the same height, 48 dp converted to pixels, so the bar's height follows from them.
 * Actions are subclasses of TextAction. addAction turns each one into a clickable TextView tagged
 * with the action, and getViewByAction later finds that view again through the tag. The colour
 * setters style the children, and the action colour is also remembered for actions added later.
 */
package com.quavidex.wifierduo.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavidex.wifierduo.R;

/**
 * Title bar: a back TextView (R.id.home) at the left, the title, and action views at the right.
 */
public class TitleBar extends LinearLayout {

    private static final int BAR_HEIGHT_DP = 48;

    private TextView mLeftText;
    private TextView mTitleText;
    private LinearLayout mRightLayout;
    /**
     * Opaque white by default. addAction applies it to every new action, and setActionTextColor
     * replaces it, so calling that setter before or after adding actions gives the same result.
     */
    private int mActionTextColor = 0xFFFFFFFF;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int barHeight = dp(BAR_HEIGHT_DP);
        int padding = dp(12);

        mLeftText = new TextView(context);
        // Takes R.id.home so code and tests can find the back view by that id. No click listener
        // is set on it here.
        mLeftText.setId(R.id.home);
        mLeftText.setText("<");
        mLeftText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        mLeftText.setGravity(Gravity.CENTER);
        mLeftText.setPadding(padding, 0, padding, 0);
        // GONE rather than INVISIBLE, so the hidden back view takes no width and the title starts
        // at the left edge until setDisplayShowHomeEnabled(true) is called.
        mLeftText.setVisibility(GONE);
        addView(mLeftText, new LayoutParams(LayoutParams.WRAP_CONTENT, barHeight));

        mTitleText = new TextView(context);
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitleText.setGravity(Gravity.CENTER);
        mTitleText.setSingleLine(true);
        mTitleText.setPadding(padding, 0, padding, 0);
        // Zero width with weight 1 gives the title all the width left after the back view and the
        // actions. With setSingleLine, a long title stays on one line instead of making the bar
        // taller.
        addView(mTitleText, new LayoutParams(0, barHeight, 1));

        mRightLayout = new LinearLayout(context);
        mRightLayout.setOrientation(HORIZONTAL);
        mRightLayout.setGravity(Gravity.CENTER_VERTICAL);
        mRightLayout.setPadding(0, 0, padding, 0);
        addView(mRightLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, barHeight));
    }

    /**
     * When the window draws under the status bar, the bar is pushed down by its height.
     */
    public void setImmersive(boolean immersive) {
        int top = 0;
        if (immersive) {
            // Looked up by name in the platform's "android" package. An id of 0 means there is no
            // such dimension, and the top padding then stays 0.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                top = getResources().getDimensionPixelSize(resourceId);
            }
        }
        // Only the top padding changes, so calling with false removes the status-bar offset and
        // keeps the left, right and bottom padding.
        setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
    }

    public void setLeftTextColor(int color) {
        mLeftText.setTextColor(color);
    }

    public void setTitleColor(int color) {
        mTitleText.setTextColor(color);
    }

    /**
     * The bar shows no subtitle; the colour is accepted for the callers that style every part.
     */
    public void setSubTitleColor(int color) {
    }

    public void setActionTextColor(int color) {
        mActionTextColor = color;
        // Recolours the actions already added; the stored value covers those added afterwards.
        for (int i = 0; i < mRightLayout.getChildCount(); i++) {
            View child = mRightLayout.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(color);
            }
        }
    }

    public void setTitleGravity(int gravity) {
        mTitleText.setGravity(gravity);
    }

    public void setTitleTextBold() {
        mTitleText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
    }

    public void setTitle(int resId) {
        mTitleText.setText(resId);
    }

    public void setTitle(CharSequence title) {
        mTitleText.setText(title);
    }

    public void setDisplayShowHomeEnabled(boolean show) {
        mLeftText.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Adds the action as a TextView at the right; a click on it calls performAction.
     */
    public View addAction(final TextAction action) {
        TextView view = new TextView(getContext());
        view.setText(action.getText());
        view.setTextColor(mActionTextColor);
        view.setGravity(Gravity.CENTER);
        // The tag is the action object itself, which is what getViewByAction searches for.
        view.setTag(action);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                action.performAction(v);
            }
        });
        // Actions are appended, so the first one added sits leftmost in the right-hand row.
        mRightLayout.addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return view;
    }

    public View getViewByAction(TextAction action) {
        // findViewWithTag compares tags with equals, so this finds the view added for this action,
        // or returns null if the action was never added.
        return mRightLayout.findViewWithTag(action);
    }

    private int dp(int value) {
        // Converts dp to pixels using the screen density and truncates the result; at density
        // 2.75, 48 dp gives 132 px and 12 dp gives 33 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * An action shown as text at the right of the bar.
     */
    public static abstract class TextAction {
        private final String mText;

        public TextAction(String text) {
            mText = text;
        }

        public String getText() {
            return mText;
        }

        public abstract void performAction(View view);
    }
}
