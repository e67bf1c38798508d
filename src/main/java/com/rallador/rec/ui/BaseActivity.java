/*
 * Base for toolbar screens. onCreate first calls the subclass's setRootView, then looks up the
 * toolbar, title and right text by fixed ids, so every subclass layout needs R.id.toolbar,
 * R.id.toolbarTitle and R.id.rightText. Navigation taps go to onLeftClick (finish by default).
 * Taps on a menu item or on the right text go to onRightClick (nothing by default). Subclasses
 * override both. The setters change the title and the two sides after onCreate.
 */
package com.rallador.rec.ui;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.rallador.rec.R;

public abstract class BaseActivity extends NoTitleBaseActivity {
    public String actName;
    private TextView titleText;
    private TextView rightText;
    protected Toolbar mToolbar;

    public BaseActivity(){
        // Simple name of the actual subclass, e.g. APGuideActivity.
        actName=getClass().getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Must come before the findViewById calls below and before any subclass's ButterKnife.bind
        // after super.onCreate, since both need the content view set.
        setRootView();

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // Empty built-in title; the text shows through titleText.
        mToolbar.setTitle("");
        // The menu gives the item_text and item_img entries the right-side setters toggle.
        mToolbar.inflateMenu(R.menu.layout_menu_default);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLeftClick();
            }
        });

        titleText = (TextView)findViewById(R.id.toolbarTitle);
        titleText.setTextColor(getResources().getColor(R.color.color_black));
        rightText = (TextView)findViewById(R.id.rightText);
        rightText.setTextColor(getResources().getColor(R.color.color_green));
        rightText.setVisibility(View.GONE);

        setBackgroundResource(R.color.color_white);

        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                onRightClick();
                // Returning true marks the tap as handled.
                return true;
            }
        });

        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRightClick();
            }
        });

        // The default is a back icon on the left and nothing on the right.
        setLeftDrawable(R.drawable.icon_back);
        setTitleColor(R.color.color_black);
        setRightGone();
    }

    public void onLeftClick() {
        finish();
    }

    public void onRightClick() {

    }


    public void setTitleText(int resId) {
        titleText.setText(resId);
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    public void setTitleTextColor(int colorId) {

        titleText.setTextColor(getResources().getColor(colorId));
    }

    public void setLeftDrawable(@DrawableRes int resId) {
        mToolbar.setNavigationIcon(resId);
    }

    public void setLeftGone() {
        mToolbar.setNavigationIcon(null);
    }

    public void setRightDrawable(@DrawableRes int resId) {
        // Shows only the image item, hiding the text item and the right text view.
        mToolbar.getMenu().findItem(R.id.item_text).setVisible(false);
        mToolbar.getMenu().findItem(R.id.item_img).setVisible(true);
        mToolbar.getMenu().findItem(R.id.item_img).setIcon(resId);
        rightText.setVisibility(View.GONE);
    }

    public void setRightText(int title) {
        // Shows the right text view. Menu item visibility is left unchanged.
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(title);
    }

    public void setRightText(String title) {
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(title);
    }

    /**
     * GONE hides the right side. VISIBLE keeps what setRightText or setRightDrawable last showed.
     */
    public void setRightBtnVisible(int visibility) {
        if (visibility != View.VISIBLE) {
            setRightGone();
        }
    }

    public void setLeftBtnVisible(int visibility) {
        // VISIBLE restores the default back icon, not any icon set earlier with setLeftDrawable.
        if (visibility == View.VISIBLE) {
            setLeftDrawable(R.drawable.icon_back);
        } else {
            setLeftGone();
        }
    }

    public void setTitleBarVisible(int visibility) {
        mToolbar.setVisibility(visibility);
    }

    /**
     * Places the title inside the toolbar, e.g. Gravity.LEFT | Gravity.CENTER_VERTICAL.
     */
    public void setTitleGravity(int gravity) {
        ((Toolbar.LayoutParams) titleText.getLayoutParams()).gravity = gravity;
        // Re-lays out the title so the new gravity takes effect.
        titleText.requestLayout();
    }

    public void setRightColor(int colorId) {

        rightText.setTextColor(getResources().getColor(colorId));
    }

    public void setRightGone() {
        mToolbar.getMenu().findItem(R.id.item_img).setVisible(false);
        // Hides both menu items and the right text, so nothing shows on the right.
        mToolbar.getMenu().findItem(R.id.item_text).setVisible(false);
        rightText.setVisibility(View.GONE);
    }

    public void setBackgroundResource(int resId) {
        mToolbar.setBackgroundResource(resId);

    }

    /**
     * Subclasses set their content view here. It runs inside onCreate before the toolbar lookups.
     */
    public abstract void setRootView();
}
